/*
 * Exposes the SDK's public calls through a lazily created singleton built on SdkBase's shared
 * state. Each validating entry point logs and returns when its completion is null, and otherwise
 * reports bad input through that completion with an error result. Capture and liveness runs store
 * their callbacks in the inherited pending fields and start the camera flow through launchCapture.
 * They are refused while the core is not initialized or a run is already detecting. Detection
 * calls build a session from FaceSessionFactory against the set service URL or a default one,
 * while initialization and closing go to doInit and FaceSdkApi.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.util.Patterns;
import android.view.View;

import fb.ProcessingResultBuilder;

import java.lang.ref.WeakReference;

import api.FaceCommandApi;

import app.detector.CoreCommandBridge;
import app.detector.FaceSessionFactory;
import app.detector.FaceSdkApi;

import callback.LivenessCallback;
import callback.LivenessProgressCallback;
import callback.CaptureCallback;
import callback.ConfigCallback;
import callback.DetectCallback;
import callback.DetectionCallback;
import callback.LicenseCallback;

import configuration.LivenessConfiguration;
import configuration.DetectOptions;
import configuration.CaptureConfiguration;
import configuration.SdkSettings;
import configuration.License;

import detection.DetectRequest;

import enums.CaptureErrorCode;
import enums.ProcessingErrorCode;
import enums.ServiceMode;
import enums.RequestErrorCode;
import enums.LicenseErrorCode;

import exception.CaptureError;
import exception.LicenseError;
import exception.MessageDetail;
import exception.ProcessingException;
import exception.RequestException;
import exception.SdkError;

import listener.ProgressListener;
import listener.Tracker;

import model.ErrorCode;

import request.ImageInput;

import response.LivenessResultBuilder;
import response.ResultBuilder;
import response.SessionResult;

import result.DetectionResult;

public final class FaceSdk extends SdkBase {

    /**
     * One bridge is reused: each getResults call swaps in a new session and returns this same
     * object, so references handed out earlier also see the newest session.
     */
    private final CoreCommandBridge resultHolder = new CoreCommandBridge();
    /**
     * Held weakly so the SDK does not keep the tracker alive; it is passed to every session this
     * class creates.
     */
    WeakReference<Tracker> listenerRef;
    static FaceSdk instance;

    private FaceSdk() {
    }

    public static FaceSdk getInstance() {
        // Created on first use and reused for the rest of the process.
        if (instance == null) {
            instance = new FaceSdk();
        }

        return instance;
    }

    public void executeDetect(ImageInput input, DetectOptions configuration, DetectCallback completion) {
        boolean valid = true;

        // Checks run in order: a null completion is only logged, and a null input is reported as
        // PROCESSING_FAILED; the options may be null and are passed on as given.
        if (completion == null) {
            getInstance().logger.debug("Completion is null");
            valid = false;
        } else if (input == null) {
            completion.onDetectCompleted(new ProcessingResultBuilder().setError(new ProcessingException(ProcessingErrorCode.PROCESSING_FAILED, new MessageDetail("Input request cannot be null"))).build());
            valid = false;
        }

        if (!valid) {
            return;
        }
        // The default URL goes only into the local copy, so the field stays null and getServiceUrl
        // keeps reporting no custom URL.
        String serviceUrl = this.serviceUrl;
        if (serviceUrl == null) {
            serviceUrl = "https://faceapi.example";
        }
        // The session answers through a method reference to the completion's onDetectCompleted.
        FaceSessionFactory.createSessionOrOffline(serviceUrl, configuration, listenerRef).processAsync(input, configuration, completion::onDetectCompleted);
    }

    public FaceCommandApi getResults() {
        String serviceUrl = this.serviceUrl;
        if (serviceUrl == null) {
            serviceUrl = "https://faceapi.example";
        }
        resultHolder.setSession(FaceSessionFactory.createSession(serviceUrl, listenerRef, null));
        return resultHolder;
    }

    public void startFaceCapture(Context context, CaptureCallback completion, ConfigCallback configBuilder) {
        // Builds the same default configuration, with camera id -1, that startCaptureWithConfig
        // substitutes for a null one.
        startCaptureWithConfig(context, new CaptureConfiguration.Builder().setCameraId(-1).build(), completion, configBuilder);
    }

    public void startCaptureWithConfig(Context context, CaptureConfiguration configuration, CaptureCallback completion, ConfigCallback configBuilder) {
        boolean valid = true;
        boolean detecting = this.detecting;
        boolean initialized = this.initialized;

        ResultBuilder result;
        CaptureError error;
        // Only the first failing check reports; for example, an SDK that is both uninitialized and
        // detecting gets NOT_INITIALIZED alone.
        if (completion == null) {
            getInstance().logger.debug("Completion is null");
            valid = false;
        } else if (context == null) {
            getInstance().logger.debug("Context is null");
            result = new ResultBuilder();
            error = new CaptureError(CaptureErrorCode.CONTEXT_IS_NULL);
            completion.onCaptureCompleted(result.setException(error).build());
            valid = false;
        } else if (!initialized) {
            getInstance().logger.debug("FaceSDK core is not initialized");
            result = new ResultBuilder();
            error = new CaptureError(CaptureErrorCode.NOT_INITIALIZED);
            completion.onCaptureCompleted(result.setException(error).build());
            valid = false;
        } else if (detecting) {
            getInstance().logger.debug("Is detecting face already");
            result = new ResultBuilder();
            error = new CaptureError(CaptureErrorCode.IN_PROGRESS_ALREADY);
            completion.onCaptureCompleted(result.setException(error).build());
            valid = false;
        }

        if (!valid) {
            return;
        }

        // Stored just before the launch; cancelCapture drops them again.
        pendingCompletion = completion;
        pendingConfig = configBuilder;
        launchCapture(context, configuration != null ? configuration : new CaptureConfiguration.Builder().setCameraId(-1).build(), FaceCaptureActivity.class);
    }

    public void setListener(Tracker listener) {
        // Each call replaces the previous tracker reference; sessions created afterwards get the
        // new one.
        listenerRef = new WeakReference<>(listener);
    }

    public void setButtonListener(View.OnClickListener listener) {
        // Cleared by clear() when a liveness run completes through notifyCompletion.
        buttonListener = listener;
    }

    public void setServiceUrl(String serviceUrl) {
        // A null or non-URL value resets the field to null, which the detection calls treat as the
        // default endpoint. Only one trailing slash is stripped: a value ending in one slash loses
        // it, and one ending in two keeps one.
        if (serviceUrl == null || !Patterns.WEB_URL.matcher(serviceUrl).matches()) {
            this.serviceUrl = null;
            return;
        }
        this.serviceUrl = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
    }

    public void setProgressListener(ProgressListener listener) {
        progressRef = new WeakReference<>(listener);
    }

    public void startLiveness(Context context, LivenessCallback completion, LivenessProgressCallback progressCallback) {
        startLivenessWithConfig(context, new LivenessConfiguration.Builder().build(), completion, progressCallback);
    }

    public void startLivenessWithConfig(Context context, LivenessConfiguration configuration, LivenessCallback completion, LivenessProgressCallback progressCallback) {
        boolean valid = true;
        boolean detecting = this.detecting;
        boolean initialized = this.initialized;

        LivenessResultBuilder result;
        SdkError error;
        // Same checks in the same order as startCaptureWithConfig, but the errors are SdkError
        // values delivered through onLivenessCompleted.
        if (completion == null) {
            getInstance().logger.debug("Completion is null");
            valid = false;
        } else if (context == null) {
            getInstance().logger.debug("Context is null");
            result = new LivenessResultBuilder();
            error = new SdkError(ErrorCode.CONTEXT_IS_NULL);
            completion.onLivenessCompleted(result.setError(error).build());
            valid = false;
        } else if (!initialized) {
            getInstance().logger.debug("FaceSDK core is not initialized");
            result = new LivenessResultBuilder();
            error = new SdkError(ErrorCode.NOT_INITIALIZED);
            completion.onLivenessCompleted(result.setError(error).build());
            valid = false;
        } else if (detecting) {
            getInstance().logger.debug("Is detecting face already");
            result = new LivenessResultBuilder();
            error = new SdkError(ErrorCode.IN_PROGRESS_ALREADY);
            completion.onLivenessCompleted(result.setError(error).build());
            valid = false;
        }

        if (!valid) {
            return;
        }

        // The progress callback may be null; both are cleared by notifyCompletion or
        // cancelLiveness.
        pendingCallback = completion;
        pendingLivenessCallback = progressCallback;
        launchCapture(context, configuration != null ? configuration : new LivenessConfiguration.Builder().build(), LivenessCaptureActivity.class);
    }

    public void cancelCapture(Context context) {
        // finishActivity clears detecting and broadcasts the finish request; the capture callbacks
        // are then dropped so they are not kept for a later run.
        finishActivity(context);
        pendingCompletion = null;
        pendingConfig = null;
    }

    public void cancelLiveness(Context context) {
        // Clears the liveness callbacks and the texts hook but leaves any pending capture
        // completion in place.
        finishActivity(context);
        pendingCallback = null;
        pendingLivenessCallback = null;
        pendingConfig = null;
    }

    public boolean tryClose() {
        // Reports false without touching the core when not initialized. The flag and lastResult
        // are reset only when deinitialization succeeds, so a failed close leaves the SDK
        // initialized.
        if (!initialized) {
            return false;
        } else {
            boolean closed = FaceSdkApi.deinitialize();
            if (closed) {
                initialized = false;
                lastResult = null;
            }
            return closed;
        }
    }

    public void detectFromImage(DetectRequest request, DetectionCallback completion) {
        boolean valid = true;

        DetectionResult.Builder builder;
        RequestException exception;
        // Checks run in order: null completion, null request, null image, then a request with
        // neither process parameters nor scenario; either one of the last two is enough.
        if (completion == null) {
            getInstance().logger.debug("Completion is null");
            valid = false;
        } else if (request == null) {
            builder = new DetectionResult.Builder();
            exception = new RequestException(RequestErrorCode.REQUEST_FAILED, "Input request cannot be null");
            completion.onDetectionCompleted(builder.setError(exception).build());
            valid = false;
        } else if (request.getImage() == null) {
            builder = new DetectionResult.Builder();
            exception = new RequestException(RequestErrorCode.REQUEST_FAILED, "Image cannot be null");
            completion.onDetectionCompleted(builder.setError(exception).build());
            valid = false;
        } else if (request.getProcessParams() == null && request.getScenario() == null) {
            builder = new DetectionResult.Builder();
            exception = new RequestException(RequestErrorCode.REQUEST_FAILED, "Configuration and scenario cannot be null both");
            completion.onDetectionCompleted(builder.setError(exception).build());
            valid = false;
        }

        if (!valid) {
            return;
        }
        String serviceUrl = this.serviceUrl;
        if (serviceUrl == null) {
            serviceUrl = "https://faceapi.example";
        }
        // Unlike executeDetect, this always goes through createSession.
        FaceSessionFactory.createSession(serviceUrl, listenerRef, null).analyzeAsync(request, completion::onDetectionCompleted);
    }

    public SdkSettings getSettings() {
        // Created on first request; later calls return the same object.
        if (settings == null) {
            settings = new SdkSettings();
        }
        return settings;
    }

    public String getServiceUrl() {
        // The default endpoint is hidden: a null field and one equal to the default string both
        // report null.
        return serviceUrl != null && serviceUrl.equals("https://faceapi.example") ? null : serviceUrl;
    }

    public SessionResult getSessionResult() {
        // Holds the result recorded by the last initialization, cleared by a successful tryClose.
        return lastResult;
    }

    public void initialize(Context context, LicenseCallback callback) {
        doInit(context, null, callback);
    }

    public void initializeWithLicense(Context context, License license, LicenseCallback callback) {
        // A license needs non-null data to start initialization; otherwise LICENSE_IS_NULL is
        // reported, and nothing happens at all when the callback is null.
        if (license != null && license.getLicenseData() != null) {
            doInit(context, license, callback);
        } else if (callback != null) {
            callback.onInitCompleted(false, new LicenseError(LicenseErrorCode.LICENSE_IS_NULL));
        }
    }

    public String getVersion() {
        return "6.3.3356";
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void detectRemote(ImageInput input, DetectCallback completion) {
        // The mode follows the core's static flag: an initialized core gives OFFLINE, otherwise
        // ONLINE.
        ServiceMode mode = FaceSdkApi.initialized ? ServiceMode.OFFLINE : ServiceMode.ONLINE;
        executeDetect(input, new DetectOptions.Builder().setProcessingMode(mode).build(), completion);
    }
}
