/*
 * Holds a core session's ovals and its sector count in public fields, with no checks.
 */
package app.detector;

import java.util.ArrayList;

/**
 * Ovals of a core session (near first, then normal) and its number of sectors.
 */
public final class Batch {
    public ArrayList<PointPair> items;
    public int count;
}
