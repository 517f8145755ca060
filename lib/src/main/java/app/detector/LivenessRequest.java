/*
 * Talks to the liveness HTTP endpoints. createDetector posts a start request built from client and
 * device metadata and returns the parsed session. createLivenessSession uploads recorded media for
 * a transaction and returns the parsed result. Failures from sendRequest become SdkError values on
 * the returned object instead of being thrown. The parseError and parseJson overrides classify
 * JSON answers for the base request code: a nonzero code becomes a QualityWarningException, which
 * createLivenessSession expects to find as the error's reason.
 */
package app.detector;

import android.content.Context;

import com.ralnevio.facesdk.internal.utils.StorageUtils;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import ab.QualityWarningException;
import exception.SdkError;

import qa.MetadataBuilder;

import model.ErrorCode;
import model.LivenessType;

import za.QualityWarning;

final class LivenessRequest extends BaseRequest implements CoreFactory {
    private LivenessRequest(SessionParams holder) {
        super(holder.sessionId, holder.tracker, holder.options);
    }

    @Override
    public final ApiResponse createDetector(Context context, SessionRequest request) {
        String requestUrl = String.format("%s%s", baseUrl, "/api/v2/liveness/start");
        JSONObject metadata = MetadataBuilder.build(request.clientId, request.deviceId, null, com.ralnevio.facesdk.FaceSdk.getInstance().getVersion(), request.settings.isLivenessEnabled());
        String tag = request.tag;
        LivenessType type = request.type;
        JSONObject customMetadata = request.customMetadata;
        if (customMetadata != null) {
            try {
                metadata.put("customMetadata", customMetadata);
            } catch (JSONException e) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            }
        }

        boolean isInternalStorage;
        long freeSpace = new StorageUtils().getFreeSpace(context.getFilesDir().getAbsolutePath());
        // InD is 1 only when getFreeSpace reports a negative number, and 0 otherwise.
        isInternalStorage = freeSpace < 0;
        try {
            metadata.put("InD", isInternalStorage ? 1 : 0);
        } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }

        JSONObject params = new JSONObject();
        try {
            // A missing type falls back to ACTIVE. The type is sent as its enum ordinal, so
            // reordering LivenessType changes the wire value. A null tag is sent as an empty
            // string.
            params.put("type", type != null ? type.ordinal() : LivenessType.ACTIVE.ordinal());
            params.put("tag", tag == null ? "" : tag);
            params.put("metadata", metadata);
        } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        String body = params.toString();

        final HttpResult httpResult = sendRequest("POST", requestUrl, Collections.singletonMap("Content-Type", "application/json"), body.getBytes(), true);
        // On success the raw message is parsed. On failure only the error text survives, as
        // API_CALL_FAILED.
        if (httpResult.error == null) {
            return ApiResponse.parse(httpResult.message);
        }

        ApiResponse apiResponse = new ApiResponse();
        apiResponse.error = new SdkError(ErrorCode.API_CALL_FAILED, httpResult.error.getMessage());
        return apiResponse;
    }

    @Override
    public final AgeResult createLivenessSession(MediaData mediaData) {
        // The media's path is what goes out as transactionId.
        String requestUrl = String.format("%s%s?transactionId=%s", baseUrl, "/api/v2/liveness", mediaData.path);
        final HttpResult httpResult = sendRequest("POST", requestUrl, new ImageUploadHeaders(mediaData), mediaData.data, true);

        SdkError sdkError = null;
        ErrorCodeException error = httpResult.error;
        if (error == null) {
            return AgeResult.parse(httpResult.message);
        } else {
            // Index 1 is cast to read a quality warning as its reason: a NO_LICENSE warning
            // becomes NO_LICENSE, and any other warning becomes PROCESSING_FAILED. An index not
            // listed in the switch leaves sdkError null.
            switch (Order.toIndex(error.getCode())) {
                case 1:
                    QualityWarningException warning = (QualityWarningException) error.getReasonCause();
                    ErrorCode sdkErrorType = ErrorCode.PROCESSING_FAILED;
                    if (warning.getWarning() == QualityWarning.NO_LICENSE) sdkErrorType = ErrorCode.NO_LICENSE;
                    sdkError = new SdkError(sdkErrorType, httpResult.error.getMessage(), warning);
                    break;

                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    sdkError = new SdkError(ErrorCode.API_CALL_FAILED, httpResult.error.getMessage());
                    break;

            }
        }
        return new AgeResult(sdkError);
    }

    @Override
    protected final Exception parseError(JSONObject response) {
        int code = response.optInt("code");
        // optInt reads a missing or non-numeric code as 0, so such bodies count as carrying no
        // error.
        return code == 0 ? null : new QualityWarningException(QualityWarning.fromCode(code));
    }

    @Override
    protected final ErrorCodeException parseJson(JSONObject response) {
        // A body with config is accepted outright. Otherwise it must at least have a code; without
        // one it is reported as error 7, with the whole JSON as the message.
        if (response.has("config")) {
            return null;
        } else {
            return !response.has("code") ? new ErrorCodeException(7, response.toString()) : null;
        }
    }

    /**
     * Non-private route to the private constructor; the int is ignored.
     */
    LivenessRequest(SessionParams holder, int unused) {
        this(holder);
    }
}
