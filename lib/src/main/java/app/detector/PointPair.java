/*
 * Pair of Android points in public mutable fields, null until set.
 */
package app.detector;

import android.graphics.Point;

public final class PointPair {
    public Point first;
    public Point second;
}
