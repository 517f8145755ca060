/*
 * Wraps one Orientation value in a public, mutable field.
 */
package app.detector;

public final class ResultHolder {
    public Orientation face;
}
