package payloads;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change of a group's members: person ids to add and to remove.
 */
public final class TemplateData {
    private final List<String> add;
    private final List<String> remove;

    public TemplateData(List<String> add, List<String> remove) {
        this.add = add;
        this.remove = remove;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("add", add != null ? new JSONArray(add) : new JSONArray());
            json.put("remove", remove != null ? new JSONArray(remove) : new JSONArray());
        } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return json.toString();
    }
}
