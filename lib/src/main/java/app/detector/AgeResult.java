/*
 * Turns a service reply into an immutable age result holding a liveness status, an optional age
 * and an optional error. Text is read in parse, which hands the JSON object to fromJson and turns
 * empty input or any parse failure into an error result. A result from fromJson never carries an
 * error.
 */
package app.detector;

import exception.SdkError;
import com.ralnevio.facesdk.FaceSdk;
import model.ErrorCode;
import model.LivenessStatus;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AgeResult {
    private LivenessStatus status = LivenessStatus.UNKNOWN;
    private Integer age;
    private SdkError error;

    private AgeResult() {
    }

    public final Integer getAge() {
        return age;
    }

    public final SdkError getError() {
        return error;
    }

    public final LivenessStatus getStatus() {
        return status;
    }

    /**
     * Null or empty text and any exception thrown while parsing or reading the JSON all give a
     * result with status UNKNOWN, no age and an API_CALL_FAILED error.
     */
    public static AgeResult parse(String response) {
        AgeResult result = new AgeResult();
        if (response == null || response.isEmpty()) {
            result.error = new SdkError(ErrorCode.API_CALL_FAILED);
            return result;
        }
        try {
            JSONObject json = new JSONObject(response);
            return fromJson(json);
        } catch (Exception e) {
            result.error = new SdkError(ErrorCode.API_CALL_FAILED, e.getMessage());
            FaceSdk.getInstance().logger.error(e);
        }
        return result;
    }

    public static AgeResult fromJson(JSONObject json) {

        AgeResult result = new AgeResult();
        // A missing "status" key counts as 1, so the status stays UNKNOWN unless the reply says 0.
        int errorCode = json.optInt("status", 1);

        JSONArray ageArray = json.optJSONArray("age");
        // Only the first entry of the "age" array is read. If the array is absent or empty, or its
        // first entry is not an object, age stays null.
        if (ageArray != null && ageArray.length() > 0) {
            JSONObject ageObject = ageArray.optJSONObject(0);
            if (ageObject != null)
                result.age = ageObject.optInt("pred");
        }
        // Only a status of exactly 0 gives PASSED; every other value, such as 1 or 2, gives
        // UNKNOWN.
        result.status = errorCode == 0 ? LivenessStatus.PASSED : LivenessStatus.UNKNOWN;
        return result;
    }

    /**
     * Builds an error-only result whose status stays UNKNOWN and whose age stays null.
     */
    public AgeResult(SdkError error) {
        this.error = error;
    }
}
