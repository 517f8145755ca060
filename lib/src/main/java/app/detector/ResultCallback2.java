package app.detector;

import ya.SdkResult;

/**
 * Receives a single SdkResult when an operation completes.
 */
public interface ResultCallback2 {
    void onResult(SdkResult result);
}
