/*
 * fromJson returns null for null input. Missing "id" or "imageId" give null, and a missing
 * "config" gives null.
 */
package gb;

import org.json.JSONObject;

/**
 * A person found by a search, with the similarity of its best image.
 */
public final class PersonMatch {
    private String id;
    private JSONObject config;
    private float similarity;
    private String imageId;

    private PersonMatch() {
    }

    public String getId() {
        return id;
    }

    public JSONObject getConfig() {
        return config;
    }

    public float getSimilarity() {
        return similarity;
    }

    public String getImageId() {
        return imageId;
    }

    public static PersonMatch fromJson(JSONObject json) {
        if (json == null)
            return null;
        PersonMatch item = new PersonMatch();
        item.id = json.optString("id", null);
        item.config = json.optJSONObject("config");
        // optDouble falls back to 0 when "similarity" is missing or not numeric. The double is
        // then narrowed to float.
        item.similarity = (float) json.optDouble("similarity", 0);
        item.imageId = json.optString("imageId", null);
        return item;
    }
}
