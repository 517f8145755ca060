package app.detector;

public final class ResponseStatus {
    boolean success = true;
    String tag;
    String message;

    ResponseStatus(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    /**
     * Falls back to a fixed text when no message was given.
     */
    public final String getMessage() {
        return message != null ? message : "Something went wrong!";
    }
}
