package model;

public enum LivenessType {
    ACTIVE, PASSIVE
}
