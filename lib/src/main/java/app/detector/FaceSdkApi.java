/*
 * Static entry points that start and stop the core and run face comparisons, setting the shared
 * processing flag for each call and clearing it on every normal return path. initialize checks the
 * service, loads the resource file, applies a license when a configuration is given, then runs the
 * Init action. initialized records an accepted license and is cleared by deinitialize; while it is
 * set, Init receives no resource bytes.
 */
package app.detector;

import android.content.Context;

import exception.LicenseError;
import exception.MessageDetail;

import response.SessionResult;

import org.json.JSONException;
import org.json.JSONObject;

import ra.ResourceLoader;

import configuration.License;

import enums.LicenseErrorCode;

public abstract class FaceSdkApi {
    public static boolean processing;
    public static boolean initialized;

    /**
     * Reports each outcome through exactly one listener.onResult call on the calling thread;
     * failures carry a LicenseError and leave success false.
     */
    public static void initialize(Context context, License configuration, final ResultListener listener) {
        processing = true;
        boolean success;
        final InitResult completion = new InitResult();
        byte[] resourceBytes = null;

        if (LicenseHelper.isServiceUnavailable()) {
            processing = false;
            completion.error = new LicenseError(LicenseErrorCode.MISSING_CORE);
            listener.onResult(completion);
            return;
        }

        // With a configuration the file comes from ResourceLoader.loadResource, without one from
        // loadBundledResource; the name is the same.
        if (configuration != null) {
            String resName = "Regula/faceSdkResource.dat";
            resourceBytes = ResourceLoader.loadResource(context, resName);
        } else {
            String resName = "Regula/faceSdkResource.dat";
            resourceBytes = ResourceLoader.loadBundledResource(context, resName);
        }

        if (resourceBytes == null) {
            processing = false;
            completion.error = new LicenseError(LicenseErrorCode.RESOURCE_DAT_ABSENT);
            listener.onResult(completion);
            return;
        }

        // Only a configuration triggers the license step; a null configuration goes straight to
        // Init with the loaded bytes.
        if (configuration != null) {
            final DetectorResponse[] licenseResult = new DetectorResponse[1];
            licenseResult[0] = LicenseHelper.setLicense(context, configuration, resourceBytes);

            final InitResult licenseInitResult = new InitResult();

            if (licenseResult[0] == null) {
                processing = false;
                licenseInitResult.error = new LicenseError(LicenseErrorCode.MISSING_CORE);
                listener.onResult(licenseInitResult);
                return;
            }

            LicenseStatus licenseStatus = new LicenseStatus();
            licenseStatus.parse(licenseResult[0].response);

            // Success needs mapped status 1 and a valid LicenseStatus. Status 7 reports
            // UNAVAILABLE, any other failure BAD_LICENSE, both with the core's error and message;
            // status 1 with an invalid license gives BAD_LICENSE.
            success = StatusMapper.toStatus(licenseResult[0].code) == 1 && licenseStatus.isValid();

            if (!success) {
                LicenseError error;
                if (StatusMapper.toStatus(licenseResult[0].code) == 7) {
                    MessageDetail coreError = new MessageDetail(licenseStatus.getLicenseError(), licenseStatus.getMessage());
                    error = new LicenseError(LicenseErrorCode.UNAVAILABLE, coreError);
                } else {
                    MessageDetail coreError = new MessageDetail(licenseStatus.getLicenseError(), licenseStatus.getMessage());
                    error = new LicenseError(LicenseErrorCode.BAD_LICENSE, coreError);
                }
                processing = false;
                licenseInitResult.error = error;
                listener.onResult(licenseInitResult);
                return;
            }

            initialized = true;
        }

        DetectorResponse o;
        // After a license, or while initialized is still true from an earlier call, Init gets null
        // bytes and no parameters.
        if (initialized) {
            resourceBytes = null;
        }

        // The service is checked again; if it is now unavailable, o stays null and MISSING_CORE is
        // reported.
        if (LicenseHelper.isServiceUnavailable()) {
            o = null;
        } else {
            String inputParams = null;
            if (resourceBytes != null) {
                JSONObject paramsObject = new JSONObject();
                try {
                    // Init is told the byte count, e.g. a 2048-byte file gives
                    // {"resourceDatSize":2048}.
                    paramsObject.put("resourceDatSize", resourceBytes.length);
                } catch (JSONException e) {
                    com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
                }
                inputParams = paramsObject.toString();
            }

            long time = System.currentTimeMillis();
            o = ServiceHolder.getInstance().invoke(null, Action.Init, resourceBytes, inputParams);
            long now = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Init result, " + (now - time) + " ms: " + o);
        }

        InitResult result = completion;
        // processing is cleared before the listener runs, so the callback sees it false.
        processing = false;

        if (o == null) {
            result.error = new LicenseError(LicenseErrorCode.MISSING_CORE);
            listener.onResult(result);
            return;
        }

        // Init succeeds only at mapped status 1; then result holds the SessionResult parsed from
        // the body, else INTERNAL_CORE_ERROR is reported.
        success = StatusMapper.toStatus(o.code) == 1;
        result.success = success;
        if (success) {
            result.result = SessionResult.parse(o.response);
            result.error = null;
        } else {
            result.error = new LicenseError(LicenseErrorCode.INTERNAL_CORE_ERROR);
        }
        listener.onResult(result);
    }

    /**
     * Returns true only when Free ran and mapped to status 1; an unavailable service skips Free
     * and returns false, yet initialized is still cleared.
     */
    public static boolean deinitialize() {
        processing = true;

        DetectorResponse detectorResponse = null;
        if (!LicenseHelper.isServiceUnavailable()) {
            long time = System.currentTimeMillis();
            detectorResponse = ServiceHolder.getInstance().invoke(null, Action.Free, null, null);
            long now = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Deinit result: " + detectorResponse);
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Deinit time, ms: " + (now - time));
            // The holder's instance is dropped after Free, whatever Free returned.
            ServiceHolder.instance = null;
        }

        processing = false;
        initialized = false;

        return detectorResponse != null && StatusMapper.toStatus(detectorResponse.code) == 1;
    }

    /**
     * Returns null when the service is unavailable; otherwise the raw core reply, with its status
     * left for the caller to check.
     */
    public static DetectorResponse compareFaces(String request) {
        Action action = Action.CompareFaces;
        DetectorResponse response = null;

        processing = true;

        if (!LicenseHelper.isServiceUnavailable()) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Process params: %s for command %s", request, "CompareFaces"));
            long time = System.currentTimeMillis();
            response = ServiceHolder.getInstance().invoke(null, action, null, request);
            long now = System.currentTimeMillis();
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Performance: process time %s ms for command %s", now - time, "CompareFaces"));
            // Logs at most the first 3000 characters of the reply.
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Result: %s", response != null && response.toString().length() > 3000 ? response.toString().substring(0, 3000) : response));
        }

        processing = false;
        return response;
    }
}
