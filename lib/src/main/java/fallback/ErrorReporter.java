/*
 * Callback handed a RuntimeException to report.
 */
package fallback;

public interface ErrorReporter {
    void report(RuntimeException e);
}
