/*
 * Holds a raw JSON answer and a message; getMessage substitutes a generic text when the message is
 * null.
 */
package app.detector;

public final class ResponseStatus {
    boolean success = true;
    String json;
    String message;

    ResponseStatus(String json, String message) {
        this.json = json;
        this.message = message;
    }

    public final String getMessage() {
        return message != null ? message : "Something went wrong!";
    }
}
