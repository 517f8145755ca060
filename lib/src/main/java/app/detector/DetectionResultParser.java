/*
 * Turns the HttpResult of a detect request into a DetectionResult. A request error becomes an
 * error result; otherwise faces and scenario are read from the body. findError supplies the domain
 * check: it wraps a non-zero code in a CoreException so that parse can show the code in its
 * message.
 */
package app.detector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import enums.RequestErrorCode;
import exception.RequestException;
import fb.Face;
import result.DetectionResult;

/**
 * Reads the /api/detect answer: "detections" holds faces in the same JSON as the compare answer.
 */
abstract class DetectionResultParser {
    /**
     * A non-zero "code" is a detection error.
     */
    static Exception findError(JSONObject body) {
        // optInt gives 0 for a missing "code", so an absent code means no error.
        int code = body.optInt("code");
        return code != 0 ? new CoreException(BackendErrorMapper.toCoreCode(code)) : null;
    }

    static DetectionResult parse(HttpResult result) {
        if (result.error != null) {
            Exception reason = result.error.getReasonCause();
            // For example, a CoreException with code 11 gives "Detection failed with code 11". Any
            // other failure reuses the ErrorCodeException message.
            String message = reason instanceof CoreException ?
                    "Detection failed with code " + ((CoreException) reason).getCode() : result.error.getMessage();
            return new DetectionResult.Builder().setError(new RequestException(RequestErrorCode.REQUEST_FAILED, message)).build();
        }
        ArrayList<Face> faces = new ArrayList<>();
        String scenario = null;
        try {
            JSONObject json = new JSONObject(result.message);
            scenario = json.optString("scenario", null);
            JSONArray detections = json.optJSONArray("detections");
            // A missing detections array skips the loop, and entries that are not objects are
            // skipped.
            for (int i = 0; detections != null && i < detections.length(); i++) {
                JSONObject face = detections.optJSONObject(i);
                if (face != null)
                    faces.add(ResponseParser.parseFace(face));
            }
        } catch (Exception e) {
            // After a parse failure, the faces read so far are still returned along with the raw
            // body.
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return new DetectionResult.Builder().setFaces(faces).setScenario(scenario).setJson(result.message).build();
    }
}
