/*
 * Failure carrying a processing error code and an optional detail. The exception message is the
 * detail's message, or null when there is no detail. Both the code and the detail stay available
 * through the getters.
 */
package exception;

import enums.ProcessingErrorCode;

/**
 * A failed face compare or a failed image in it.
 */
public final class ProcessingException extends Exception {
    private final ProcessingErrorCode errorCode;
    private final MessageDetail detail;

    public ProcessingException(ProcessingErrorCode errorCode, MessageDetail detail) {
        super(detail != null ? detail.getMessage() : null);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public ProcessingErrorCode getErrorCode() {
        return errorCode;
    }

    public MessageDetail getDetail() {
        return detail;
    }
}
