/*
 * Runs a face liveness capture screen on top of BaseFaceActivity. It asks a remote session for a
 * transaction, drives the camera face detector through its stages, submits the captured image and
 * then either shows a retry screen or hands a final result to FaceSdk. onCreate builds
 * livenessSession with onSessionStarted as its start callback and shows an onboarding overlay. The
 * overlay's start button requests or reuses a start response, and startSession runs only once
 * onCameraReady has set resumed, using the pendingStart handshake. Detector callbacks lead to
 * submitImage, whose reply reaches onLivenessResult. The flags livenessRunning and sessionActive,
 * the field result and the inherited finished flag decide which path runs; cancel, back, pause and
 * timeout build a fallback result on a worker thread and then continue on the main thread.
 */
package com.ralnevio.facesdk;

import exception.SdkError;
import res.FragmentIds;
import res.StringIds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Observer;

import app.detector.ApiResponse;
import app.detector.DetectorListener;
import app.detector.EventHandler;
import app.detector.ExtendedSessionApi;
import app.detector.FaceSession;
import app.detector.MediaData;
import app.detector.ProcessingStage;
import app.detector.ResultCallback;
import app.detector.FaceSessionFactory;
import app.detector.SessionRequest;
import app.liveness.BaseResultFragment;
import app.liveness.CaptureUiListener;
import app.liveness.ResultScreenFragment;

import notification.ClientNotification;

import response.LivenessResult;
import response.LivenessResultBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DeviceUtils;
import utils.FileUtils;
import utils.ImageUtils;


import video.VideoEncoder;

import configuration.LivenessConfiguration;
import styling.ColorScheme;

import appearance.ColorKey;
import appearance.ThemeIconKey;
import appearance.ThemeLabelKey;

import model.CameraError;
import model.ErrorCode;
import model.LivenessStatus;
import model.LivenessType;
import model.NotificationStatus;
import model.Step;
import model.UploadMode;

