/*
 * Mutable holder exposing a ResultHolder array, which is null until assigned.
 */
package app.detector;

public final class PartsHolder {
    public ResultHolder[] parts;
}
