/*
 * Chooses between the web service (ONLINE) and on-device processing (OFFLINE).
 */
package enums;

public enum ServiceMode {
    ONLINE,
    OFFLINE
}
