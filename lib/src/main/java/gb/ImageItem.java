/*
 * fromJson returns null for null input. A missing "id" or "personId" gives null rather than an
 * empty string, so callers must check for null.
 */
package gb;

import org.json.JSONObject;

/**
 * A stored image of a person.
 */
public final class ImageItem {
    private String id;
    private String personId;

    private ImageItem() {
    }

    public String getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public static ImageItem fromJson(JSONObject json) {
        if (json == null)
            return null;
        ImageItem item = new ImageItem();
        item.id = json.optString("id", null);
        item.personId = json.optString("personId", null);
        return item;
    }
}
