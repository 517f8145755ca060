/*
 * Single-method callback that receives one ResponseStatus from the core.
 */
package app.detector;

public interface ResultHandler {
   void onResult(ResponseStatus status);
}
