/*
 * Immutable outcome of an HTTP call: a status code, message text, and an error that is null on
 * success.
 */
package app.detector;

final class HttpResult {
    final int code;
    final String message;
    final ErrorCodeException error;

    /**
     * This form leaves code at 0.
     */
    HttpResult(String message, ErrorCodeException error) {
        this.message = message;
        this.error = error;
        this.code = 0;
    }

    HttpResult(String message, ErrorCodeException error, int code) {
        this.message = message;
        this.error = error;
        this.code = code;
    }
}
