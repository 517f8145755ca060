/*
 * Turns an ImageInput into the JSON compare body. Each image is converted on its own, in request
 * order. The first image that cannot be converted aborts the whole build with a
 * ProcessingException. Every other failure is reported as the same PROCESSING_FAILED error with a
 * message detail.
 */
package app.detector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import configuration.DetectOptions;
import enums.ProcessingErrorCode;
import exception.MessageDetail;
import exception.ProcessingException;
import payloads.ImageData;
import request.ImageInput;

/**
 * Builds the compare body {"images":[...]} sent to /api/match and to the core; an image's array
 * position is the imageIndex the answer refers to. The mode in options was decided earlier.
 */
abstract class MatchJsonBuilder {
    static String build(ImageInput request, DetectOptions options) throws ProcessingException {
        // A null request, a null image list and an empty image list all fail before any JSON is
        // built.
        if (request == null || request.getImages() == null || request.getImages().isEmpty())
            throw new ProcessingException(ProcessingErrorCode.PROCESSING_FAILED, new MessageDetail("Input images cannot be empty"));
        JSONArray images = new JSONArray();
        for (ImageData image : request.getImages()) {
            JSONObject json = new ImageRequestBuilder(image).toJson();
            if (json == null)
                throw new ProcessingException(ProcessingErrorCode.PROCESSING_FAILED, new MessageDetail("Invalid image at index " + images.length()));
            images.put(json);
        }
        try {
            // The options argument is never read here, so the body holds only the images array.
            return new JSONObject().put("images", images).toString();
        } catch (JSONException e) {
            throw new ProcessingException(ProcessingErrorCode.PROCESSING_FAILED, new MessageDetail(e.getMessage()));
        }
    }
}
