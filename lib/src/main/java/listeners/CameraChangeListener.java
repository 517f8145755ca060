/*
 * Callback receiving the id of the camera now in use.
 */
package listeners;

public interface CameraChangeListener {
    void onCameraChanged(int cameraId);
}
