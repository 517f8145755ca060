/*
 * Camera failures: permission not granted, or no camera available.
 */
package model;

public enum CameraError {
    CAMERA_NO_PERMISSION, CAMERA_NOT_AVAILABLE
}
