/*
 * Checked exception that carries a numeric error code and, optionally, an underlying exception set
 * after construction.
 */
package app.detector;

final class ErrorCodeException extends Exception {
    private int code;
    private Exception reason;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * The reason is separate from the standard cause and is read back only through getReasonCause.
     */
    public final void setReason(Exception reason) {
        this.reason = reason;
    }

    public final Exception getReasonCause() {
        return reason;
    }
}
