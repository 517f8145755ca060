/*
 * Feeds camera frames one at a time to the parent core session and turns each core reply into
 * listener callbacks or capture-activity updates. submitFrame pauses the module and hands the
 * frame to runFaceDetection, which resumes it only when the session should keep taking frames.
 * processingStage and targetSector carry the last stage and sector between frames so processFrame
 * can spot changes, and reset returns them to their start values. The finalize paths run only
 * after parent reports getLicenseError or getNeedsRetry, and mode picks between a liveness handoff
 * and a face-image handoff.
 */
package app.detector;

import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.LivenessCaptureActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives one face capture session against the CoreSessionController parent. Core calls run on single-thread
 * executors, and every listener callback is posted to the main looper.
 */
public final class FaceDetector extends DetectionModule {
    /**
     * Null until setCurrentResponse is called; it is passed to parent.startNewSession, finalized
     * by addPackageData and snapshotted by abortProcess.
     */
    private ApiResponse currentResponse;
    /**
     * Last stage seen from the core; processFrame compares each frame's secondaryResult against
     * it, and a change sends the frame to the liveness activity instead of resuming.
     */
    private ProcessingStage processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
    /**
     * Created for each frame submitted and counted down when that frame is done, so an abort can
     * wait for a frame in flight.
     */
    private volatile CountDownLatch frameLatch;
    /**
     * Fixed from the constructor's initialState; finalizePackage takes the liveness path for 1 or
     * 3 and the SectorViewContract path for any other value.
     */
    private final int mode;
    private final DetectorListener listener;
    /**
     * Last sessionData.height reported to the activity; a frame with a different height replaces
     * it and triggers setTargetSector.
     */
    private int targetSector = 0;
    /**
     * Bound to the main looper so every listener and activity call made from executor threads runs
     * on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes the session from SessionFactory.createSession to the DetectionModule constructor and
     * keeps initialState as mode for finalizePackage.
     */
    public FaceDetector(int initialState, DetectorListener listener) {
        super(SessionFactory.createSession());

        this.listener = listener;
        this.mode = initialState;
    }

    public final void setCurrentResponse(ApiResponse currentResponse) {
        this.currentResponse = currentResponse;
    }

    /**
     * Returns at once when parent.getLicenseError() is already true. Otherwise abortOperation runs
     * on a new single-thread executor; shutdown right after execute still lets the queued task
     * run, then lets the thread end.
     */
    public final void abortProcess() {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Called abort process");
        if (parent.getLicenseError()) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Detector already aborted, skip operation");
            return;
        }

