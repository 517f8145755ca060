/*
 * Has a single method, so a lambda can implement it.
 */
package app.detector;

/**
 * Receives the result of one liveness attempt.
 */
public interface EventHandler {
    void onEvent(LivenessResult result);
}
