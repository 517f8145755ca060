/*
 * Two-way result hook: one success path with data, one error path with text.
 */
package callbacks;

/**
 * The answer of one person/group command: its data (or null) or an error message.
 */
public interface CommandCallback {
    void onSuccess(Object data);

    void onError(String message);
}
