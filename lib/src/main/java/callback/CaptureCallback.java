/*
 * Receives the CaptureResult when a capture run completes.
 */
package callback;

import response.CaptureResult;

public interface CaptureCallback {
    void onCaptureCompleted(CaptureResult result);
}
