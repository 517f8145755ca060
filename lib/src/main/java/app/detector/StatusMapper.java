/*
 * Converts zero-based core codes into the one-based status numbering.
 */
package app.detector;

public abstract class StatusMapper {
    /**
     * Core codes are zero-based; statuses start at 1 (0 ok gives 1, 3 failed gives 4).
     */
    public static int toStatus(int rawCode) {
        return rawCode + 1;
    }
}
