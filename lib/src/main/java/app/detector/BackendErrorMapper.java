/*
 * Maps between service codes and core codes. Both methods return their argument unchanged, so 7
 * stays 7 in either direction.
 */
package app.detector;

/**
 * The web service reports the core's own codes (1 IMAGE_EMPTY ... 11 no results), so both ways
 * are the identity.
 */
abstract class BackendErrorMapper {
    static int toCoreCode(int wireCode) {
        return wireCode;
    }

    static int toApiCode(int coreCode) {
        return coreCode;
    }
}
