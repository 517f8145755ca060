package app.detector;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import enums.RequestErrorCode;
import exception.RequestException;
import fb.Face;
import fb.FaceBuilder;
import result.DetectionResult;

/**
 * Reads the /api/detect answer: "detections" holds faces in the same JSON as the compare answer.
 */
abstract class DetectionResultParser {
    /**
     * A non-zero "code" is a detection error.
     */
    static Exception findError(JSONObject body) {
        int code = body.optInt("code");
        return code != 0 ? new CoreException(BackendErrorMapper.toCoreCode(code)) : null;
    }

    static DetectionResult parse(HttpResult result) {
        if (result.error != null) {
            Exception reason = result.error.getReasonCause();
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
            for (int i = 0; detections != null && i < detections.length(); i++) {
                JSONObject face = detections.optJSONObject(i);
                if (face != null)
                    faces.add(parseFace(face));
            }
        } catch (Exception e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return new DetectionResult.Builder().setFaces(faces).setScenario(scenario).setJson(result.message).build();
    }

    private static Face parseFace(JSONObject face) {
        ArrayList<Point> landmarks = new ArrayList<>();
        JSONArray points = face.optJSONArray("landmarks");
        for (int k = 0; points != null && k < points.length(); k++) {
            JSONArray point = points.optJSONArray(k);
            if (point != null && point.length() == 2)
                landmarks.add(new Point(point.optInt(0), point.optInt(1)));
        }
        Double rotationAngle = face.has("rotationAngle") ? Double.valueOf(face.optDouble("rotationAngle")) : null;
        FaceBuilder builder = new FaceBuilder().set(face.optInt("faceIndex"), rotationAngle, landmarks,
                toRect(face.optJSONArray("roi")), toRect(face.optJSONArray("originalRect")));
        String crop = face.optString("crop");
        if (!crop.isEmpty()) {
            byte[] bytes = Base64.decode(crop, Base64.NO_WRAP);
            builder.setCrop(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        return builder.build();
    }

    /**
     * [x, y, width, height] to a Rect; any other array gives null.
     */
    private static Rect toRect(JSONArray array) {
        if (array == null || array.length() != 4)
            return null;
        int x = array.optInt(0);
        int y = array.optInt(1);
        return new Rect(x, y, x + array.optInt(2), y + array.optInt(3));
    }
}
