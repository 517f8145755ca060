/*
 * Parses a session-start answer into transactionId and tag, and keeps the original text in rawJson
 * even when parsing fails. Failures are stored in error rather than thrown, so callers must check
 * error before using the ids.
 */
package app.detector;

import org.json.JSONObject;

import exception.SdkError;
import model.ErrorCode;

/**
 * The answer of a liveness session start. rawJson is the whole body: the core session reuses its
 * "config" and "metadata", and the activity saves it across recreation.
 */
public final class ApiResponse {
    public String rawJson;
    public String transactionId;
    public String tag;
    public SdkError error;

    /**
     * Null, empty or unparseable text gives an API_CALL_FAILED error.
     */
    public static ApiResponse parse(String text) {
        ApiResponse response = new ApiResponse();
        response.rawJson = text;
        if (text == null || text.isEmpty()) {
            response.error = new SdkError(ErrorCode.API_CALL_FAILED);
            return response;
        }
        try {
            JSONObject json = new JSONObject(text);
            // optString with a null fallback leaves a field null when its key is absent. For
            // example, {"tag":"a"} gives transactionId null and tag "a".
            response.transactionId = json.optString("transactionId", null);
            response.tag = json.optString("tag", null);
        } catch (Exception e) {
            // Any parse failure is logged and reported as API_CALL_FAILED with its message, and
            // both ids stay null.
            response.error = new SdkError(ErrorCode.API_CALL_FAILED, e.getMessage());
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return response;
    }
}
