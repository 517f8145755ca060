/*
 * Receives the LivenessResult when a liveness run completes.
 */
package callback;

import response.LivenessResult;

public interface LivenessCallback {
    void onLivenessCompleted(LivenessResult result);
}
