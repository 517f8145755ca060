/*
 * Session kinds; only a live session is defined.
 */
package enums;

public enum SessionType {
    LIVE
}
