/*
 * Uploads a recorded liveness video in the background and reports the outcome through an optional
 * progress listener. uploadLivenessVideo queues the upload on a one-off executor, and the private
 * worker maps the end-state flag to a tag, picks the endpoint and POSTs the file as video/mp4. It
 * then deletes the file and calls the listener. The error hooks required by the base request class
 * return null here.
 */
package app.detector;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.ralnevio.facesdk.FaceSdk;
import listener.ProgressListener;
import utils.FileUtils;

public final class LivenessService extends BaseRequest {
    private final ProgressListener callback;

    private LivenessService(LivenessBuilder builder) {
        super(builder.tag, builder.config, builder.session);
        callback = builder.callback;
    }

    @Override
    protected final ErrorCodeException parseJson(JSONObject object) {
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject object) {
        return null;
    }

    /**
     * Does nothing when the file is missing, so no request is sent and no callback fires.
     */
    private void uploadVideo(File file, int flag, boolean isV2, String requestId,
                             String userId, int tryID) {
        if (!file.exists())
            return;


        String vfType;
        // Flags 0 to 3 map to fixed tags; any other value is sent as "unknown".
        switch (flag) {
            case 0:
                vfType = "default";
                break;
            case 1:
                vfType = "aborted";
                break;
            case 2:
                vfType = "timeout";
                break;
            case 3:
                vfType = "inactive";
                break;
            default:
                vfType = "unknown";
                break;
        }

        // Outside v2 the tag gets a prefix: flag 2 becomes "liveness_timeout".
        if (!isV2) {
            vfType = "liveness_".concat(vfType);
        }

        // The endpoint depends on requestId, not on isV2. Without a requestId the legacy URL
        // carries the tag, user ID and try ID; with one, the v2 video URL carries the transaction
        // ID and the tag. For example, flag 1, v1 and no requestId gives
        // ".../api/liveness?tag=liveness_aborted&id=<user>&try_id=<n>".
        HttpResult result = sendRequest("POST", requestId == null ?
                String.format("%s%s?tag=%s&id=%s&try_id=%s", baseUrl, "/api/liveness",
                        vfType, userId, tryID) :
                String.format("%s%s?transactionId=%s&tag=%s", baseUrl, "/api/v2/liveness/video",
                        requestId, vfType),
                Collections.singletonMap("Content-Type", "video/mp4"),
                FileUtils.readBytes(file), true);

        FaceSdk.getInstance().logger.debug(String.format("Liveness video has been uploaded, response: %s | error: %s",
                result.message, result.error != null ? result.error.getMessage() : "null"));
        // The file is deleted whatever the upload result, so a failed upload cannot be retried
        // from it.
        file.delete();

        FaceSdk.getInstance().logger.debug("videoEncoderCompletion is null: " + (callback == null));
        // The listener is called only for uploads that have a requestId, with success meaning any
        // HTTP status from 200 to 299.
        if (callback != null && requestId != null) {
            FaceSdk.getInstance().logger.debug("send IVideoEncoderCompletion callback");
            int code = result.code;
            callback.onComplete(requestId, (code >= 200 && code < 300));
        }
    }

    /**
     * Returns at once; the upload runs on a new single-thread executor, shut down once it is done.
     */
    public final void uploadLivenessVideo(File file, int flag, boolean isV2, String requestId, String userId, int tryID) {
        FaceSdk.getInstance().logger.debug("Start uploading liveness video with flag state: " + flag);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
                uploadVideo(file, flag, isV2, requestId, userId, tryID));
        executor.shutdown();
    }

    /**
     * Package-level entry point that delegates to the private constructor; the int argument is
     * ignored.
     */
    LivenessService(LivenessBuilder builder, int unused) {
        this(builder);
    }

}
