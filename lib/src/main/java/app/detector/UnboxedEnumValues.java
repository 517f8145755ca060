/*
 * Builds the int array 1..count standing in for an enum's values.
 */
package app.detector;

/**
 * The values of an enum kept as plain ints 1..count.
 */
abstract class UnboxedEnumValues {
    static int[] of(int count) {
        // For example, of(3) gives {1, 2, 3}. A count of 0 gives an empty array, and a negative
        // count makes the array allocation throw.
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = i + 1;
        return values;
    }
}
