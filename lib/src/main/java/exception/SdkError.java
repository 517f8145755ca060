/*
 * SDK failure carrying an ErrorCode, an optional message and an optional quality warning. The
 * shorter constructors pass nulls to the full one. The message is the code alone, or "code:
 * message" when a message is given; a code with "timeout" gives "CODE: timeout".
 */
package exception;

import ab.QualityWarningException;

import model.ErrorCode;

public final class SdkError extends Exception {
    private final ErrorCode errorCode;
    private final QualityWarningException qualityInfo;

    public SdkError(ErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public SdkError(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public SdkError(ErrorCode errorCode, String message, QualityWarningException qualityInfo) {
        super(message == null ? String.valueOf(errorCode) : errorCode + ": " + message);
        this.errorCode = errorCode;
        this.qualityInfo = qualityInfo;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * The server's quality warning behind the error, or null.
     */
    public QualityWarningException getQualityInfo() {
        return qualityInfo;
    }
}
