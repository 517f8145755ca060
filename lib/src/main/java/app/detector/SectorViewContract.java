/*
 * Marker interface that adds nothing to DetectorListener.
 */
package app.detector;

public interface SectorViewContract extends DetectorListener {
}
