/*
 * The single error code a RequestException carries when detection fails.
 */
package enums;

public enum RequestErrorCode {
    REQUEST_FAILED
}
