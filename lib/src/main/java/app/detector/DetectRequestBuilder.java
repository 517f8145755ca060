/*
 * Serialises a detect request into the JSON body sent to the detect endpoint. toRequestJson writes
 * the process parameters, the image and an optional tag. buildProcessParams adds the scenario, the
 * central-face flag and the attribute, quality and crop sections, each written by its own put
 * helper. Each helper returns without writing anything when its input is null or empty. JSON
 * errors in a helper are logged and leave that section out; they do not stop the rest of the body
 * from being built.
 */
package app.detector;

import android.graphics.Color;
import android.util.Size;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import exception.RequestException;
import com.ralnevio.facesdk.FaceSdk;
import request.ColorAttribute;
import request.CropParams;
import detection.DetectRequest;
import request.ProcessParams;
import request.QualityAttribute;
import request.Range;
import model.Attribute;
import enums.RequestErrorCode;

abstract class DetectRequestBuilder {
    static JSONObject buildProcessParams(DetectRequest request) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null fields are left out of the JSON rather than written as null, so the service
            // applies its own defaults.
            if (request.getScenario() != null)
                jsonObject.put("scenario", request.getScenario());
            if (request.getProcessParams() != null) {
                ProcessParams params = request.getProcessParams();
                if (params.getOnlyCentralFace() != null) {
                    jsonObject.put("onlyCentralFace", params.getOnlyCentralFace());
                }
                putAttributes(jsonObject, params.getAttributes());
                putQuality(jsonObject, params.getQuality());
                putCrop(jsonObject, params.getCrop());
            }

        } catch (JSONException e){
            FaceSdk.getInstance().logger.error(e);
        }
        return jsonObject;
    }

    static void putAttributes(JSONObject json, List<Attribute> attributes){
        // A null or empty list adds no "attributes" key at all, not an empty config array.
        if (attributes == null || attributes.isEmpty()) return;
        JSONObject attrRoot = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Attribute attribute : attributes){
                JSONObject jsonAttr = new JSONObject();
                jsonAttr.put("name", attribute.getName());
                array.put(jsonAttr);
            }
            attrRoot.put("config", array);
            json.put("attributes", attrRoot);
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    static void putQuality(JSONObject json, List<QualityAttribute> attributes){
        if (attributes == null || attributes.isEmpty()) return;
        JSONObject qualityRoot = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (QualityAttribute attribute : attributes){
                // Null entries are skipped, so the config array may be shorter than the list.
                if (attribute == null) continue;
                // Each attribute has its own try block, so a JSON error in one entry drops only
                // that entry and the loop goes on with the rest.
                try {
                    JSONObject jsonAttr = new JSONObject();
                    jsonAttr.put("name", attribute.getAttribute().getName());
                    // An explicit range takes priority over the attribute's default. The range is
                    // written only when both bounds are set, so an open range sends the name
                    // alone, for example {"name": ...} and not {"name": ..., "range": [min,
                    // null]}.
                    Range range = attribute.getRange() != null ?
                            attribute.getRange() : attribute.getDefaultRange();
                    if (range != null && range.getMin() != null && range.getMax() != null){
                        try {
                            JSONArray jsonRange = new JSONArray();
                            jsonRange.put(range.getMin());
                            jsonRange.put(range.getMax());
                            jsonAttr.put("range", jsonRange);
                        } catch (JSONException e) {
                            FaceSdk.getInstance().logger.error(e);
                        }
                    }
                    array.put(jsonAttr);

                } catch (JSONException e) {
                    FaceSdk.getInstance().logger.error(e);
                }
                // The color is written on the quality root, not on the entry. With several color
                // attributes, the last one that has a color overwrites the earlier ones.
                if (attribute instanceof ColorAttribute){
                    putColor(qualityRoot, "backgroundMatchColor", ((ColorAttribute) attribute).getColor());
                }
            }
            qualityRoot.put("config", array);
            json.put("quality", qualityRoot);
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    static void putColor(JSONObject json, String key, Long color) {
        if (color == null) return;
        // The Long is cut to an int ARGB value and the alpha channel is dropped. For example,
        // 0xFF336699 gives [51, 102, 153].
        int intColor = color.intValue();
        try {
            JSONArray array = new JSONArray();
            array.put(Color.red(intColor));
            array.put(Color.green(intColor));
            array.put(Color.blue(intColor));
            json.put(key, array);
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }

    static void putCrop(JSONObject json, CropParams params) {
        // A crop without a type is left out entirely, even when a size or pad color is set.
        if (params == null || params.getType() == null) return;
        try {
            JSONObject jsonCrop = new JSONObject();
            putColor(jsonCrop, "padColor", params.getPadColor());
            Size size = params.getSize();
            if (size != null) {
                try {
                    JSONArray jsonSize = new JSONArray();
                    // The size is written height first: a width of 300 and a height of 400 become
                    // [400, 300].
                    jsonSize.put(size.getHeight());
                    jsonSize.put(size.getWidth());
                    jsonCrop.put("size", jsonSize);
                } catch (JSONException e) {
                    FaceSdk.getInstance().logger.error(e);
                }
            }
            jsonCrop.put("type", params.getType().getValue());
            if (params.getReturnOriginalRect() != null) {
                jsonCrop.put("returnOriginalRect", params.getReturnOriginalRect());
            }
            json.put("crop", jsonCrop);
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }
    }


    static String toRequestJson(DetectRequest request) throws RequestException {
        String body = null;
        try {
            if (request != null) {

                JSONObject jsonRequest = new JSONObject();

                JSONObject jsonProcessParams = buildProcessParams(request);
                jsonRequest.put("processParam", jsonProcessParams);


                // The log line is written before the image is added, so the base64 image data
                // never appears in the debug output.
                FaceSdk.getInstance().logger.debug("detectFacesRequest = " + jsonRequest);

                String imageBase64 = request.getImage();

                jsonRequest.put("image", imageBase64);

                String tag = request.getTag();
                if (tag != null)
                    jsonRequest.put("tag", tag);

                body = jsonRequest.toString();
            }
        } catch (Exception e) {
            FaceSdk.getInstance().logger.error(e);
        }

        // A null request and any exception raised while building the body both end up here and
        // become the same REQUEST_FAILED error.
        if (body == null) {
            throw new RequestException(RequestErrorCode.REQUEST_FAILED, "Input request error");
        }
        return body;
    }
}
