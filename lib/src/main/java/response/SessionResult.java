package response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the core reported on init.
 */
public final class SessionResult {
    private final JSONObject json;

    private SessionResult(JSONObject json) {
        this.json = json;
    }

    /**
     * Null or invalid JSON gives a result with no JSON.
     */
    public static SessionResult parse(String response) {
        JSONObject json = null;
        if (response != null) {
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            }
        }
        return new SessionResult(json);
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
