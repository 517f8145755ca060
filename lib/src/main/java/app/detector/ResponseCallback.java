/*
 * Callback that receives a processing result.
 */
package app.detector;

import fb.ProcessingResult;

public interface ResponseCallback {
  void onResult(ProcessingResult result);
}
