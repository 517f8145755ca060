/*
 * Callbacks that FaceDetector posts on the main looper when a session finishes, fails or detects.
 */
package app.detector;

public interface DetectorListener {
    void onFinished();
    void onFailed();
    void onDetected();
}
