package model;

public enum LivenessStatus {
    PASSED, UNKNOWN
}
