/*
 * Parameterless action with no result, used as a fallback.
 */
package fallback;

public interface FallbackAction {
    void run();
}
