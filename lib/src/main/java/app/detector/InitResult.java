/*
 * Outcome that FaceSdkApi.initialize passes to its listener: success flag, error, parsed result.
 */
package app.detector;

import exception.LicenseError;

import response.SessionResult;

public final class InitResult {
    public boolean success;
    public LicenseError error;
    public SessionResult result;
}
