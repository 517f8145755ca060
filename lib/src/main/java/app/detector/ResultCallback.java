/*
 * Callback that receives an API response.
 */
package app.detector;

public interface ResultCallback {
    void onResult(ApiResponse response);
}
