/*
 * Has a single method, so a lambda can implement it.
 */
package app.detector;

import response.CaptureResult;

/**
 * Receives a single CaptureResult when an operation completes.
 */
public interface CaptureResultCallback {
    void onResult(CaptureResult result);
}
