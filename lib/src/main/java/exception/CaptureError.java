/*
 * Exception carrying a capture error code. Its message is the code's string form, or "null" when
 * the code is null.
 */
package exception;

import enums.CaptureErrorCode;

public final class CaptureError extends Exception {
    private final CaptureErrorCode errorCode;

    public CaptureError(CaptureErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public CaptureErrorCode getErrorCode() {
        return errorCode;
    }
}
