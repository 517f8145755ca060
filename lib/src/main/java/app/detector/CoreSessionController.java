/*
 * Drives one native liveness session through ServiceHolder: it starts the session with a JSON
 * config, feeds frames, aborts, and adds and finalizes a data package. Every call is skipped and
 * returns null when LicenseHelper reports the service unavailable. The start, frame and abort
 * calls pass their response through updateFlags, so the license and retry flags follow the latest
 * non-null response among those calls. The package calls leave the flags alone. The aborted flag
 * is separate: only markAborted sets it, and nothing in this class clears it, so it stays true for
 * the life of the controller.
 */
package app.detector;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import qa.MetadataBuilder;

public final class CoreSessionController implements EmptyMarker {
    /**
     * Written only by updateFlags. A null response leaves the previous value in place.
     */
    private boolean licenseError;
    /**
     * Besides updateFlags, startNewSession forces this back to false after every start, even when
     * the start answer itself mapped to a retry status.
     */
    private boolean needsRetry;
    private boolean aborted;

    /**
     * Maps the native code through StatusMapper first. Status 5 marks a license error, statuses 1
     * and 3 ask for a retry, and any other status clears both flags.
     */
    private void updateFlags(DetectorResponse response) {
        if (response == null) return;

        int code = StatusMapper.toStatus(response.code);
        this.licenseError = code == 5;
        this.needsRetry = code == 1 || code == 3;
    }

    public final DetectorResponse abortSession() {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("abort session");
        DetectorResponse response = null;

        if (!LicenseHelper.isServiceUnavailable()) {
            // Abort is a Process call with no frame bytes, and this single flag is its only
            // parameter.
            String params = "{\"abortSession\": true}";
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("params: %s", params));
            long processStart = System.currentTimeMillis();
            response = ServiceHolder.getInstance().invoke(null, Action.Process, null, params);
            long processFinish = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Core process time %s ms", processFinish - processStart));
            // Responses longer than 3000 characters are cut for the log line only; the full
            // response is still returned.
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Result abort session: %s", response != null && response.toString().length() > 3000 ? response.toString().substring(0, 3000) : response));
        }

