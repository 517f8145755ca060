/*
 * Detection failure holding a RequestErrorCode and a caller-supplied message, passed straight to
 * Exception.
 */
package exception;

import enums.RequestErrorCode;

/**
 * A face detection that could not be asked or answered.
 */
public final class RequestException extends Exception {
    private final RequestErrorCode errorCode;

    public RequestException(RequestErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public RequestErrorCode getErrorCode() {
        return errorCode;
    }
}
