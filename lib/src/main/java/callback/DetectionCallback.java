/*
 * Receives the DetectionResult when a detection run completes.
 */
package callback;

import result.DetectionResult;

public interface DetectionCallback {
    void onDetectionCompleted(DetectionResult result);
}