        updateFlags(response);
        return response;
    }

    public final DetectorResponse processFrame(ByteBuffer byteBuffer, String params) {
        // array() hands back the whole backing array, ignoring the buffer's position and limit, so
        // every byte of that array is sent.
        byte[] bytes = byteBuffer.array();
        DetectorResponse response = null;
        if (!LicenseHelper.isServiceUnavailable()) {
            // Pads up to the next multiple of 4 with zero bytes: 10 bytes have remainder 2 and
            // grow to 10 + 4 - 2 = 12. A length that is already a multiple of 4 is sent unchanged.
            if (bytes != null && bytes.length % 4 != 0) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Frame buffer length is not a multiple of 4");
                int length = bytes.length;
                ByteBuffer newByteBuffer = ByteBuffer.wrap(new byte[length + 4 - (length % 4)]);
                newByteBuffer.put(bytes);
                bytes = newByteBuffer.array();
            }
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Frame params: %s", params));

            long processStart = System.currentTimeMillis();
            // Frames use the same Process action as abort, but carry the possibly padded bytes and
            // the caller's params.
            response = ServiceHolder.getInstance().invoke(null, Action.Process, bytes, params);
            long processFinish = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Performance: Core process time %s ms", processFinish - processStart));
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Result: %s", response != null && response.toString().length() > 3000 ? response.toString().substring(0, 3000) : response));
        }

        updateFlags(response);
        return response;
    }

    /**
     * Builds the start params from the server session and the settings, sends them with
     * StartNewSession and returns the native answer. Once the service is available, settings must
     * be non-null, because its getters are read unconditionally.
     */
    public final DetectorResponse startNewSession(ApiResponse livenessSession, int action, SessionSettings settings) {
        DetectorResponse response = null;
        if (!LicenseHelper.isServiceUnavailable()) {
            JSONObject params = new JSONObject();
            try {
                // The server's session JSON, when given, is the base. Its existing config and
                // metadata objects are extended in place rather than replaced.
                if (livenessSession != null) {
                    params = new JSONObject(livenessSession.rawJson);
                }

                JSONObject config = params.optJSONObject("config");
                if (config == null) {
                    config = new JSONObject();
                    params.put("config", config);
                }

                // Action must be non-zero. An action of 0 raises a NullPointerException, which the
                // JSONException catch below does not handle, so it leaves the method.
                if (action == 0) {
                    throw null;
                }

                // The scenario is the action shifted down by one, so action 2 sends scenario 1.
                // The keys below copy the settings values as they stand. The optional ones are
                // written only when the setting is non-null, so a server-supplied value survives
                // otherwise.
                config.put("scenario", action - 1);
                config.put("frameWidth", settings.getImageWidth());
                config.put("frameHeight", settings.getImageHeight());
                config.put("fov", settings.getBrightness());
                config.put("focalLength", settings.getContrast());
                config.put("numChannels", 3);
                config.put("rotationAngle", settings.getTimeout());
                config.put("debugOutput", true);
                if (settings.getRetryCount() != null) {
                    config.put("minBrightness", settings.getRetryCount());
                }
                if (settings.getPitch() != null) {
                    config.put("minHoldStillFraction", settings.getPitch());
                }
                if (settings.getSequenceId() != null) {
                    config.put("messageQueueSize", settings.getSequenceId());
                }

                if (settings.getRoll() != null) {
                    // Seconds become whole milliseconds by truncation: 1.5 gives 1500.
                    config.put("holdStillNormalTimeoutMs", (int) (settings.getRoll() * 1000));
                }
                if (settings.getYaw() != null) {
                    config.put("normalTimeoutMs", (int) (settings.getYaw() * 1000));
                }
                if (settings.getVerified() != null) {
                    config.put("detectOcclusion", settings.getVerified());
                }

                JSONObject metadata = params.optJSONObject("metadata");
                if (metadata == null) {
                    metadata = new JSONObject();
                    params.put("metadata", metadata);
                }

                // The return value is ignored. Any change reaches the request only through the
                // metadata object passed in, which is already attached to params.
                MetadataBuilder.build(settings.getThreshold(), settings.getQuality(), metadata, com.ralnevio.facesdk.FaceSdk.getInstance().getVersion(), settings.getEnabled());
            } catch (JSONException e) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            }

            String body = params.toString();

            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Start new session with: " + body);
            response = ServiceHolder.getInstance().invoke(null, Action.StartNewSession, null, body);
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Start new session result: " + response);
        }

        updateFlags(response);
        this.needsRetry = false;
        return response;
    }

    public final DetectorResponse addDataToPackage(byte[] data) {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("core add data to package");

        DetectorResponse response = null;
        if (!LicenseHelper.isServiceUnavailable()) {
            JSONObject params = new JSONObject();
            try {
                // The package call describes its payload by name and byte count. Null data is
                // reported as 0 bytes and passed on as null.
                params.put("dataName", "processingVideo");
                params.put("sizeBytes", data != null ? data.length : 0);
            } catch (JSONException e) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            }

            long processStart = System.currentTimeMillis();
            response = ServiceHolder.getInstance().invoke(null, Action.AddDataToPackage, data, params.toString());
            long processFinish = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Core process time %s ms", processFinish - processStart));
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Result add data to package: %s", response != null && response.toString().length() > 3000 ? response.toString().substring(0, 3000) : response));
        }

        return response;
    }

    public final DetectorResponse finalizePackage() {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("core finalize package");

        DetectorResponse response = null;
        if (!LicenseHelper.isServiceUnavailable()) {
            long processStart = System.currentTimeMillis();
            // Finalize sends neither bytes nor params.
            response = ServiceHolder.getInstance().invoke(null, Action.FinalizePackage, null, null);
            long processFinish = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Core process time %s ms", processFinish - processStart));
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Result finalize package: %s", response != null && response.toString().length() > 3000 ? response.toString().substring(0, 3000) : response));
        }

        return response;
    }

    public final boolean getLicenseError() {
        return licenseError;
    }

    public final boolean getNeedsRetry() {
        return needsRetry;
    }

    public final boolean getAborted() {
        return aborted;
    }

    public final void markAborted() {
        aborted = true;
    }
}
