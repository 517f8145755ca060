package model;

public enum UploadMode {
    NOT_UPLOAD, SYNCHRONOUS_UPLOAD
}
