/*
 * Receives the ProcessingResult when a detect request completes.
 */
package callback;

import fb.ProcessingResult;

public interface DetectCallback {
    void onDetectCompleted(ProcessingResult result);
}
