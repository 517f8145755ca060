/*
 * Drives a face-capture screen: it sets up the camera and UI fragments, sends camera preview
 * frames with camera-state JSON to a face detector, and turns each detector message into hint
 * text, oval animation and a focus point. When a session ends, it delivers a result to the SDK's
 * pending callback. Subclasses supply thresholds, the detector type, the video path, the session
 * id and similar values through abstract methods. onCreate must run first, since it creates
 * viewBinding, videoQueue, the fragments, the detector and the liveness uploader that the other
 * methods use; startNewSession then sizes the oval areas and may start video recording. The
 * frameIgnored flag gates input: resetDetection sets it, and while it is set onPreviewFrame hands
 * nothing to the detector.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import res.Dimens;
import res.FragmentIds;
import res.IntegerIds;
import res.StringIds;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import callback.CaptureCallback;
import callback.ConfigCallback;

import listener.ProgressListener;
import listener.Tracker;

import camera.BaseActivity;
import camera.CameraFragment;
import camera.FaceCaptureListener;

import com.ralnevio.common.customization.CustomizationUtils;
import com.ralnevio.facesdk.view.FaceAreaView;

import styling.ColorScheme;
import configuration.BaseConfiguration;

import app.detector.Batch;
import app.detector.DetectorListener;
import app.detector.FaceDetector;
import app.detector.FaceMessage;
import app.detector.FaceViewBinding;
import app.detector.LivenessBuilder;
import app.detector.LivenessService;
import app.detector.PointPair;
import app.detector.ProcessingStage;
import app.detector.SessionSettings;

import enums.CaptureErrorCode;

import exception.CaptureError;

import hardware.CameraFacing;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import listeners.CameraChangeListener;

import model.CameraError;
import model.NotificationStatus;
import model.Orientation;

import org.json.JSONException;
import org.json.JSONObject;


import response.CaptureResult;
import response.ResultBuilder;

import app.liveness.CameraUiFragment;

import utils.DeviceInfo;
import utils.ImageUtils;

import video.VideoEncoder;

public abstract class BaseFaceActivity extends BaseActivity implements FaceCaptureListener, CameraUiFragment.CameraUiListener, DetectorListener {
    /**
     * Maps a video path key to the encoder's output name when an upload is held back; only
     * queueOrSendVideo writes to it.
     */
    protected HashMap<String, String> videoQueue;
    CameraUiFragment uiFragment;
    protected BaseConfiguration configuration;
    protected int cameraCount;
    /**
     * -1 means no camera has been chosen yet; onCreate replaces it with the configured id or the
     * first front camera, and onSwitchCamera cycles it.
     */
    protected int cameraId = -1;
    /**
     * Window brightness captured in onResume and written back to the window in onPause.
     */
    protected float screenBrightness;
    /**
     * Previous detector message; most hints and the PROGRESS step fire only when a new message
     * differs from it. startNewSession resets it to null, so the first message of a session always
     * counts as a change.
     */
    protected FaceMessage lastMessage;
    /**
     * Sector index shown for ordinal 7 messages in place of the sector the detector reports.
     */
    protected int turnSector;
    protected FaceViewBinding viewBinding;
    protected int videoMode = 1;
    protected FaceDetector faceDetector;
    protected boolean lightOn;
    protected boolean finished;
    /**
     * Starts true, so onPreviewFrame hands no frame to the detector until it is cleared;
     * resetDetection and onSwitchCamera set it again.
     */
    protected boolean frameIgnored = true;
    private Vibrator vibrator;
    /**
     * Counts ignored frames so that only the first five of a run are logged; it is reset to zero
     * when a frame is accepted.
     */
    protected int frameCounter = 0;
    /**
     * Bound to the main looper; onDestroy drops everything still queued on it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Vibrates for the duration in the integer resource, and only when a vibrator service exists
     * and the configuration enables vibration.
     */
    protected final void vibrateShort() {
        if (vibrator != null && configuration.isVibrationEnabled()) {
            vibrator.vibrate(getResources().getInteger(IntegerIds.vibrateDuration));
        }
    }

    /**
     * Set in onCreate when the orientation list names both portrait and landscape, or neither;
     * onFinished then locks the current orientation.
     */
    protected boolean orientationLocked = false;
    /**
     * Display rotation in degrees from the last check; onPreviewFrame compares it with the current
     * rotation to detect 180-degree flips.
     */
    private int lastRotation;

    @Override
    public void onCameraReady(boolean cameraStarted) {
        // On failure the client gets a no-permission capture error and the activity finishes
        // before the detector is reset and the failure text is shown; the method returns without
        // touching light or button visibility.
        if (!cameraStarted) {
            notifyClientAndFinish(new ResultBuilder().setException(new CaptureError(CaptureErrorCode.CAMERA_NO_PERMISSION)).build());
            FaceSdk.getInstance().logger.warn("Cannot successfully open camera");
            faceDetector.resetDetector();
            uiFragment.setMessage(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.cameraOpenFailed));
            return;
        }
        // The field and the DeviceInfo text both take the fragment's actual id, which may differ
        // from the id requested in onCreate.
        cameraId = cameraFragment.getCameraId();
        DeviceInfo.cameraIdText = String.valueOf(cameraFragment.getCameraId());

        // Light button rules: a back camera without torch support hides it completely. A front
        // camera turns the UI light on and shows the button only when the screen is not
        // portrait-locked and the configuration allows it. Any other case, such as a back camera
        // with a torch, follows the configuration.
        if (cameraFragment.getCameraFacing() == CameraFacing.BACK && !cameraFragment.supportsTorch()) {
            uiFragment.setLightVisibility(View.GONE);
        } else if (cameraFragment.getCameraFacing() == CameraFacing.FRONT) {
            uiFragment.setLightOn(true);
            if (isPortraitLocked()) {
                uiFragment.setLightVisibility(View.INVISIBLE);
            } else {
                uiFragment.setLightVisibility(configuration.isLightVisible() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            uiFragment.setLightVisibility(configuration.isLightVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        uiFragment.setCloseVisibility(configuration.isCloseVisible() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setSwitchVisibility(configuration.isSwitchVisible() ? View.VISIBLE : View.INVISIBLE);

        // Theme updates are observed only after the camera is ready; the observation is bound to
        // this activity's lifecycle and is removed again in stopFaceSession.
        FaceSdk.getInstance().getSettings().getStateLiveData().observe(this, themeObserver);
    }

    @Override
    public void onCloseRequested() {
        FaceSdk.getInstance().logger.info("Called click on close button in parent activity");
        resultCode = 1;
        if (faceDetector != null) faceDetector.resetDetector();
        endSession();
    }

    /**
     * True while the face-fit oval animation runs; onProcessingMessage then skips all hint and
     * oval work and only updates progress and sector.
     */
    boolean ovalBusy;

    abstract protected void showError(CameraError error);

    /**
     * Stores whatever animateFaceFit returns as the busy flag; finishAnimation is the static hook
     * that clears it.
     */
    private void animateOval(RectF rect, FaceMessage message) {
        ovalBusy = viewBinding.faceAreaView.animateFaceFit(rect, message, new AnimationEndListener(this));
    }

    /**
     * Static entry point that clears ovalBusy, so the next detector message is processed in full
     * again.
     */
    static void finishAnimation(BaseFaceActivity activity) {
        activity.ovalBusy = false;
    }

    protected abstract void showHint(NotificationStatus hint);

    /**
     * Passed to the customization helper as the click handler for buttons in the custom header and
     * footer.
     */
    private final View.OnClickListener buttonListener = new ButtonClickListener(this);

    /**
     * Static bridge that lets the customization observer reach the private applyConfiguration.
     */
    public static void forwardConfiguration(BaseFaceActivity activity, JSONObject config) {
        activity.applyConfiguration(config);
    }

    /**
     * A non-null JSON object builds the custom header and footer through CustomizationUtils; a
     * null value removes every view from both layouts instead.
     */
    private void applyConfiguration(JSONObject config) {
        if (config != null) {
            FaceViewBinding views = viewBinding;
            CustomizationUtils.applyCustomization(views.headerLayout, views.footerLayout, config, buttonListener);
        } else {
            viewBinding.headerLayout.removeAllViews();
            viewBinding.footerLayout.removeAllViews();
        }
    }

    /**
     * Encoder callback target: the event string is passed on as the output file name, and the
     * upload is never forced.
     */
    private void onVideoEncoded(VideoEncoder encoder, int video_output_mode, String video_path, int frameCount, String event) {
        queueOrSendVideo(encoder, event, video_output_mode, video_path, false);
    }

    @Override
    public void onDetected() {
        resetDetection();
        endSession();
    }

    /**
     * Chooses between holding a finished video and sending it. It queues only when recording is
     * disabled, override is false and the value already stored for this path is not equal to the
     * path itself; otherwise it uploads at once. Example: with recording disabled, an empty queue
     * and override false, the lookup returns null, so the file name is stored under its path and
     * nothing is sent.
     */
    protected void queueOrSendVideo(VideoEncoder encoder, String outputFile, int video_output_mode, String video_path, boolean override) {
        FaceSdk.getInstance().logger.info("Encoding finished, output file: " + outputFile);
        String key = video_path;
        String lastVideo = (String) videoQueue.get(key);

        if (!isRecordingEnabled() && ((lastVideo == null || !lastVideo.equals(key)) && !override)) {
            FaceSdk.getInstance().logger.info("Put video to queue");
            videoQueue.put(key, outputFile);
        } else {
            sendLivenessVideo(encoder, outputFile, key, video_output_mode);
        }
    }

    private LivenessService videoUploader;

    /**
     * Returns silently when the output file does not exist; otherwise the uploader gets the file,
     * the encoder's flag and v2 setting, the path, the subclass session id and the output mode.
     */
    protected void sendLivenessVideo(VideoEncoder videoEncoder, String outputFileName, String video_path, int video_output_mode) {
        FaceSdk.getInstance().logger.info("Send liveness video");
        File videoFile = new File(outputFileName);
        if (!videoFile.exists()) {
            return;
        }
        String sessionId = getSessionId();

        videoUploader.uploadLivenessVideo(videoFile, videoEncoder.getFlag(), videoEncoder.isV2(), video_path, sessionId, video_output_mode);
    }

    /**
     * Runs for each detector update. While ovalBusy is set, it only forwards progress and sector
     * to the face view. Otherwise it updates hints, animations, focus and the message text, then
     * records the message as lastMessage.
     */
    public final void onProcessingMessage(FaceMessage message, float progress, int sector, RectF rect, ProcessingStage stage) {
        if (!ovalBusy) {
            // On a change, leaving the low-brightness state hides the hint view and leaving the
            // occlusion state hides the progress view, undoing what the second switch showed for
            // those messages.
            if (lastMessage != message) {
                if (lastMessage == FaceMessage.eFL_Message_lowBrightness) {
                    viewBinding.faceAreaView.hideHintView();
                } else if (lastMessage == FaceMessage.eFL_Message_RemoveOcclusion) {
                    viewBinding.faceAreaView.hideProgressView();
                }
            }

            // Leaving any guided state (fit, arrow, move away, move closer, low brightness,
            // occlusion) raises the PROGRESS hint before the new message's own hint.
            if (lastMessage != message) {
                boolean animateOval = lastMessage == FaceMessage.eFL_Message_FitFaceIntoOval;
                animateOval |= lastMessage == FaceMessage.eFL_Message_FollowTheArrow;
                animateOval |= lastMessage == FaceMessage.eFL_Message_MoveAway;
                animateOval |= lastMessage == FaceMessage.eFL_Message_MoveCloser;
                animateOval |= lastMessage == FaceMessage.eFL_Message_lowBrightness;
                animateOval |= lastMessage == FaceMessage.eFL_Message_RemoveOcclusion;
                if (animateOval) showHint(NotificationStatus.PROGRESS);
            }

            // Defaults: no sector, no indicator and an empty hint, which is what ordinal 0 and any
            // ordinal above 10 end up with.
            int shownSector = 0;
            boolean indicator = false;
            String hintText = "";

            // cases follow the declaration order of FaceMessage
            switch (message.ordinal()) {
                // Only ordinal 2 turns the indicator on and uses the reported sector; ordinal 7
                // shows turnSector instead. Ordinals 3, 4 and 7 raise their hint status only when
                // the message has changed.
                case 1:
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.fitFaceMessage);
                    break;
                case 2:
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.holdStillMessage);
                    shownSector = sector;
                    indicator = true;
                    break;
                case 3: {
                    if (lastMessage != message) {
                        showHint(NotificationStatus.MOVE_CLOSER);
                    }
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.moveCloserMessage);
                    break;
                }
                case 4: {
                    if (lastMessage != message) {
                        showHint(NotificationStatus.MOVE_AWAY);
                    }
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.moveAwayMessage);
                    break;
                }
                case 5:
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.noFaceMessage);
                    break;
                case 6:
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.processingMessage);
                    break;
                case 7:
                    if (lastMessage != message) {
                        showHint(NotificationStatus.TURN_HEAD);
                    }
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.turnHeadMessage);
                    shownSector = turnSector;
                    break;
                case 8:
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.lowBrightnessMessage);
                    break;
                case 9:
                    hintText = FaceSdk.getInstance().getLocalizedString(getApplicationContext(), captureSession, StringIds.removeOcclusionMessage);
                    break;
                case 10:
                    // Ordinal 10 shows the message's numeric code in place of a localized string.
                    hintText = String.valueOf(message.getCode());
                    break;
                default:
                    break;
            }

            // The second switch drives the visuals. Ordinal 1 raises FIT_FACE on a change and
            // animates the oval only with a non-null rect in the normal stage. Ordinals 3 and 4
            // animate in the normal stage, 2 and 7 glow and show the chosen sector, and 8 and 9
            // stop the sector animation and show their indicator.
            switch (message.ordinal()) {
                case 1:
                    if (lastMessage != message) {
                        showHint(NotificationStatus.FIT_FACE);
                    }
                    if (rect != null && stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                        animateOval(rect, message);
                    }
                    break;
                case 3:
                case 4:
                    if (stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                        animateOval(rect, message);
                    }
                    break;
                case 2:
                case 7:
                    viewBinding.faceAreaView.startGlow();
                    viewBinding.animationView.showSector(shownSector, indicator);
                    break;
                case 8:
                    if (lastMessage != message) {
                        showHint(NotificationStatus.LOW_BRIGHTNESS);
                    }
                    viewBinding.animationView.stopAnimation();
                    viewBinding.faceAreaView.showTargetIndicator();
                    break;
                case 9:
                    if (lastMessage != message) {
                        showHint(NotificationStatus.REMOVE_OCCLUSION);
                    }
                    viewBinding.animationView.stopAnimation();
                    viewBinding.faceAreaView.showProgressIndicator();
                    break;
                // All other ordinals, such as 0, 5, 6 and 10, end the glow and restart the sector
                // animation; hold-still mode here is chosen by comparing against
                // eFL_Message_HoldStill directly.
                default:
                    if (message == FaceMessage.eFL_Message_HoldStill) {
                        viewBinding.faceAreaView.startHoldStill();
                    } else {
                        viewBinding.faceAreaView.stopHoldStill();
                    }
                    viewBinding.faceAreaView.stopGlow();
                    viewBinding.animationView.startAnimation();
                    break;
            }

            // Maps the detector rect into face-view coordinates; orientation 0 counts as portrait,
            // where the image width runs along the preview height. Example: an image of 1280x720,
            // a preview of 1080x1920 and a face view of 1080x2000 give scaleX = 1080/720 = 1.5,
            // scaleY = 1920/1280 = 1.5 and offsets 0 and 40. A rect centred at (360,640) sized
            // 200x300 then becomes left 390, top 775, right 690, bottom 1225.
            if (rect != null) {
                boolean portrait = orientation == 0;
                float scaleY = (float) cameraFragment.getPreviewHeight() / (portrait ? cameraFragment.getImageWidth() : cameraFragment.getImageHeight());
                float scaleX = (float) cameraFragment.getPreviewWidth() / (portrait ? cameraFragment.getImageHeight() : cameraFragment.getImageWidth());

                // Half sizes are truncated to whole pixels: a width of 201 gives a half width of
                // 100.
                Point halfFaceSize = new Point((int) rect.width() / 2, (int) rect.height() / 2);
                Point facePoint = new Point((int) rect.centerX(), (int) rect.centerY());

                // map the face rect from image coordinates to the centered preview inside the face view
                View faceView = viewBinding.faceAreaView;
                int previewWidth = cameraFragment.getPreviewWidth();
                int previewHeight = cameraFragment.getPreviewHeight();
                // Without a face view the rect collapses to zero size, so the check below skips
                // mirroring and focusing.
                if (faceView == null) {
                    rect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
                } else {
                    float offsetX = (faceView.getWidth() - previewWidth) / 2.0F;
                    float offsetY = (faceView.getHeight() - previewHeight) / 2.0F;
                    rect = new RectF((facePoint.x - halfFaceSize.x) * scaleX + offsetX, (facePoint.y - halfFaceSize.y) * scaleY + offsetY,
                            (facePoint.x + halfFaceSize.x) * scaleX + offsetX, (facePoint.y + halfFaceSize.y) * scaleY + offsetY);
                }

                if (rect.width() != 0 && rect.height() != 0) {
                    // Mirrored previews flip the rect across the face view's width: with width
                    // 1080, left 300 and right 600 become left 480 and right 780.
                    if (cameraFragment.isMirrored()) {
                        float left = rect.left;
                        float right = rect.right;
                        rect.left = viewBinding.faceAreaView.getWidth() - right;
                        rect.right = viewBinding.faceAreaView.getWidth() - left;
                    }

                    // The rect centre is rotated by the sensor orientation within the preview size
                    // before it becomes the camera's focus point.
                    Point p = ImageUtils.rotatePoint(new Point((int) rect.centerX(), (int) rect.centerY()), cameraFragment.getSensorOrientation(), cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
                    cameraFragment.setFocusPoint(p);
                }
            }

            // Recorded only on the non-busy path, so messages that arrive during the oval
            // animation are not compared against later.
            lastMessage = message;
            uiFragment.setMessage(hintText);
        }

        // Progress and sector reach the face view on every call, whether busy or not.
        viewBinding.faceAreaView.setProgress(progress);
        viewBinding.faceAreaView.setCurrSector(sector);
    }

    @Override
    public void onFinished() {
        // Completion sequence: vibrate, lock the orientation if it was left free, clear hints and
        // animation, stop frames through resetDetection, hide the bottom and left frames, show the
        // right frame, then end the session.
        vibrateShort();
        if (orientationLocked) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        FaceSdk.getInstance().logger.info("Face detection completed");

        viewBinding.faceAreaView.hideHintView();
        viewBinding.faceAreaView.hideProgressView();
        viewBinding.animationView.stopAnimation();
        viewBinding.faceAreaView.setFaceHoldStill(false);
        resetDetection();

        viewBinding.bottomFrame.setVisibility(View.INVISIBLE);
        viewBinding.leftFrame.setVisibility(View.INVISIBLE);
        viewBinding.rightFrame.setVisibility(View.VISIBLE);

        endSession();
    }

    protected abstract Float getExposureLimit();

    /**
     * The flag stops frames in onPreviewFrame and the detector is paused; clearing encoderReady
     * stops startNewSession from creating a new video encoder.
     */
    protected final void resetDetection() {
        frameIgnored = true;
        faceDetector.pause();
        encoderReady = false;
    }

    @Override
    public void onSwitchCamera() {
        FaceSdk.getInstance().logger.info("Click on swap button in parent activity");
        // Turns the light off, then steps to the previous camera id and wraps to the last one:
        // with 3 cameras, id 0 becomes 2. Frames are ignored while the camera changes, and the
        // SDK's camera change listener, if set, gets the new id.
        uiFragment.setLightOn(false);
        applyLightState(false);

        cameraId--;
        if (cameraId < 0) cameraId = cameraCount - 1;
        frameIgnored = true;
        cameraFragment.setCameraId(cameraId);

        FaceSdk sdk = FaceSdk.getInstance();
        sdk.logger.info("Notify client with change camera id=" + cameraId);
        CameraChangeListener listener = sdk.cameraChangeListener;
        if (listener != null) {
            listener.onCameraChanged(cameraId);
        }
    }

    protected void stopFaceSession() {
        // Removes both theme observers, the UI fragment's and this activity's; the fragment is
        // skipped when it was never created.
        if (uiFragment != null) uiFragment.unregisterThemeObserver();
        FaceSdk.getInstance().getSettings().getStateLiveData().removeObserver(themeObserver);
    }

    /**
     * Registered in onCameraReady; each emitted value is cast to ColorScheme and applied to the
     * face view.
     */
    final private Observer themeObserver = theme -> forwardColorScheme(this, (ColorScheme) theme);

    public static void forwardColorScheme(BaseFaceActivity activity, ColorScheme colorScheme) {
        activity.onDetectionResult(colorScheme);
    }

    private void onDetectionResult(ColorScheme colorScheme) {
        viewBinding.faceAreaView.applyColorScheme(colorScheme);
    }

    protected final void notifyClientAndFinish(CaptureResult result) {
        FaceSdk.getInstance().logger.info("Notify client and finish activity");
        // Theme observers are removed before the result is delivered; after delivery the SDK's
        // pending config, detecting flag and other state are cleared and the activity finishes.
        stopFaceSession();
        FaceSdk sdk = FaceSdk.getInstance();
        CaptureCallback listener = sdk.pendingCompletion;
        // The result is delivered before the SDK state is cleared. pendingCompletion is nulled
        // afterwards, so a repeated call finds no listener to deliver to.
        if (listener != null) {
            listener.onCaptureCompleted(result);
        }
        sdk.pendingCompletion = null;
        sdk.detecting = false;
        sdk.pendingConfig = null;
        sdk.clear();
        finish();
    }

    private void applyLightState(boolean value) {
        // A non-front camera with torch support uses the torch; otherwise the state is kept in
        // lightOn and shown through the UI brightness, the face view's light state and the top
        // layout, which takes the face view's overlay colour.
        if (cameraFragment.supportsTorch() && cameraFragment.getCameraFacing() != CameraFacing.FRONT) {
            cameraFragment.setTorchEnabled(value);
        } else {
            lightOn = value;
            uiFragment.setBrightness(screenBrightness);
            viewBinding.faceAreaView.setLightState(value);
            viewBinding.topLayout.setBackgroundColor(viewBinding.faceAreaView.getOverlayColor());
        }
    }

    @Override
    public final void setLightState(boolean state) {
        applyLightState(state);
    }

    @Override
    public final boolean isLightOn() {
        // True when either the screen-side flag or the camera torch is on.
        return lightOn || cameraFragment.isTorchOn();
    }

    protected abstract String getVideoPath();

    protected abstract boolean isRecordingEnabled();

    @Override
    public void onBackPressed() {
        // Asks the SDK to finish this activity, resets the detector if present, sets result code 1
        // and ends the session.
        FaceSdk.getInstance().finishActivity(this);
        if (faceDetector != null) faceDetector.resetDetector();
        resultCode = 1;
        endSession();
    }

    protected abstract boolean isPortraitLocked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FaceSdk.getInstance().logger.info("onCreate in parent activity");
        super.onCreate(savedInstanceState);
        // The vibrator may be null; vibrateShort checks for that.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            configuration = intent.getParcelableExtra("configuration");
        }
        // Orientation choice: portrait alone forces portrait (orientation 0). Landscape alone
        // picks reverse landscape (1) when the display sits at 270 degrees, else landscape (2).
        // Both or neither leave rotation free and derive the orientation from the current
        // rotation, so 90 gives 2. A missing or empty list forces portrait.
        if (configuration != null && configuration.getOrientations() != null && configuration.getOrientations().length > 0) {
            boolean landscape = Arrays.asList(configuration.getOrientations()).contains(Orientation.LANDSCAPE);
            boolean portrait = Arrays.asList(configuration.getOrientations()).contains(Orientation.PORTRAIT);
            int rotation = getDisplayRotation();
            if (portrait && !landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientation = 0;
            } else if (!portrait && landscape) {
                if (rotation == 270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    orientation = 1;
                } else {
                    orientation = 2;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                orientationLocked = true;
                FaceSdk.getInstance().logger.info("orientation " + rotation);
                if (rotation == 270) {
                    orientation = 1;
                } else if (rotation == 90) {
                    orientation = 2;
                } else {
                    orientation = 0;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            lastRotation = rotation;
        } else {
            orientation = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        viewBinding = FaceViewBinding.inflate(getLayoutInflater());
        // Created here, and queueOrSendVideo reads it, so videos can only be handled after
        // onCreate.
        videoQueue = new HashMap();

        // Force dark is disabled from Android Q on, so the system does not recolour the capture
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }

        setContentView(viewBinding.getRoot());

        if (intent != null) {
            if (configuration != null) {
                // The configuration supplies the requested camera id and can hide the footer.
                cameraId = configuration.getCameraId();
                if (!configuration.isFooterVisible()) {
                    viewBinding.bottomLayout.setVisibility(View.GONE);
                }
            }

            // Missing extras count as granted and available; either flag being false shows the
            // error and returns early, so no fragments, detector or uploader are created.
            final boolean hasPermission = intent.getBooleanExtra("PermissionGranted", true);
            if (!hasPermission) {
                showError(CameraError.CAMERA_NO_PERMISSION);
                return;
            }

            final boolean isCameraAvailable = intent.getBooleanExtra("AnyCameraAvailable", true);
            if (!isCameraAvailable) {
                showError(CameraError.CAMERA_NOT_AVAILABLE);
                return;
            }
        }

        viewBinding.faceAreaView.setBackgroundOverlayTransparent(false);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are looked up by tag first, so instances restored by the fragment manager are
        // reused instead of being added a second time.
        cameraFragment = (CameraFragment) fm.findFragmentByTag("cameraFragmentTag");
        uiFragment = (CameraUiFragment) fm.findFragmentByTag("uiTag");
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            cameraCount = cameraFragment.getCameraCount(this);
            int frontCameraId = -1;
            for (int i = 0; i < cameraCount; i++) {
                if (cameraFragment.getFacing(this, i) == CameraFacing.FRONT) {
                    frontCameraId = i;
                    break;
                }
            }
            // A configured id is kept only if it lies in 0..cameraCount-1; otherwise the first
            // front camera is used, and with no front camera the id stays -1. Example: with 2
            // cameras, a configured id of 5 and a front camera at index 1, the id becomes 1.
            boolean isCameraExists = cameraId >= 0 && cameraId < cameraCount;
            if (!isCameraExists) {
                cameraId = frontCameraId;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(bundle);
            fm.beginTransaction().add(FragmentIds.cameraContainer, cameraFragment, "cameraFragmentTag").commit();
        } else {
            cameraCount = cameraFragment.getCameraCount(this);
        }
        if (uiFragment == null) {
            // A custom UI fragment class is created through its public no-argument constructor;
            // any reflection failure is logged and the default fragment is used.
            if (configuration.getUiFragmentClass() != null) {
                try {
                    uiFragment = (CameraUiFragment) configuration.getUiFragmentClass().getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    FaceSdk.getInstance().logger.error(e);
                }
            }
            if (uiFragment == null) {
                uiFragment = new app.liveness.CameraFragment();
            }

            fm.beginTransaction().add(FragmentIds.uiContainer, uiFragment, "uiTag").commit();
        }

        getApplicationContext();
        // The detector is built from the subclass's type and from the listener the subclass
        // creates.
        int detectorType = getDetectorType();
        DetectorListener callback = createDetectorCallback();
        faceDetector = new FaceDetector(detectorType, callback);

        cameraFragment.setPreviewEnabled(true);
        // Preview requested at 1280x720; frames use RGB_888 from Android O and RGB_565 below it.
        cameraFragment.setPreviewSize(1280, 720);
        cameraFragment.setImageFormat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PixelFormat.RGB_888 : PixelFormat.RGB_565);

        // The session comes from a reference held by the SDK; when there is no reference,
        // captureSession keeps its previous value, and that value is used for every localized
        // string below.
        Reference sessionRef = FaceSdk.getInstance().getCaptureSession();
        if (sessionRef != null) captureSession = (ConfigCallback) sessionRef.get();
        viewBinding.overlayBinding.title.setText(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.titleText));
        viewBinding.overlayBinding.subtitle.setText(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.subtitleText));
        viewBinding.overlayBinding.label.setText(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.footerTitleText));
        viewBinding.overlayBinding.hint.setText(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.footerSubtitleText));
        viewBinding.overlayBinding.caption.setText(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.cancelText));
        viewBinding.overlayBinding.actionButton.setText(FaceSdk.getInstance().getLocalizedString(this, captureSession, StringIds.closeText));

        viewBinding.animationView.bringToFront();

        String url = FaceSdk.getInstance().serviceUrl;
        // An intent's serviceUrl extra replaces the SDK value. Without either, the fallback below
        // applies.
        if (intent != null && intent.hasExtra("serviceUrl")) url = intent.getStringExtra("serviceUrl");
        if (url == null) {
            Objects.requireNonNull(FaceSdk.getInstance());
            url = "https://faceapi.example";
        }
        LivenessBuilder builder = new LivenessBuilder(url);
        Reference listenerRef = FaceSdk.getInstance().listenerRef;
        if (listenerRef != null)
            builder.setConfig((Tracker) listenerRef.get());
        Reference progressRef = FaceSdk.getInstance().progressRef;
        if (progressRef != null)
            builder.setCallback((ProgressListener) progressRef.get());
        videoUploader = builder.build();

        // Subscribes only after the views exist, because each emission edits the header and footer
        // layouts.
        subscribeToEvents();
    }

    private void subscribeToEvents() {
        LiveData<JSONObject> customizationData = FaceSdk.getInstance().getSettings().getCustomizationData();
        // Without customization LiveData nothing is observed, and the header and footer stay as
        // inflated.
        if (customizationData != null)
            customizationData.observe(this, config -> forwardConfiguration(this, config));
    }

    /**
     * Fills session settings from the current camera and from subclass values. setFaceCount
     * receives the sensor orientation combined with the display rotation, modulo 360: the rotation
     * is added for a front camera and subtracted (plus 360) for the others. A front sensor at 270
     * with the display at 90 gives 0; a back sensor at 90 with the display at 0 gives 90.
     */
    protected SessionSettings buildRequest() {
        boolean isFront = cameraFragment.getCameraFacing() == CameraFacing.FRONT;
        int orientation = cameraFragment.getSensorOrientation();

        SessionSettings sessionSettings = new SessionSettings();
        sessionSettings.setImageWidth(cameraFragment.getImageWidth());
        sessionSettings.setImageHeight(cameraFragment.getImageHeight());
        sessionSettings.setFaceCount(((isFront ? orientation + getDisplayRotation() : orientation - getDisplayRotation() + 360) % 360));
        cameraFragment.getCameraFacing();

        // Hashes of the app id and package name from DeviceInfo fill threshold and quality; view
        // angle and focal length fill brightness and contrast.
        sessionSettings.setThreshold(DeviceInfo.getAppIdHash(getApplicationContext()));
        sessionSettings.setQuality(DeviceInfo.getPackageNameHash(getApplicationContext()));

        sessionSettings.setBrightness(cameraFragment.getHorizontalViewAngle());
        sessionSettings.setContrast(cameraFragment.getFocalLength());

        // The remaining fields take the subclass's sharpness, frame size, exposure and threshold
        // values and its liveness switch.
        sessionSettings.setYaw(getSharpnessThreshold());
        sessionSettings.setRetryCount(getFrameMinSize());
        sessionSettings.setPitch(getExposureLimit());
        sessionSettings.setSequenceId(getThresholdMax());
        sessionSettings.setRoll(getThresholdMin());
        sessionSettings.setEnabled(isLivenessEnabled());
        return sessionSettings;
    }

    protected abstract boolean isLivenessEnabled();

    @Override
    public final void onPreviewFrame(byte[] data) {
        int currentRotation = getDisplayRotation();
        // A difference of exactly 180 degrees, such as 90 to 270 or 0 to 180, recreates the
        // activity on the same camera and drops this frame; a 90-degree turn passes through.
        final boolean imageRotated = Math.abs(lastRotation - currentRotation) == 180;
        if (imageRotated) {
            FaceSdk.getInstance().logger.info("recreate activity after rotate");
            cameraFragment.setCameraId(cameraFragment.getCameraId());
            recreateActivity();
            lastRotation = currentRotation;
            return;
        }

        // Every frame that passes the rotation check is dispatched, even while detection is
        // ignored.
        dispatchPreviewFrame(data);

        if (frameIgnored) {
            // The post-increment logs for counts 0 to 4, giving five log lines per ignored run.
            if (frameCounter++ < 5)
                FaceSdk.getInstance().logger.info("onFrame: Preview frame when completed already, ignoring");
        } else {
            frameCounter = 0;

            // The first convertFrame call only checks that conversion succeeds; the buffer
            // actually sent is converted again from a copy of the bytes.
            if (!faceDetector.isDetectorPaused() && cameraFragment.convertFrame(data) != null) {
                FaceSdk.getInstance().logger.info("onFrame: put frame to Face Detector Module");
                FaceDetector fd = faceDetector;
                getApplicationContext();
                ByteBuffer buffer = cameraFragment.convertFrame(Arrays.copyOf(data, data.length));

                Float exposureTime = cameraFragment.getExposureTime();
                Integer iso = cameraFragment.getIso();
                Float aperture = cameraFragment.getAperture();

                String cameraStateJson;
                // org.json's put with a null value removes the key, so a missing exposure or ISO
                // reading leaves that key out; a JSON failure drops the whole camera state.
                JSONObject json = new JSONObject();
                try {
                    json.put("ExposureTime", exposureTime);
                    json.put("ISO", iso);
                    json.put("BrightnessValue", ImageUtils.computeBrightnessValue(exposureTime, iso, aperture));
                    cameraStateJson = json.toString();
                } catch (JSONException e) {
                    FaceSdk.getInstance().logger.error(e);
                    cameraStateJson = null;
                }

                String orientationJsonString = getDeviceOrientationJson();
                // This local shadows the configuration field; it only holds the per-frame JSON
                // with optional cameraState and deviceOrientation objects.
                JSONObject configuration = new JSONObject();
                try {
                    if (cameraStateJson != null)
                        configuration.put("cameraState", new JSONObject(cameraStateJson));
                    if (orientationJsonString != null)
                        configuration.put("deviceOrientation", new JSONObject(orientationJsonString));
                } catch (JSONException e) {
                    FaceSdk.getInstance().logger.error(e);
                }
                // The detector receives the converted buffer and the JSON string; when both parts
                // are missing the string is {}.
                fd.submitFrame(buffer, configuration.toString());
            }
        }
    }

    protected abstract String getDeviceOrientationJson();

    protected abstract Float getThresholdMin();

    protected abstract Integer getThresholdMax();

    protected abstract Integer getFrameMinSize();

    protected abstract Float getSharpnessThreshold();

    protected abstract void recreateActivity();

    /**
     * Converts the Surface rotation constant to degrees; any other value counts as 0.
     */
    private int getDisplayRotation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    protected abstract int getDetectorType();

    protected boolean startNewSession() {
        // Resets lastMessage and shows the NEW_SESSION hint before asking the detector for a
        // session. The remaining setup needs a batch with exactly two items and returns false
        // otherwise, leaving the oval and layout unchanged.
        lastMessage = null;
        showHint(NotificationStatus.NEW_SESSION);
        FaceSdk.getInstance().logger.info("Called start new session");
        SessionSettings sessionSettings = buildRequest();
        Batch batch = faceDetector.startNewSession(getDetectorType(), sessionSettings);

        if (batch != null && batch.items != null && batch.items.size() == 2) {
            boolean portrait = orientation == 0;
            float scaleY = (float) cameraFragment.getPreviewHeight() / (portrait ? cameraFragment.getImageWidth() : cameraFragment.getImageHeight());
            float scaleX = (float) cameraFragment.getPreviewWidth() / (portrait ? cameraFragment.getImageHeight() : cameraFragment.getImageWidth());

            // Oval areas use the same image-to-preview scales as onProcessingMessage, and the UI
            // fragment is then told the resulting oval rect.
            viewBinding.faceAreaView.initOvalAreas(batch.items, scaleX, scaleY, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            viewBinding.faceAreaView.setStage(ProcessingStage.eFL_ProcessingStage_Normal);
            uiFragment.onPreviewRectChanged(viewBinding.faceAreaView.getOvalRectF());
            if (batch.items != null && batch.items.size() == 2) {
                // Item 1's first point is doubled and scaled to size the animation view: (180,240)
                // with both scales at 1.5 gives 540 wide and 720 tall. batch.count sets its number
                // of sectors.
                PointPair face = (PointPair) batch.items.get(1);
                int sectorCount = batch.count;
                ViewGroup.LayoutParams params = viewBinding.animationView.getLayoutParams();
                params.height = (int) (face.first.y * 2 * scaleY);
                params.width = (int) (face.first.x * 2 * scaleX);
                viewBinding.animationView.setLayoutParams(params);
                viewBinding.animationView.setNumSectors(sectorCount);
            } else {
                FaceSdk.getInstance().logger.warn("Cannot set oval size for empty oval area list");
            }

            float scaleY2 = (float) cameraFragment.getPreviewHeight() / (portrait ? cameraFragment.getImageWidth() : cameraFragment.getImageHeight());
            float scaleX2 = (float) cameraFragment.getPreviewWidth() / (portrait ? cameraFragment.getImageHeight() : cameraFragment.getImageWidth());

            if (batch.items != null && batch.items.size() == 2) {
                RectF r1 = FaceAreaView.toOvalRect(viewBinding.faceAreaView, (PointPair) batch.items.get(0), scaleX2, scaleY2, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
                RectF r2 = FaceAreaView.toOvalRect(viewBinding.faceAreaView, (PointPair) batch.items.get(1), scaleX2, scaleY2, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

                float maxHeight = Math.max(r1.height(), r2.height());
                // The shift centres the taller oval vertically, less the cameraShift dimension. A
                // face view 2000 high, an oval 900 high and a dimension of 100 give 450, so the
                // content moves up 450 and the footer down 450. A negative shift leaves both where
                // they are.
                float shift = (viewBinding.faceAreaView.getHeight() - maxHeight) / 2 - getResources().getDimension(Dimens.cameraShift);

                if (!(shift < 0)) {
                    viewBinding.contentLayout.setY(-((float) Math.floor(shift)));
                    viewBinding.footerLayout.setY((float) Math.floor(shift));
                }
            } else {
                FaceSdk.getInstance().logger.warn("Cannot shift camera layout for empty oval area list");
            }

            viewBinding.faceAreaView.setSectorCount(batch.count);
            viewBinding.faceAreaView.setNumSectors(batch.count);
            // Sensor orientation in quarter turns, so 270 gives 3.
            viewBinding.faceAreaView.setRotation(cameraFragment.getSensorOrientation() / 90);
            // A new encoder, recording and the encoding callback start only while encoderReady is
            // set; resetDetection clears it.
            if (!encoderReady) {
                FaceSdk.getInstance().logger.info("Video encoder is not initialized");
            } else {
                videoEncoder = new VideoEncoder(this, isRecordingEnabled(), new File(getFilesDir(), "FaceVideo").getPath());
                startRecording();
                startVideoEncoding();
            }

            return true;
        }

        return false;
    }

    @Override
    public final void finish() {
        // The flag is set after the system finish, and onResume checks it so that a finished
        // activity does not resume capture.
        super.finish();
        finished = true;
    }

    protected abstract DetectorListener createDetectorCallback();

    @Override
    protected void onDestroy() {
        // Drops queued main-thread callbacks and resets the detector if onCreate got far enough to
        // create it.
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (faceDetector != null) {
            faceDetector.resetDetector();
        }
    }

    /**
     * Copies videoMode, the path and the encoder into locals before the lambda, so the callback
     * keeps this session's values even if the fields change later.
     */
    private void startVideoEncoding() {
        FaceSdk.getInstance().logger.info("Start encoding video");
        int video_output_mode = videoMode;
        String video_path = getVideoPath();
        VideoEncoder encoder = videoEncoder;
        encoder.setOnVideoEncoded((frameCount, event) ->
                onVideoEncoded(encoder, video_output_mode, video_path, frameCount, event));
    }

    protected abstract String getSessionId();

    @Override
    protected void onPause() {
        FaceSdk.getInstance().logger.info("onPause in base activity");
        // Stops the sector animation and writes the brightness saved in onResume back to the
        // window.
        super.onPause();
        viewBinding.animationView.stopAnimation();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = screenBrightness;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onResume() {
        FaceSdk.getInstance().logger.info("onResume in base activity");

        // A finished activity finishes again, without saving the brightness.
        super.onResume();
        if (finished) {
            finish();
        } else {
            FaceSdk.getInstance().logger.info("screen brightness");
            screenBrightness = getWindow().getAttributes().screenBrightness;
        }
    }
}
