/*
 * Keeps the service's numeric status code alongside the message, and getCode returns it unchanged.
 */
package ab;

/**
 * An error answer of the person/group service: {"status_code":..., "msg":...}.
 */
public final class ServiceException extends Exception {
    private final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
