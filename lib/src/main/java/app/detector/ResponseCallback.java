package app.detector;

import service.ServiceResult;

/**
 * A single-method interface, so a lambda can serve as the callback.
 */
public interface ResponseCallback {
  void onResult(ServiceResult result);
}