        // Captures the current response now, so a later setCurrentResponse does not change what
        // the abort reports.
        ApiResponse liveness = currentResponse;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> abortOperation(liveness));
        executor.shutdown();
    }

    /**
     * Reports parent.getLicenseError(), one of the two flags that let the finalize methods
     * proceed.
     */
    public final boolean isUploadRunning() {
        return parent.getLicenseError();
    }

    /**
     * Reports parent.getNeedsRetry(), the other flag checked by finalizeWithLivenessModel and
     * addPackageData.
     */
    public final boolean isProcessingVideo() {
        return parent.getNeedsRetry();
    }

    public final ApiResponse getCurrentResponse() {
        return currentResponse;
    }

    /**
     * Reports parent.getAborted(), which submitFrame checks before taking a frame.
     */
    public final boolean isDetectorPaused() {
        return parent.getAborted();
    }

    /**
     * Calls parent.markAborted(); submitFrame skips frames while parent.getAborted() is true.
     */
    public final void resetDetector() {
        parent.markAborted();
    }

    @Override
    public final void reset() {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Reset face detection module");
        super.reset();

        // Returning to the normal stage and sector 0 means the first frame after a reset that
        // reports another stage or a non-zero height is treated as a change.
        processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
        targetSector = 0;
    }

    @Override
    public final void resume() {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Resume face detection module");
        // runFaceDetection calls this override after a frame whose result leaves the session
        // running.
        super.resume();
    }

    public final Batch startNewSession(int mode, SessionSettings settings) {
        int timeout = settings.getFaceCount();
        // Remaps three values before they are written back with setTimeout: -270 becomes 90, 270
        // becomes -90, -180 becomes 180; any other value, such as 0 or 90, passes through
        // unchanged.
        if (timeout == -270) timeout = 90;
        else if (timeout == 270) timeout = -90;
        else if (timeout == -180) timeout = 180;
        settings.setTimeout(timeout);

        // currentResponse is passed as it stands, so it is null if setCurrentResponse was never
        // called.
        DetectorResponse startSessionResponse = parent.startNewSession(currentResponse, mode, settings);

        if (startSessionResponse == null) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error("Empty response object after start new session");
            return null;
        }

        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Start new session core response: " + startSessionResponse);
        if (startSessionResponse.response == null) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error("Empty response body after start new session");
            return null;
        }

        // Only mapped status 1 counts as success; any other status is logged and yields null, as
        // do the two empty-response cases above.
        int status = StatusMapper.toStatus(startSessionResponse.code);
        if (status != 1) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error("Got failed result to start new session, code: " + startSessionResponse.code + ", response: " + startSessionResponse.response);
            return null;
        }

        return CoreResponseParser.parseOvals(startSessionResponse.response);
    }

    public final void submitFrame(ByteBuffer byteBuffer, final String base64String) {
        // Drops the frame when the module is paused, parent is null, or parent is aborted or
        // reports a license error.
        if (super.getPaused() || parent == null || parent.getAborted() || parent.getLicenseError()) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Face detector skipped frame");
            return;
        }
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Set detector on pause before detection");
        // The pause taken here makes later calls skip frames until runFaceDetection calls resume
        // for this frame.
        super.pause();

        // The new latch replaces frameLatch before the task is queued, so an abort reading
        // frameLatch afterwards waits for this frame; counting down in finally releases that wait
        // even if detection throws.
        CountDownLatch latch = new CountDownLatch(1);
        frameLatch = latch;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                runFaceDetection(byteBuffer, base64String);
            } finally {
                latch.countDown();
            }
        });
        executor.shutdown();
    }

    public final void finalizeWithLivenessModel(ApiResponse liveness) {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Finalize package with liveness start model");
        // Proceeds only when parent.getLicenseError() or parent.getNeedsRetry() is true; otherwise
        // it logs and returns with no listener callback.
        if (!parent.getLicenseError() && !parent.getNeedsRetry()) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Cannot finish package until detector is not aborted(" + parent.getLicenseError() + ") or finished(" + parent.getNeedsRetry() + ")");
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Finalizes off the calling thread with the given liveness rather than the stored
        // currentResponse.
        executor.execute(() -> finalizeInBackground(liveness));
        executor.shutdown();
    }

    /**
     * Runs on the calling thread, then finalizes with the stored response. A null response or
     * status 4 reports failure instead.
     */
    public final void addPackageData(byte[] ibmData) {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Run finalize package operation");
        // Same gate as finalizeWithLivenessModel: without either parent flag it returns with no
        // callback.
        if (!parent.getLicenseError() && !parent.getNeedsRetry()) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Cannot add data to package until detector is not aborted or finished");
            return;
        }

        DetectorResponse addDataResponse = parent.addDataToPackage(ibmData);

        if (addDataResponse == null) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Core response is null, detector failed");
            mainHandler.post(listener::onFailed);
            return;
        }

        int statusCode = StatusMapper.toStatus(addDataResponse.code);

        // Only status 4 stops here; any other status, including values other than 1, goes on to
        // finalizePackage.
        if (statusCode == 4) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Core request failed, detector failed");
            mainHandler.post(listener::onFailed);
            return;
        }

        finalizePackage(currentResponse);
    }

    private void abortOperation(ApiResponse liveness) {
        // Reads frameLatch once; if a frame was ever submitted it waits for the latest one, whose
        // latch drops only after runFaceDetection returns. An interrupt is logged and the abort
        // goes on.
        CountDownLatch latch = frameLatch;
        if (latch != null) {
            try {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Waiting when frame detection complete...");
                latch.await();
            } catch (InterruptedException e) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            }
        }

        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Set detector on pause before abort operation");
        // Pausing after the wait keeps submitFrame from starting a new frame, since the finished
        // frame may have resumed the module.
        super.pause();

        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Run abourt operation");
        DetectorResponse abortResponse = parent.abortSession();

        // A null abort reply ends here with no listener callback at all.
        if (abortResponse == null) return;

        FaceSessionData sessionData = CoreResponseParser.parseFaceStatus(abortResponse.response);

        if (sessionData == null) {
            mainHandler.post(listener::onFailed);
            return;
        }

        // Only an ExtendedSessionApi listener hears about a successful abort, and it receives the
        // liveness captured by abortProcess, not the parsed sessionData.
        if (listener instanceof ExtendedSessionApi) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Abort, Liveness start model is null: " + (liveness == null));

            mainHandler.post(() -> showLivenessResult(liveness));
        }
    }

    /**
     * Returns false when the stage changed, so runFaceDetection leaves the module paused while the
     * liveness activity gets the frame; otherwise returns true. Example: stage normal, then a
     * frame with another stage and height 3 sets targetSector to 3 and returns false; a next frame
     * with height 3 goes to applyFaceFrame, one with height 5 sets targetSector to 5 and calls
     * setTargetSector.
     */
    private boolean processFrame(FaceSessionData sessionData, ByteBuffer buffer) {
        ProcessingStage currentStage = sessionData.secondaryResult;
        if (currentStage != processingStage) {
            processingStage = currentStage;
            targetSector = sessionData.height;
            // The listener must implement ExtendedSessionApi whenever the stage or sector changes.
            ExtendedSessionApi deviceListener = (ExtendedSessionApi) listener;
            mainHandler.post(() -> sendFrameToLiveness(deviceListener, buffer, sessionData));
            return false;
        }

        if (sessionData.height != targetSector) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Module, set new target sector to: " + targetSector);
            targetSector = sessionData.height;
            ExtendedSessionApi deviceListener = (ExtendedSessionApi) listener;
            mainHandler.post(() -> sendTargetSector(deviceListener));
        } else {
            Orientation faceImage = null;
            // Uses the face of the first part when documentInfo has at least one part; otherwise
            // faceImage stays null.
            if (sessionData.documentInfo != null && sessionData.documentInfo.parts != null && sessionData.documentInfo.parts.length > 0) {
                faceImage = sessionData.documentInfo.parts[0].face;
            }

            // Copied into an effectively final local so the posted lambda can capture it.
            Orientation finalFaceImage = faceImage;
            mainHandler.post(() -> applyFaceFrame(sessionData, finalFaceImage));
        }

        return true;
    }

    private void runFaceDetection(ByteBuffer buffer, String base64Image) {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Run face detection");
        DetectorResponse response = parent.processFrame(buffer, base64Image);

        // A null core reply resumes the module so the next frame is accepted, with no callback.
        if (response == null) {
            resume();
            return;
        }

        // Index 1 marks a running session and sets resultCode to 1; 0, 2 and 3 call finish() and
        // post onFinished, onDetected or onFailed; any other index leaves resultCode 0 and goes on
        // to parse the body.
        int statusCode = Order.toIndex(StatusMapper.toStatus(response.code));

        int resultCode = 0;
        if (statusCode == 1)
            resultCode = 1;
        else {
            switch (statusCode) {
                case 0:
                    super.finish();
                    mainHandler.post(listener::onFinished);
                    return;
                case 2:
                    super.finish();
                    mainHandler.post(listener::onDetected);
                    return;
                case 3:
                    super.finish();
                    mainHandler.post(listener::onFailed);
                    return;
                default:
            }
        }

        FaceSessionData sessionData = CoreResponseParser.parseFaceStatus(response.response);
        // An unparseable body finishes the module and reports failure.
        if (sessionData == null) {
            super.finish();
            mainHandler.post(listener::onFailed);
            return;
        }

        // Index 0 finishes with onFinished; 1 runs processFrame and skips resume on a stage
        // change; 2 posts onDetected without finish or resume, leaving the module paused; any
        // other index runs processFrame only when resultCode is 1. Example: status index 4 with
        // body index 5 resumes without touching the UI.
        switch (Order.toIndex(sessionData.resultCode)) {
            case 0:
                super.finish();
                mainHandler.post(listener::onFinished);
                return;
            case 1:
                if (!processFrame(sessionData, buffer)) return;
                break;
            case 2:
                mainHandler.post(listener::onDetected);
                return;
            default:
                if (resultCode != 0 && !processFrame(sessionData, buffer))
                    return;
        }

        // Reached when the frame needs nothing more; resuming lets submitFrame take the next
        // frame.
        resume();
    }

    private void finalizeInBackground(ApiResponse liveness) {
        finalizePackage(liveness);
    }

    /**
     * Failure is reported for a null reply, status 4 or an unparseable body; otherwise mode
     * decides whether a liveness or face-image handoff follows.
     */
    private void finalizePackage(ApiResponse liveness) {
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Run finalize package operation");
        DetectorResponse finalizeResponse = parent.finalizePackage();

        if (finalizeResponse == null) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Core response is null, detector failed");
            mainHandler.post(listener::onFailed);
            return;
        }

        int statusCode = StatusMapper.toStatus(finalizeResponse.code);

        if (statusCode == 4) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Core request failed, detector failed");
            mainHandler.post(listener::onFailed);
            return;
        }

        FaceSessionData sessionData = CoreResponseParser.parseFaceStatus(finalizeResponse.response);

        if (sessionData == null) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error("Cannot parse core response, detector failed");
            mainHandler.post(listener::onFailed);
            return;
        }

        // Modes 1 and 3 need finalizeResponse.data; without it the detector fails.
        if (mode == 1 || mode == 3) {
            if (finalizeResponse.data == null) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error("base64 image is null: " + (sessionData.errors == null) + " request body is null, detector failed");
                mainHandler.post(listener::onFailed);
                return;
            }

            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Base64 image is not null");

            String reason = null;

            // reason is errors[0] only when getLicenseError() is false and errors is non-null;
            // otherwise it stays null.
            if (!parent.getLicenseError() && sessionData.errors != null) {
                reason = sessionData.errors[0];
            }

            ExtendedSessionApi deviceListener = (ExtendedSessionApi) listener;

            // MediaData carries imageData as mimeType, reason as name and the finalize payload as
            // data.
            MediaData mediaData = new MediaData();
            mediaData.mimeType = sessionData.imageData;
            mediaData.name = reason;
            mediaData.data = finalizeResponse.data;

            com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Liveness start model is null: " + (liveness == null));
            mainHandler.post(() -> startLivenessModel(deviceListener, mediaData, liveness));

            return;
        }

        // In other modes the errors array must be present; its first entry reaches
        // startProcessing, and the listener must implement SectorViewContract.
        if (sessionData.errors != null) {
            SectorViewContract cameraListener = (SectorViewContract) listener;
            mainHandler.post(() -> showFaceImage(cameraListener, sessionData));
            return;
        }

        // No errors array in the other modes ends in failure.
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.error("base64 image is null, detector failed");
        mainHandler.post(listener::onFailed);
    }

    /**
     * The buffer must be array-backed because array() is read, and the listener must be a
     * LivenessCaptureActivity.
     */
    private static void sendFrameToLiveness(ExtendedSessionApi listener, ByteBuffer buffer, FaceSessionData sessionData) {
        ((LivenessCaptureActivity) listener).onNextStage(buffer.array(), sessionData.height);
    }

    /**
     * Reads targetSector when the post runs on the main thread, not when it was queued.
     */
    private void sendTargetSector(ExtendedSessionApi listener) {
        ((LivenessCaptureActivity) listener).setTargetSector(targetSector);
    }

    /**
     * Forwards primaryResult, score, width, bounds and secondaryResult; the listener must be a
     * BaseFaceActivity.
     */
    private void applyFaceFrame(FaceSessionData sessionData, Orientation faceImage) {
        ((com.ralnevio.facesdk.BaseFaceActivity) listener).onProcessingMessage(sessionData.primaryResult, sessionData.score, sessionData.width, sessionData.bounds, sessionData.secondaryResult);
    }

    private static void startLivenessModel(ExtendedSessionApi listener, MediaData mediaData, ApiResponse liveness) {
        ((LivenessCaptureActivity) listener).onFaceDetectionComplete(mediaData, liveness);
    }

    /**
     * Passes errors[0] as the image, or null when errors is absent.
     */
    private static void showFaceImage(SectorViewContract listener, FaceSessionData sessionData) {
        final String faceImage = sessionData.errors != null ? sessionData.errors[0] : null;
        ((FaceCaptureActivity) listener).startProcessing(faceImage);
    }

    /**
     * Hands the captured liveness to the capture activity's abortOperation; the listener must be a
     * LivenessCaptureActivity.
     */
    private void showLivenessResult(ApiResponse liveness) {
        ExtendedSessionApi liveListener = (ExtendedSessionApi) listener;
        ((LivenessCaptureActivity) liveListener).abortOperation(liveness);
    }
}
