/*
 * License failure holding a code and an optional detail. With a detail, the message is the code, a
 * colon and the detail's message, as in "CODE: text". Without one, the message is the code alone.
 */
package exception;

import enums.LicenseErrorCode;

public final class LicenseError extends Exception {
    private final LicenseErrorCode errorCode;
    private final MessageDetail details;

    public LicenseError(LicenseErrorCode errorCode) {
        this(errorCode, null);
    }

    public LicenseError(LicenseErrorCode errorCode, MessageDetail details) {
        super(details == null ? String.valueOf(errorCode) : errorCode + ": " + details.getMessage());
        this.errorCode = errorCode;
        this.details = details;
    }

    public LicenseErrorCode getErrorCode() {
        return errorCode;
    }

    public MessageDetail getDetails() {
        return details;
    }
}
