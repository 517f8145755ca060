/*
 * Immutable pair of a code and a message. toString joins them as "code: message", so a detail
 * created from a message alone prints as "0: text".
 */
package exception;

/**
 * Code and message carried by an SDK error; code is 0 when only a message is known.
 */
public final class MessageDetail {
    private final int code;
    private final String message;

    public MessageDetail(String message) {
        this(0, message);
    }

    public MessageDetail(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
