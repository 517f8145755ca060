package app.detector;

/**
 * A face's head orientation from the core's debug output.
 */
public final class Orientation {
}
