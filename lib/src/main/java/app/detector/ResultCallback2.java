package app.detector;

import response.CaptureResult;

/**
 * Receives a single CaptureResult when an operation completes.
 */
public interface ResultCallback2 {
    void onResult(CaptureResult result);
}
