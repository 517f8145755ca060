/*
 * Callback contract between the camera fragment and its hosting capture activity.
 */
package camera;

/**
 * Host of a CameraFragment (the capture activity): told when the camera opened or failed, and
 * handed every preview frame (NV21).
 */
public interface FaceCaptureListener {
    void onCameraReady(boolean opened);

    void onPreviewFrame(byte[] data);
}
