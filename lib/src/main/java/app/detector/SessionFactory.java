/*
 * Static entry point that returns a new CoreSessionController on every call.
 */
package app.detector;

public abstract class SessionFactory {
    public static CoreSessionController createSession() {
        return new CoreSessionController();
    }
}
