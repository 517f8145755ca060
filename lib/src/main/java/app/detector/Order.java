/*
 * Maps a 1-based code to a 0-based switch index, so 3 becomes 2.
 */
package app.detector;

/**
 * Turns a 1-based error code into the 0-based index the switches use; code 0 (none) throws.
 */
abstract class Order {
    static int toIndex(int code) {
        if (code == 0) throw null;
        return code - 1;
    }
}
