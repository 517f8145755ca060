/*
 * Holds the outcome of a license check parsed from a JSON answer: whether it is valid, an error
 * code and a message. parse fills the three fields and the getters read them back.
 */
package app.detector;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseStatus {
    private boolean valid;
    private int licenseError;
    private String message;

    /**
     * Null or unparsable JSON leaves the status invalid.
     */
    public void parse(String json) {
        if (json == null) return;
        try {
            JSONObject root = new JSONObject(json);
            // A missing "valid" key reads as false and a missing "licenseError" key reads as 0.
            valid = root.optBoolean("valid");
            licenseError = root.optInt("licenseError");
            // The null default keeps a missing message null rather than an empty string.
            message = root.optString("message", null);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the opt reads never do, so a
            // failure leaves every field untouched.
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
    }

    public boolean isValid() {
        return valid;
    }

    public int getLicenseError() {
        return licenseError;
    }

    public String getMessage() {
        return message;
    }
}
