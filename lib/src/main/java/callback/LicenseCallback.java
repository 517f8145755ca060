/*
 * Reports whether initialisation succeeded, with a LicenseError describing any failure.
 */
package callback;

import exception.LicenseError;

public interface LicenseCallback {
    void onInitCompleted(boolean success, LicenseError error);
}
