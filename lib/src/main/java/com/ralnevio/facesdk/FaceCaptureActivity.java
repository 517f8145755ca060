/*
 * Runs a plain face capture on the base face activity and acts as its own detector callback. Once
 * the camera is ready, it prepares the encoder and starts a session. Every exit ends in
 * notifyClientAndFinish with one result, whether it comes from close, back, a camera error, a
 * timeout or a finished image. An encoded image handed to startProcessing is decoded on a worker
 * thread, and the frame result is posted back through mainHandler. The overridden getters feed
 * fixed session settings to the base class, and a few of them read from the CaptureConfiguration.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import api.FragmentIds;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import configuration.CaptureConfiguration;

import app.detector.ProcessingFragment;
import app.detector.SectorViewContract;
import app.detector.SessionSettings;
import app.detector.DetectorListener;
import app.detector.ImageDecoder;

import enums.CaptureErrorCode;
import enums.SessionType;

import exception.CaptureError;

import model.CameraError;
import model.CapturedFrame;
import model.NotificationStatus;

import response.CaptureResult;
import response.ResultBuilder;

public final class FaceCaptureActivity extends BaseFaceActivity implements SectorViewContract {

    /**
     * Assigned only in showError, so once a camera error has been reported, a later close or back
     * repeats that error instead of a cancel.
     */
    private CaptureResult lastResult;

    private void notifyResult(CapturedFrame result) {
        FaceSdk.getInstance().logger.debug("Notify client with face results");
        notifyClientAndFinish(new ResultBuilder().setImage(result).build());
    }

    /**
     * Runs on the executor thread from startProcessing, so decoding stays off the handler's
     * thread; only the finished frame, tagged LIVE, is posted back for notifyResult.
     */
    private void processEncodedImage(String encodedImage) {
        final Bitmap bitmap = ImageDecoder.decodeBase64Bitmap(encodedImage);
        final CapturedFrame frame = new CapturedFrame(SessionType.LIVE, bitmap);
        mainHandler.post(() -> FaceCaptureActivity.this.notifyResult(frame));
    }

    @Override
    public final void onCameraReady(boolean ready) {
        // Base handling runs first, then the encoder is prepared from doRecordLiveness as read in
        // onCreate. frameIgnored is cleared only when the session starts; a failed start ends the
        // screen with SESSION_START_FAILED instead.
        super.onCameraReady(ready);
        prepareEncoder(doRecordLiveness);
        if (!startNewSession()) {
            notifyClientAndFinish(new ResultBuilder().setException(new CaptureError(CaptureErrorCode.SESSION_START_FAILED)).build());
        } else {
            frameIgnored = false;
        }
    }

    @Override
    public final void onCloseRequested() {
        super.onCloseRequested();
        // Delivers the stored camera error when one exists, otherwise a CANCEL error;
        // onBackPressed follows the same rule.
        notifyClientAndFinish(lastResult == null ? new ResultBuilder().setException(new CaptureError(CaptureErrorCode.CANCEL)).build() : lastResult);
    }

    /**
     * The detector is stopped before decoding starts. Each call decodes on a new single-thread
     * executor, shut down once it is done.
     */
    public final void startProcessing(String encodedImage) {
        faceDetector.abortProcess();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> FaceCaptureActivity.this.processEncodedImage(encodedImage));
        executor.shutdown();
    }

    @Override
    protected final void showError(CameraError error) {
        // Every error other than CAMERA_NOT_AVAILABLE maps to CAMERA_NO_PERMISSION.
        CaptureErrorCode code = CaptureErrorCode.CAMERA_NO_PERMISSION;
        if (error == CameraError.CAMERA_NOT_AVAILABLE) {
            code = CaptureErrorCode.CAMERA_NOT_AVAILABLE;
        }
        // The assignment also keeps the result in lastResult, so a close or back after this
        // reports the same error.
        notifyClientAndFinish(lastResult = new ResultBuilder().setException(new CaptureError(code)).build());
    }

    @Override
    public final void onFinished() {
        super.onFinished();
        // The captured image is requested from the core only after the base finish logic has run.
        faceDetector.finalizeWithLivenessModel(null);
    }

    /**
     * No hint is shown on this screen.
     */
    @Override
    protected final void showHint(NotificationStatus type) {
    }

    @Override
    protected final void recreateActivity() {
    }

    @Override
    protected final DetectorListener createDetectorCallback() {
        return this;
    }

    @Override
    public final void onFailed() {
        notifyClientAndFinish(new ResultBuilder().setException(new CaptureError(CaptureErrorCode.TIMEOUT)).build());
    }

    @Override
    protected final String getDeviceOrientationJson() {
        return null;
    }

    @Override
    protected final int getDetectorType() {
        return 2;
    }

    @Override
    protected final boolean isLivenessEnabled() {
        return false;
    }

    @Override
    protected final String getSessionId() {
        // Each call returns a fresh random UUID, so repeated calls give different ids.
        return UUID.randomUUID().toString();
    }

    @Override
    protected final Float getThresholdMin() {
        // Reads the hold-still duration and falls back to 1.5 when the configuration leaves it
        // null; for example, a configured 2.0 yields 2.0. The cast needs the configuration to be a
        // CaptureConfiguration, which startCaptureWithConfig supplies.
        Float threshold = ((CaptureConfiguration) configuration).getHoldStillDuration();
        return threshold != null ? threshold : 1.5f;
    }

    @Override
    protected final Integer getThresholdMax() {
        return 1;
    }

    @Override
    protected final Float getSharpnessThreshold() {
        return ((CaptureConfiguration) configuration).getTimeout();
    }

    @Override
    protected final Integer getFrameMinSize() {
        return -100_000;
    }

    @Override
    protected final boolean isRecordingEnabled() {
        return true;
    }

    @Override
    protected final String getVideoPath() {
        return null;
    }

    @Override
    protected final boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected final Float getExposureLimit() {
        return 2f;
    }

    @Override
    public final void onDetected() {
        notifyClientAndFinish(new ResultBuilder().setException(new CaptureError(CaptureErrorCode.TIMEOUT)).build());
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        notifyClientAndFinish(lastResult == null ? new ResultBuilder().setException(new CaptureError(CaptureErrorCode.CANCEL)).build() : lastResult);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra comes from launchCapture and defaults to true when absent; with no intent, the
        // field keeps its inherited value.
        if (intent != null)
            doRecordLiveness = intent.getBooleanExtra("DoRecordLiveness", true);
        // The processing fragment replaces whatever fragment the container holds.
        ProcessingFragment fragment = new ProcessingFragment();
        getSupportFragmentManager().beginTransaction().replace(FragmentIds.container, fragment).commit();
    }

    @Override
    protected final SessionSettings buildRequest() {
        // Starts from the base settings and adds only the occlusion check from the capture
        // configuration.
        SessionSettings builder = super.buildRequest();
        builder.setVerified(((CaptureConfiguration) configuration).getDetectOcclusion());
        return builder;
    }
}