public final class LivenessCaptureActivity extends BaseFaceActivity implements
        SensorEventListener,
        CaptureUiListener,
        ExtendedSessionApi {

    /**
     * Created in onCreate with onSessionStarted as its start callback; it also carries the image
     * submission whose reply goes to onLivenessResult.
     */
    FaceSession livenessSession;
    /**
     * Frame stored by onNextStage; prepareResult decodes and rotates it to attach it to a fallback
     * result, and setUpDefaults clears it for each new attempt.
     */
    private byte[] pendingFrame;
    /**
     * Latest result, or null when none exists yet; the cancel and back paths build a CANCELLED
     * fallback only when this is null.
     */
    private LivenessResult result;
    /**
     * Set by a successful startSession and cleared by a liveness reply, cancel, back or pause;
     * onPause, stopOnPause and onDetected report an inactive or timeout result only while it is
     * set.
     */
    private boolean livenessRunning;
    /**
     * Set when a start response arrives before the camera is ready; onCameraReady consumes it.
     */
    private boolean pendingStart;
    /**
     * True between onCameraReady and onPause; decides whether a start response starts the session
     * at once or is deferred through pendingStart.
     */
    private boolean resumed;
    /**
     * Start response restored from saved state in onCreate; onStartClicked reuses it instead of
     * requesting a new session when it has a transaction id.
     */
    private ApiResponse startModel;
    /**
     * Result fragment that shows loading, success and error states; it is an instance of the
     * configured fragment class, or ResultScreenFragment as the fallback.
     */
    private BaseResultFragment livenessFragment;
    private SensorManager sensorManager;
    /**
     * Latest raw readings from each sensor, three axes each; onSensorChanged combines them into
     * orientationAngles (azimuth, pitch, roll in radians), which getDeviceOrientationJson reports.
     */
    private final float[] accelerometerValues = new float[3];
    private final float[] magnetometerValues = new float[3];
    private final float[] orientationAngles = new float[3];
    /**
     * Set when an image is submitted; onLivenessResult ignores replies while it is false, and
     * showResults and the cancel paths clear it so late replies are dropped.
     */
    private boolean sessionActive;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not needed
    }

    @Override
    public final void onBackPressed() {
        // super runs first, then the result is reported, and the face session is stopped last;
        // when no result exists, the CANCELLED fallback is built on a worker thread, so its report
        // is posted after stopFaceSession has already run.
        super.onBackPressed();
        onBackCancel();
        stopFaceSession();
    }

    @Override
    public final void onCloseRequested() {
        FaceSdk.getInstance().logger.info("Click on close button in liveness activity");
        // Reports or builds the result and aborts the detector before the base class handles the
        // close.
        cancelProcess();
        super.onCloseRequested();
    }

    public final void onCancelClicked() {
        FaceSdk.getInstance().logger.info("Click on cancel button in liveness activity");
        // Takes the same cancel path as the close button.
        cancelProcess();
        super.onCloseRequested();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // livenessSession stays null when onCreate returned early on the permission or camera
        // extras, hence the check.
        if (livenessSession != null) {
            livenessSession.clearRefs();
        }
    }

    @Override
    public final void onCameraReady(boolean isOpen) {
        super.onCameraReady(isOpen);

        // resumed is set whether or not the camera opened; a deferred start runs only when the
        // detector already holds a response, otherwise pendingStart stays set for a later call.
        resumed = true;
        if (pendingStart) {
            if (faceDetector.getCurrentResponse() != null) {
                startSession();
                pendingStart = false;
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // sensorManager is still null when onCreate returned early, so no sensors are registered
        // in that case; both listeners are removed in onPause.
        if (sensorManager == null) {
            return;
        } else {
            final Sensor accelerometer = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER
            );
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL,
                        SensorManager.SENSOR_DELAY_UI);
            }
            final Sensor magnetometer = sensorManager.getDefaultSensor(
                    Sensor.TYPE_MAGNETIC_FIELD
            );
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer,
                        SensorManager.SENSOR_DELAY_NORMAL,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        FaceSdk.getInstance().logger.info("onSaveInstanceState = " + getVideoPath());
        // Only a start model restored earlier is written back; a response received in this run
        // through onSessionStarted lives in faceDetector, not startModel. onCreate reads the value
        // back under the same key with getString.
        if (startModel != null) {
            final String rawJson = startModel.rawJson;
            if (rawJson != null) {
                outState.putSerializable("liveness_Start_Model", rawJson);
            }
        }
    }

    @Override
    protected final void queueOrSendVideo(final VideoEncoder type,
                                    final String path,
                                    final int readyResultCode,
                                    final String deviceOrientation,
                                    final boolean selfie) {
        // The caller's selfie flag is ignored and replaced by a comparison: it is true whenever
        // the queued type differs from this activity's own videoEncoder.
        super.queueOrSendVideo(type, path, readyResultCode, deviceOrientation,
                type != videoEncoder);
    }

    @Override
    protected final void sendLivenessVideo(final VideoEncoder type,
                                           final String videoPath,
                                           final String publicKey,
                                           final int resultCode) {
        final File file = new File(videoPath);
        // A missing file is skipped without any report.
        if (!file.exists()) {
            return;
        }
        // With synchronous upload still uploading or processing, the file's bytes go to
        // faceDetector.addPackageData on a one-off worker thread instead of the normal send;
        // shutdown lets that single task finish and then releases the thread.
        if (((LivenessConfiguration) configuration).getUploadMode() == UploadMode.SYNCHRONOUS_UPLOAD &&
                (faceDetector.isUploadRunning() || faceDetector.isProcessingVideo())) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> saveVideo(file));
            executor.shutdown();
            return;
        }
        super.sendLivenessVideo(type, videoPath, publicKey, resultCode);
    }

    private void saveVideo(final File file) {
        // Reads the whole video file into memory before handing it to the detector.
        final byte[] bytes = FileUtils.readBytes(file);
        faceDetector.addPackageData(bytes);
    }

    private void onSessionStarted(final ApiResponse data) {
        // A start error ends the activity with that error; otherwise the response becomes the
        // detector's current response, logging is tied to its transaction id, and the session
        // starts now or once the camera is ready.
        if (data.error != null) {
            finishWithResultChecked(new LivenessResultBuilder()
                    .setError(data.error).build());
        } else {
            faceDetector.setCurrentResponse(data);
            FaceSdk.getInstance().startLogging(data.transactionId);
            if (resumed) {
                startSession();
            } else {
                pendingStart = true;
            }
        }
    }

    private void onLivenessResult(final MediaData media,
                                  final app.detector.LivenessResult data) {
        FaceSdk.getInstance().logger.info("Liveness api callback called");
        // Cleared before the sessionActive check, so a reply that is dropped still marks liveness
        // as stopped.
        livenessRunning = false;
        if (!sessionActive) {
           return;
        }
        // The transaction id is the key into videoQueue: if an encoded file is already queued
        // under it, the file is sent now with videoMode as its result code; otherwise the id is
        // recorded under itself.
        final String videoPath = data.getResult().getTransactionId();
        final String tmpFile = videoQueue.get(videoPath);
        if (tmpFile != null) {
            sendLivenessVideo(videoEncoder, tmpFile,
                    videoPath, videoMode);
        } else {
            videoQueue.put(videoPath, videoPath);
        }
        FaceSdk.getInstance().logger.info("Ready to send video: " + videoPath);
        if (finished) {
            FaceSdk.getInstance().logger.info("Activity has already finished");
        } else if (media.name != null) {
            result = data.getResult();
            // Lifts the orientation lock before the result screen or the finish.
            if (orientationLocked) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            // The short-circuit means canRetry, and its counter increment, runs only when the
            // reply is not final.
            if (data.isFinished() || !canRetry()) {
                finishWithResultChecked(result);
            } else {
                showResults(data.getErrorCodes());
            }
        } else {
            FaceSdk.getInstance().logger.info("Base64 image is null");
        }
    }

    /**
     * Runs on a worker thread through runInBackground and builds an UNKNOWN-status result from the
     * error code, session id, transaction id and, if onNextStage stored a frame, that frame. The
     * frame is decoded at the camera image size and rotated by the sensor orientation: a 1280x960
     * frame with sensor orientation 90 becomes a 960x1280 bitmap. The result field is written here
     * and next is posted to mainHandler, so follow-up UI and finish calls run on the main thread
     * and see it.
     */
    private void prepareResult(final ErrorCode errorCode,
                               final Runnable next) {
        final LivenessResultBuilder builder = new LivenessResultBuilder();
        final String sessionId = getSessionId();
        final String videoPath = getVideoPath();
        final SdkError error = new SdkError(errorCode);
        Bitmap[] images = null;
        if (pendingFrame != null) {
            final int frameWidth = cameraFragment.getImageWidth();
            final int frameHeight = cameraFragment.getImageHeight();
            final int rotation = cameraFragment.getSensorOrientation();
            final Bitmap bmp = ImageUtils.decodeFrame(pendingFrame, frameWidth, frameHeight);
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            final Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
            images = new Bitmap[]{rotated};
        }
        result = builder.setValues(sessionId, videoPath, LivenessStatus.UNKNOWN, null, error, images).build();
        mainHandler.post(next);
    }

    private void runInBackground(final ErrorCode errorCode,
                                 final Runnable next) {
        // Each call creates its own single-thread executor; shutdown lets the one queued task
        // finish before the thread ends.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> prepareResult(errorCode, next));
        executorService.shutdown();
    }

    /**
     * The notification goes only to the SDK's pending liveness callback and is dropped when none
     * is registered; result may be null, as with START before any result exists.
     */
    protected static void notifyClient(final NotificationStatus status,
                                       final LivenessResult result) {
        FaceSdk.getInstance().logger.info("NotifyClient " + status);
        final ClientNotification notification = new ClientNotification.Builder().
                withStatus(status, result).
                build();
        final FaceSdk sdk = FaceSdk.getInstance();
        sdk.logger.info("Notify client with notification: status=" + notification.getStatus());
        if (sdk.pendingLivenessCallback != null) {
            sdk.pendingLivenessCallback.onNotification(notification);
        }
    }

    private void showResults(final int[] errorCodes) {
        if (finished) {
            FaceSdk.getInstance().logger.info("Skip show liveness results when activity has finished");
            return;
        }
        // Reports FAILED and deactivates the session so later liveness replies are ignored until
        // an image is submitted again.
        notifyClient(NotificationStatus.FAILED, result);
        sessionActive = false;
        livenessFragment.showError(errorCodes);
        // Hides the capture frames and shows the retry frame; restartSession and resetUi restore
        // the opposite visibility.
        viewBinding.bottomFrame.setVisibility(View.INVISIBLE);
        viewBinding.leftFrame.setVisibility(View.INVISIBLE);
        viewBinding.rightFrame.setVisibility(View.VISIBLE);
    }

    private void finishWithResultChecked(final LivenessResult livenessResult) {
        // A finished activity or a null result ends the call with only a log line.
        if (finished) {
            FaceSdk.getInstance().logger.info("Notify with results to already finished activity");
            return;
        }
        if (livenessResult == null) {
            FaceSdk.getInstance().logger.info("Notify with null response");
            return;
        }
        FaceSdk.getInstance().logger.info("Notify with results, liveness: " + livenessResult.getStatus() +
                ", error: " + (livenessResult.getError() == null ? "no error" :
                livenessResult.getError().getErrorCode()));
        final List<Step> stepsList = Arrays.asList(((LivenessConfiguration) configuration).getSteps());
        // A PASSED status when the configured steps lack SUCCESS_STEP shows the success state and
        // sends SUCCESS, and completeAndFinish runs after the one-second delay; every other status
        // stops the session, reports and finishes at once.
        if (livenessResult.getStatus() == LivenessStatus.PASSED && !stepsList.contains(Step.SUCCESS_STEP)) {
            livenessFragment.showSuccess();
            notifyClient(NotificationStatus.SUCCESS, livenessResult);
            // keep the success screen visible for a second before closing
            new Handler().postDelayed(() -> completeAndFinish(livenessResult), 1000L);
        } else {
            stopFaceSession();
            FaceSdk.getInstance().notifyCompletion(livenessResult);
            finish();
        }
    }

    private void completeAndFinish(final LivenessResult livenessResult) {
        // Same stop, report and finish sequence as the immediate branch of
        // finishWithResultChecked, run after the success delay.
        stopFaceSession();
        FaceSdk.getInstance().notifyCompletion(livenessResult);
        finish();
    }

    private boolean canRetry() {
        // Counts one attempt on every call and allows a retry when the limit is zero or less, or
        // when the count is still within it. With videoMode starting at 0 and a limit of 2, the
        // first two calls return true and the third returns false.
        videoMode++;
        final int retryLimit = ((LivenessConfiguration) configuration).getRetryLimit();
        boolean can = retryLimit <= 0 || videoMode <= retryLimit;
        FaceSdk.getInstance().logger.info("Do user has ability to retry: " + can);
        return can;
    }

    private void setupButtons() {
        final LivenessConfiguration captureConfig = (LivenessConfiguration) configuration;
        final Step[] steps = captureConfig.getSteps();
        final List<Step> stepsList = Arrays.asList(steps);
        final SharedPreferences preferences = getSharedPreferences("FaceSDK", MODE_PRIVATE);
        // The stored flag is set to true the first time this runs and is not read again here.
        final boolean buttonState = preferences.getBoolean("go_button_state", false);
        if (!buttonState) {
            preferences.edit().putBoolean("go_button_state", true).apply();
        }
        final Observer<ColorScheme> observer = this::applyOnboardingTheme;
        // Observed with this activity as lifecycle owner, so the onboarding theme is re-applied
        // whenever the settings' color scheme changes; both the close and the start handler remove
        // the observer.
        FaceSdk.getInstance().getSettings().getStateLiveData().observe(this, observer);
        viewBinding.overlayBinding.getRoot().setVisibility(View.VISIBLE);
        // A click listener on the overlay root consumes taps so they do not reach the capture
        // views underneath.
        viewBinding.overlayBinding.getRoot().setOnClickListener(v -> onNoOpClick(v));
        viewBinding.overlayBinding.closeButton.setOnClickListener(v -> onCloseClicked(observer, v));
        viewBinding.overlayBinding.actionButton.setOnClickListener(v -> onStartClicked(observer, v));

        // When ONBOARDING_STEP is among the steps, the start handler runs immediately without
        // waiting for a tap.
        if (stepsList.contains(Step.ONBOARDING_STEP)) {
            viewBinding.overlayBinding.actionButton.performClick();
        }
    }

    private void applyOnboardingTheme(final ColorScheme scheme) {
        // Applies the scheme to each overlay view; label, hint and caption share one label key and
        // one text color.
        viewBinding.overlayBinding.getRoot().setBackgroundColor(
                scheme.getColor(ColorKey.ONBOARDING_SCREEN_BACKGROUND, getResources()));
        scheme.applyIconButton(viewBinding.overlayBinding.closeButton, getResources(),
                ThemeIconKey.ONBOARDING_SCREEN_CLOSE_BUTTON);
        scheme.applyBackground(viewBinding.overlayBinding.actionButton, getResources(),
                ColorKey.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND);
        viewBinding.overlayBinding.actionButton.setTextColor(
                scheme.getColor(ColorKey.ONBOARDING_SCREEN_START_BUTTON_TITLE, getResources()));
        scheme.applyTextLabel(ThemeLabelKey.ONBOARDING_SCREEN_START_BUTTON, this,
                viewBinding.overlayBinding.actionButton);
        scheme.applyTextLabel(ThemeLabelKey.ONBOARDING_SCREEN_TITLE_LABEL, this,
                viewBinding.overlayBinding.title);
        scheme.applyTextLabel(ThemeLabelKey.ONBOARDING_SCREEN_SUBTITLE_LABEL, this,
                viewBinding.overlayBinding.subtitle);
        final ThemeLabelKey messageKey = ThemeLabelKey.ONBOARDING_SCREEN_MESSAGE_LABELS;
        scheme.applyTextLabel(messageKey, this, viewBinding.overlayBinding.label);
        scheme.applyTextLabel(messageKey, this, viewBinding.overlayBinding.hint);
        scheme.applyTextLabel(messageKey, this, viewBinding.overlayBinding.caption);
        viewBinding.overlayBinding.title.setTextColor(
                scheme.getColor(ColorKey.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, getResources()));
        final int subtitleColor = scheme.getColor(ColorKey.ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT,
                getResources());
        viewBinding.overlayBinding.subtitle.setTextColor(subtitleColor);
        final int messageColor = scheme.getColor(ColorKey.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT,
                getResources());
        viewBinding.overlayBinding.label.setTextColor(messageColor);
        viewBinding.overlayBinding.hint.setTextColor(messageColor);
        viewBinding.overlayBinding.caption.setTextColor(messageColor);
        scheme.applyIconButton(viewBinding.overlayBinding.icon, getResources(),
                ThemeIconKey.ONBOARDING_SCREEN_ILLUMINATION);
        scheme.applyIconButton(viewBinding.overlayBinding.image, getResources(),
                ThemeIconKey.ONBOARDING_SCREEN_ACCESSORIES);
        scheme.applyIconButton(viewBinding.overlayBinding.photo, getResources(),
                ThemeIconKey.ONBOARDING_SCREEN_CAMERA_LEVEL);
    }

    private static void onNoOpClick(final View v) {
        // not needed
    }

    private void onCloseClicked(final Observer<ColorScheme> observer,
                                final View view) {
        // Removes the theme observer before the close path runs.
        FaceSdk.getInstance().getSettings().getStateLiveData().removeObserver(observer);
        onCloseRequested();
    }

    private void onStartClicked(final Observer<ColorScheme> observer,
                                final View view) {
        // Sends START, hides the overlay and drops the theme observer. A restored start model with
        // a transaction id is reused without a new request; otherwise a new session is requested
        // and its response arrives in onSessionStarted.
        notifyClient(NotificationStatus.START, result);
        viewBinding.overlayBinding.getRoot().setVisibility(View.INVISIBLE);
        FaceSdk.getInstance().getSettings().getStateLiveData().removeObserver(observer);
        if (startModel != null && startModel.transactionId != null) {
            faceDetector.setCurrentResponse(startModel);
            if (resumed) {
                startSession();
            } else {
                pendingStart = true;
            }
        } else {
            startLivenessSession();
        }
    }

    private void onBackCancel() {
        FaceSdk.getInstance().logger.info("Cancel process by back button");
        sessionActive = false;
        livenessRunning = false;
        // Reports an existing result directly; otherwise a CANCELLED fallback is built off the
        // main thread and reported through notifyCancelFromBack. Nothing here finishes the
        // activity; super.onBackPressed handles that.
        if (result != null) {
            FaceSdk.getInstance().notifyCompletion(result);
        } else {
            runInBackground(ErrorCode.CANCELLED, this::notifyCancelFromBack);
        }
    }

    private void notifyCancelFromBack() {
        // Runs on the main thread after prepareResult has filled result.
        FaceSdk.getInstance().notifyCompletion(result);
    }

    private void cancelProcess() {
        FaceSdk.getInstance().logger.info("Cancel process");
        sessionActive = false;
        livenessRunning = false;
        // An existing result finishes the activity directly; otherwise a CANCELLED fallback is
        // built first and notifyCancel finishes with it. abortProcess runs in both cases, before
        // the posted finish.
        if (result != null) {
            finishWithResultChecked(result);
        } else {
            runInBackground(ErrorCode.CANCELLED, this::notifyCancel);
        }
        faceDetector.abortProcess();
    }

    private void notifyCancel() {
        finishWithResultChecked(result);
    }

    @Override
    protected final void showError(final CameraError error) {
        // CAMERA_NOT_AVAILABLE keeps its own code; every other value, null included, is reported
        // as CAMERA_NO_PERMISSION.
        ErrorCode code = ErrorCode.CAMERA_NO_PERMISSION;
        if (error == CameraError.CAMERA_NOT_AVAILABLE) {
            code = ErrorCode.CAMERA_NOT_AVAILABLE;
        }
        result = new LivenessResultBuilder().
                setError(new SdkError(code)).
                build();
        stopFaceSession();
        FaceSdk.getInstance().notifyCompletion(result);
        finish();
    }

    @Override
    public final void onSwitchCamera() {
        super.onSwitchCamera();

        viewBinding.faceAreaView.resetViews();
        uiFragment.clearMessage();
        uiFragment.setMessage(FaceSdk.getInstance().getLocalizedString(getApplicationContext(),
                captureSession, StringIds.RESTART_MESSAGE));
        // Aborts detection, marks state 3, releases resources and drops the current response so a
        // fresh session must be requested; resetUi runs 300 ms later to request it.
        faceDetector.abortProcess();
        state = 3;
        releaseResources();
        faceDetector.setCurrentResponse(null);
        mainHandler.postDelayed(this::resetUi, 300);
    }

    private void resetUi() {
        // Returns to state 0, requests a new session and restores the capture frames.
        state = 0;
        startLivenessSession();
        viewBinding.bottomFrame.setVisibility(View.VISIBLE);
        viewBinding.leftFrame.setVisibility(View.VISIBLE);
        viewBinding.rightFrame.setVisibility(View.INVISIBLE);
        if (viewBinding != null) {
            viewBinding.faceAreaView.invalidate();
        }
    }

    @Override
    protected final void recreateActivity() {
        // With upload enabled the detector is aborted, otherwise detection is only reset;
        // stopOnPause then reports an inactive result only when liveness was running.
        if (uploadEnabled) {
            FaceSdk.getInstance().logger.info("Abort face detector module");
            faceDetector.abortProcess();
        } else {
            resetDetection();
        }
        state = 3;
        stopOnPause();
        releaseResources();
    }

    @Override
    protected final DetectorListener createDetectorCallback() {
        // The activity itself receives the detector's callbacks.
        return this;
    }

    private void startSession() {
        // Clears the previous attempt's result and frame, and prepares the encoder with recording
        // on only for synchronous upload, before the base class starts the session.
        setUpDefaults();
        prepareEncoder(isRecordingEnabled());
        final boolean success = super.startNewSession();
        if (success) {
            frameIgnored = false;
            livenessRunning = true;
            uiFragment.setMessage(FaceSdk.getInstance().getLocalizedString(getApplicationContext(),
                    captureSession, StringIds.START_MESSAGE));
        } else {
            // A failed start ends the activity with SESSION_START_FAILED.
            final LivenessResult results = new LivenessResultBuilder().
                    setError(new SdkError(ErrorCode.SESSION_START_FAILED)).build();
            stopFaceSession();
            FaceSdk.getInstance().notifyCompletion(results);
            finish();
        }
    }

    private void showResultByTimeout() {
        // Runs on the main thread after prepareResult stored the PROCESSING_TIMEOUT result; it
        // shows the retry screen while attempts remain, otherwise it finishes with that result.
        if (canRetry()) {
            FaceSdk.getInstance().logger.info("Show result by timeout");
            showResults(new int[]{StringIds.RESULT_TITLE, StringIds.RESULT_SUBTITLE});
        } else {
            finishWithResultChecked(result);
        }
    }

    private void startLivenessSession() {
        notifyClient(NotificationStatus.PREPARING, result);
        // Clearing the response first makes getVideoPath return null and getSessionId fall back to
        // the custom id alone until onSessionStarted stores a new response.
        faceDetector.setCurrentResponse(null);
        final SessionRequest params = new SessionRequest(getSessionId(),
                DeviceUtils.getAppId(getApplicationContext()),
                DeviceUtils.getPackageName(getApplicationContext()),
                (LivenessConfiguration) configuration);
        livenessSession.startSession(getApplicationContext(), params);
    }

    private void resumeCapture() {
        // Ends the one-second frame pause that onNextStage starts.
        frameIgnored = false;
        faceDetector.resume();
    }

    private void onPauseResult() {
        // Reached from onPause after the APPLICATION_INACTIVE result is built; it retries or
        // finishes like the timeout path.
        if (canRetry()) {
            FaceSdk.getInstance().logger.info("Show result by application inactive");
            showResults(new int[]{StringIds.RESULT_TITLE, StringIds.RESULT_SUBTITLE});
        } else {
            finishWithResultChecked(result);
        }
    }

    private void setUpDefaults() {
        FaceSdk.getInstance().logger.info("Set up default values");
        final LivenessConfiguration captureConfig = (LivenessConfiguration) configuration;
        // Upload counts as enabled for any mode except NOT_UPLOAD.
        uploadEnabled = captureConfig.getUploadMode() != UploadMode.NOT_UPLOAD;
        faceDetector.reset();
        result = null;
        pendingFrame = null;
    }

    private void stopOnPause() {
        // Does nothing unless liveness is running; otherwise it clears the overlay and animation
        // and reports APPLICATION_INACTIVE through onInactiveResult.
        if (!livenessRunning) {
            return;
        }
        FaceSdk.getInstance().logger.info("Stop liveness by pause in background");
        viewBinding.faceAreaView.stopHoldStill();
        viewBinding.faceAreaView.clearOverlay();
        viewBinding.animationView.stopAnimation();
        runInBackground(ErrorCode.APPLICATION_INACTIVE, this::onInactiveResult);

    }

    private void onInactiveResult() {
        // Reached from stopOnPause; it retries or finishes like onPauseResult.
        if (canRetry()) {
            FaceSdk.getInstance().logger.info("Show result by application inactive");
            showResults(new int[]{StringIds.RESULT_TITLE, StringIds.RESULT_SUBTITLE});
        } else {
            finishWithResultChecked(result);
        }
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Each event updates only its own sensor's array, and the orientation is recomputed from
        // both latest arrays; until both sensors have reported, one array is still all zeros.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0,
                    accelerometerValues.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerValues, 0,
                    magnetometerValues.length);
        }
        final float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues,
                magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
    }

    @Override
    protected final boolean isPortraitLocked() {
        return true;
    }

    @Override
    protected final boolean isRecordingEnabled() {
        // Video is recorded only in synchronous upload mode.
        return ((LivenessConfiguration) configuration).getUploadMode() ==
                UploadMode.SYNCHRONOUS_UPLOAD;
    }

    @Override
    protected final Float getSharpnessThreshold() {
        return null;
    }

    @Override
    protected final String getVideoPath() {
        // The current response's transaction id serves as the video path; it is null before a
        // start response arrives or after startLivenessSession clears it.
        return faceDetector.getCurrentResponse() != null ?
                faceDetector.getCurrentResponse().transactionId : null;
    }

    public final void setTargetSector(final int nextSector) {
        // Starts the animation, moves the target sector, clears lastMessage, sends SECTOR_CHANGED
        // and vibrates.
        viewBinding.animationView.startAnimation();
        FaceSdk.getInstance().logger.info("Target sectore changed from " + turnSector + " to " +
                nextSector);
        turnSector = nextSector;
        viewBinding.faceAreaView.setTargetSector(nextSector);
        lastMessage = null;
        notifyClient(NotificationStatus.SECTOR_CHANGED, result);
        vibrateShort();
    }

    @Override
    protected final boolean isLivenessEnabled() {
        return ((LivenessConfiguration) configuration).isLivenessEnabled();
    }

    @Override
    protected final void showHint(final NotificationStatus status) {
        // Hints reach the client only as notifications carrying the current result.
        notifyClient(status, result);
    }

    public final void onNextStage(final byte[] frame,
                            final int currentSector) {
        // Stores the frame for any fallback result, moves the overlay to the near stage, disables
        // camera switching, and ignores frames for one second until resumeCapture resumes the
        // detector.
        vibrateShort();
        FaceSdk.getInstance().logger.info("Processing state changed");
        viewBinding.faceAreaView.setFaceHoldStill(false);
        turnSector = currentSector;
        viewBinding.faceAreaView.setTargetSector(currentSector);
        FaceSdk.getInstance().logger.info("Moved to new stage");
        notifyClient(NotificationStatus.NEXT_STAGE, result);
        pendingFrame = frame;
        viewBinding.faceAreaView.setStage(ProcessingStage.eFL_ProcessingStage_Near);
        uiFragment.clearMessage();
        uiFragment.setSwitchEnabled(false);
        frameIgnored = true;
        mainHandler.postDelayed(this::resumeCapture, 1000);
    }

    public final void restartSession() {
        // Sends RETRY, returns to state 0, re-enables the camera switch that onNextStage turned
        // off, requests a new session and restores the capture frames.
        notifyClient(NotificationStatus.RETRY, result);
        FaceSdk.getInstance().logger.info("Restart liveness session");
        state = 0;
        uiFragment.setSwitchEnabled(true);
        viewBinding.faceAreaView.resetViews();
        uiFragment.clearMessage();
        uiFragment.setMessage(FaceSdk.getInstance().getLocalizedString(getApplicationContext(),
                captureSession, StringIds.RESTART_MESSAGE));
        startLivenessSession();
        viewBinding.bottomFrame.setVisibility(View.VISIBLE);
        viewBinding.leftFrame.setVisibility(View.VISIBLE);
        viewBinding.rightFrame.setVisibility(View.INVISIBLE);
        if (viewBinding != null) {
            viewBinding.faceAreaView.invalidate();
        }
    }

    @Override
    public final void onFinished() {
        super.onFinished();
        FaceSdk.getInstance().logger.info("face detection finished");
        uiFragment.clearMessage();
        // Sends PROCESSING and shows loading; finalizing waits only when synchronous upload is
        // still uploading or processing video.
        notifyClient(NotificationStatus.PROCESSING, result);
        livenessFragment.showLoading();
        final ApiResponse model = faceDetector.getCurrentResponse();
        if (((LivenessConfiguration) configuration).getUploadMode() != UploadMode.SYNCHRONOUS_UPLOAD ||
                (!faceDetector.isUploadRunning() && !faceDetector.isProcessingVideo())) {
            faceDetector.finalizeWithLivenessModel(model);
        }
    }

    public final void abortOperation(final ApiResponse model) {
        // Stops the overlay and animation, then finalizes with the given response under the same
        // upload condition as onFinished.
        FaceSdk.getInstance().logger.info("Abort operation called");
        viewBinding.faceAreaView.stopHoldStill();
        viewBinding.faceAreaView.clearOverlay();
        viewBinding.animationView.stopAnimation();
        if (((LivenessConfiguration) configuration).getUploadMode() != UploadMode.SYNCHRONOUS_UPLOAD ||
                (!faceDetector.isUploadRunning() && !faceDetector.isProcessingVideo())) {
            faceDetector.finalizeWithLivenessModel(model);
        }
    }

    @Override
    public final void onDetected() {
        FaceSdk.getInstance().logger.info("timeout from Core");
        // Marks state 2; while liveness runs it builds a PROCESSING_TIMEOUT result for
        // showResultByTimeout, and abortOperation runs in either case.
        state = 2;
        super.onDetected();
        if (livenessRunning) {
            FaceSdk.getInstance().logger.info("Stop liveness");
            viewBinding.faceAreaView.stopHoldStill();
            viewBinding.faceAreaView.clearOverlay();
            viewBinding.animationView.stopAnimation();
            runInBackground(ErrorCode.PROCESSING_TIMEOUT, this::showResultByTimeout);
        }
        abortOperation(faceDetector.getCurrentResponse());
    }

    public final void onFaceDetectionComplete(final MediaData media,
                                              final ApiResponse model) {
        // A null response means no session has started, so nothing is submitted.
        if (model == null) {
            FaceSdk.getInstance().logger.info("Skip completion, liveness session is not started");
        } else {
            FaceSdk.getInstance().logger.info("face detection complete, public key: " + media.mimeType);
            // Activates the session and routes this submission's reply to onLivenessResult with
            // this media, then tags the media with the response's transaction id and tag before
            // submitting it.
            sessionActive = true;
            livenessSession.setTrackerRef(FaceSdk.getInstance().listenerRef);
            livenessSession.setDetectorRef(new WeakReference<>((EventHandler) response
                    -> onLivenessResult(media, response)));
            media.path = model.transactionId;
            media.format = model.tag;
            livenessSession.submitImage(getApplicationContext(), media);
        }
    }

    @Override
    public final void onFailed() {
        // A frame processing failure ends the activity with PROCESSING_FRAME_FAILED.
        finishWithResultChecked(new LivenessResultBuilder().
                setError(new SdkError(ErrorCode.PROCESSING_FRAME_FAILED)).build()
        );
    }

    @Override
    protected final boolean startNewSession() {
        throw null;
    }

    @Override
    protected final void stopFaceSession() {
        super.stopFaceSession();
        // The fragment is null when onCreate returned early, hence the check.
        if (livenessFragment != null) {
            livenessFragment.onReset();
        }
    }

    @Override
    protected final String getSessionId() {
        final LivenessConfiguration captureConfig = (LivenessConfiguration) configuration;
        // A custom session id from the configuration wins; otherwise the current response's tag is
        // used, and the result is null when neither exists.
        String sessionId = captureConfig.getCustomSessionId();
        final ApiResponse model = faceDetector.getCurrentResponse();
        if (sessionId == null) {
            sessionId = model == null ? null : model.tag;
        }
        return sessionId;
    }

    @Override
    protected final int getDetectorType() {
        final LivenessConfiguration captureConfig = (LivenessConfiguration) configuration;
        // PASSIVE maps to detector type 3 and every other liveness type to 1.
        return captureConfig.getLivenessType() == LivenessType.PASSIVE ? 3 : 1;
    }

    @Override
    protected final String getDeviceOrientationJson() {
        if (orientationAngles == null) {
            return null;
        }
        String result = null;
        final JSONObject orientation = new JSONObject();
        try {
            // Converts the radian angles to degrees and flips the sign of pitch: a pitch of
            // -0.5236 rad is reported as about 30.0. A JSONException is logged and null is
            // returned.
            orientation.put("yaw", Math.toDegrees(orientationAngles[0]));
            orientation.put("pitch", -Math.toDegrees(orientationAngles[1]));
            orientation.put("roll", Math.toDegrees(orientationAngles[2]));
            result = orientation.toString();
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }
        return result;
    }

    @Override
    protected final Float getExposureLimit() {
        return null;
    }

    @Override
    protected final Integer getThresholdMax() {
        return null;
    }

    @Override
    protected final Float getThresholdMin() {
        return null;
    }

    @Override
    protected final Integer getFrameMinSize() {
        return null;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // The early return below leaves livenessSession, sensorManager and the result fragment
        // unset when the permission or camera extras are false; both extras default to true.
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String serviceUrl = FaceSdk.getInstance().serviceUrl;
        if (intent != null) {
            // A "serviceUrl" extra replaces the SDK-wide URL. Without either, the fixed default
            // below applies.
            if (intent.hasExtra("serviceUrl")) serviceUrl = intent.getStringExtra("serviceUrl");
            final boolean permission = intent.getBooleanExtra(
                    "PermissionGranted",
                    true);
            final boolean isAvailable = intent.getBooleanExtra(
                    "AnyCameraAvailable",
                    true);
            if (!permission || !isAvailable) {
                return;
            }
        }
        if (serviceUrl == null) {
            serviceUrl = "https://faceapi.example";
        }
        // A start response saved before recreation is parsed back so onStartClicked can reuse it.
        if (savedInstanceState != null) {
            final String liveness = savedInstanceState.getString(
                    "liveness_Start_Model");
            if (liveness != null && !liveness.isEmpty()) {
                startModel = ApiResponse.parse(liveness);
            }
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        livenessSession = FaceSessionFactory.createSession(serviceUrl,
                FaceSdk.getInstance().listenerRef,
                new WeakReference<>((ResultCallback) this::onSessionStarted));
        cameraFragment.setPreviewSize(1280, 960);
        DeviceUtils.init(getApplicationContext());
        setupButtons();
        final LivenessConfiguration captureConfig = (LivenessConfiguration) configuration;
        // The configured fragment class is built through its public no-argument constructor; any
        // reflection failure is logged and ResultScreenFragment is used instead.
        if (captureConfig.getFragmentClass() != null) {
            try {
                final Constructor<?> ctor =
                        captureConfig.getFragmentClass().getConstructor();
                livenessFragment = (BaseResultFragment) ctor.newInstance();
            } catch (NoSuchMethodException | IllegalAccessException |
                    InstantiationException | InvocationTargetException ex) {
                FaceSdk.getInstance().logger.error(ex);
            }
        }
        if (livenessFragment == null) {
            livenessFragment = new ResultScreenFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FragmentIds.LIVENESS_CONTAINER, livenessFragment)
                .commit();
        viewBinding.faceAreaView.enableTint();
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Clears resumed and removes the sensor listeners in every case; the rest runs only while
        // liveness is running.
        resumed = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (!livenessRunning) {
            return;
        }
        FaceSdk.getInstance().logger.info("Called onPause activity");
        // Marks state 3, aborts the detector, stops the overlay and animation and builds an
        // APPLICATION_INACTIVE result for onPauseResult; resources are released only on this path.
        state = 3;
        if (livenessRunning) {
            FaceSdk.getInstance().logger.info("Abort face detector module, pause activity");
            faceDetector.abortProcess();
            livenessRunning = false;
            FaceSdk.getInstance().logger.info("Stop liveness by pause in background");
            viewBinding.faceAreaView.stopHoldStill();
            viewBinding.faceAreaView.clearOverlay();
            viewBinding.animationView.stopAnimation();
            runInBackground(ErrorCode.APPLICATION_INACTIVE, this::onPauseResult);
        }
        releaseResources();
    }

}
