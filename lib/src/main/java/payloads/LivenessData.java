package payloads;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search query: a face image (unwrapped base64), optionally limited to groups, a result count and
 * a similarity threshold.
 */
public final class LivenessData {
    private final String image;
    private final List<String> groups;
    private final Integer limit;
    private final Float threshold;

    public LivenessData(String image, List<String> groups, Integer limit, Float threshold) {
        this.image = image;
        this.groups = groups;
        this.limit = limit;
        this.threshold = threshold;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", image);
            if (groups != null)
                json.put("groups", new JSONArray(groups));
            if (limit != null)
                json.put("limit", limit);
            if (threshold != null)
                json.put("threshold", threshold.doubleValue());
        } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return json.toString();
    }
}
