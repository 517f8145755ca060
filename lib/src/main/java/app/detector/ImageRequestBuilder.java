/*
 * Wraps image data into the JSON object for an image entry: a fixed JPG format, the image type,
 * the detect-all flag and the data.
 */
package app.detector;

import org.json.JSONObject;

import com.ralnevio.facesdk.FaceSdk;
import payloads.ImageData;

final class ImageRequestBuilder {
    private final ImageData request;

    ImageRequestBuilder(ImageData request) {
        this.request = request;
    }

    /**
     * Returns null rather than throwing when any field fails to serialise, including a null image
     * type, so callers must check the result for null.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("format", ".JPG");
            json.put("type", request.getImageType().getValue());
            json.put("detectAll", request.getDetectAll());
            json.put("data", request.getImage());
            return json;
        } catch (Exception e) {
            FaceSdk.getInstance().logger.error(e);
        }
        return null;
    }
}
