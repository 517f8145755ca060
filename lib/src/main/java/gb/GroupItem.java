/*
 * fromJson returns null for null input. A missing "id" gives null rather than an empty string. A
 * missing or non-object "config" gives null.
 */
package gb;

import org.json.JSONObject;

/**
 * A group as the service returns it: its id and config.
 */
public final class GroupItem {
    private String id;
    private JSONObject config;

    private GroupItem() {
    }

    public String getId() {
        return id;
    }

    public JSONObject getConfig() {
        return config;
    }

    public static GroupItem fromJson(JSONObject json) {
        if (json == null)
            return null;
        GroupItem item = new GroupItem();
        item.id = json.optString("id", null);
        item.config = json.optJSONObject("config");
        return item;
    }
}
