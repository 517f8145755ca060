package model;

public enum Orientation {
    PORTRAIT, LANDSCAPE
}
