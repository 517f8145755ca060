/*
 * Public interface adding nothing to DetectorListener, whose methods it inherits.
 */
package app.detector;

public interface ExtendedSessionApi extends DetectorListener {
}
