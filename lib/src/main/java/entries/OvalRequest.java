/*
 * Holds a person's id and config object. OvalRequestBuilder assembles it, and toJson turns it into
 * the JSON text sent to the service. The builder keeps its own fields and copies them into a new
 * immutable object on each build, so one builder can produce several requests.
 */
package entries;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person as sent to the service: {"id":..., "config":{...}}.
 */
public final class OvalRequest {
    private final String id;
    private final JSONObject config;

    private OvalRequest(String id, JSONObject config) {
        this.id = id;
        this.config = config;
    }

    public String getId() {
        return id;
    }

    public JSONObject getConfig() {
        return config;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        // With org.json, putting a null value leaves the key out, so a request without a config
        // serialises as just its id.
        try {
            json.put("id", id);
            json.put("config", config);
        } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return json.toString();
    }

    public static final class OvalRequestBuilder {
        private String id;
        private JSONObject config;

        public OvalRequestBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public OvalRequestBuilder setConfig(JSONObject config) {
            this.config = config;
            return this;
        }

        public OvalRequest build() {
            return new OvalRequest(id, config);
        }
    }
}
