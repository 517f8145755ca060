/*
 * Robolectric tests of the liveness flow against a local stub web service, started on a free port
 * for each test and set as the SDK's service address. Runs start through startLivenessWithConfig
 * and the permission screen; results and notification statuses are recorded in order, and runCore
 * feeds synthetic NV21 frames of a centred ellipse sized to the normal and then the near oval
 * until processing starts. The face and background grey levels decide what the service answers,
 * which drives the passed and the failed paths.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.ralnevio.common.CameraPermissionsActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import appearance.ColorKey;
import camera.CameraFragment;
import configuration.LivenessConfiguration;
import listener.ProgressListener;
import model.ErrorCode;
import model.LivenessStatus;
import model.NotificationStatus;
import model.Step;
import response.LivenessResult;
import video.VideoEncoder;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<LivenessResult> results = new ArrayList<>();
    private final List<NotificationStatus> notes = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Port 0 lets the system pick a free port, read back from the server for the service
        // address.
        server = stubserver.FaceWebService.start(0);
        FaceSdk.getInstance().setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
        boolean[] done = new boolean[1];
        FaceSdk.getInstance().initialize(app, (ok, error) -> done[0] = ok);
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        // cancelLiveness comes first so an open screen is closed before the SDK.
        FaceSdk.getInstance().cancelLiveness(app);
        FaceSdk.getInstance().tryClose();
        // The service address, progress listener and camera list are reset so the singleton
        // carries nothing into the next test.
        FaceSdk.getInstance().setServiceUrl(null);
        FaceSdk.getInstance().setProgressListener(null);
        ShadowCamera.clearCameraInfo();
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts a run through FaceSdk and the permission step; waits for the server's session. */
    private LivenessCaptureActivity start(LivenessConfiguration configuration, boolean onboarding) {
        LivenessCaptureActivity activity = open(configuration);
        View overlay = activity.viewBinding.overlayBinding.getRoot();
        // When onboarding shows, its title and background colour must match the resource string
        // and the settings' ONBOARDING_SCREEN_BACKGROUND colour, and the action button moves on.
        assertEquals(onboarding ? View.VISIBLE : View.INVISIBLE, overlay.getVisibility());
        if (onboarding) {
            assertEquals(app.getString(R.string.titleText), activity.viewBinding.overlayBinding.title.getText().toString());
            assertEquals(FaceSdk.getInstance().getSettings().getStateLiveData().getValue()
                    .getColor(ColorKey.ONBOARDING_SCREEN_BACKGROUND, app.getResources()),
                    ((ColorDrawable) overlay.getBackground()).getColor());
            activity.viewBinding.overlayBinding.actionButton.performClick();
        }
        // The video path appears once the server has opened a session, and tests use it as the
        // attempt's id.
        waitFor(() -> activity.getVideoPath() != null);
        return activity;
    }

    /** Starts a run through FaceSdk and the permission step to the screen, whose intent lacks the extras given. */
    private LivenessCaptureActivity open(LivenessConfiguration configuration, String... removedExtras) {
        // The notification listener records only each status, in arrival order.
        FaceSdk.getInstance().startLivenessWithConfig(app, configuration, results::add, n -> notes.add(n.getStatus()));
        Robolectric.buildActivity(CameraPermissionsActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Intent screen = shadowOf(app).getNextStartedActivity();
        // Removing extras from the started intent tests how the screen behaves when the starter
        // left them out.
        for (String extra : removedExtras) screen.removeExtra(extra);
        LivenessCaptureActivity activity = Robolectric.buildActivity(LivenessCaptureActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** NV21 frame: a grey background and a filled ellipse of another grey, centred. */
    private static byte[] frame(int w, int h, double ax, double ay, int background, int face) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - w / 2.0) / ax, dy = (y - h / 2.0) / ay;
                nv21[y * w + x] = (byte) (dx * dx + dy * dy <= 1 ? face : background);
            }
        }
        // Chroma bytes 128 make the frame grey, so the two luma values alone set its brightness.
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return nv21;
    }

    /** Holds the face in the normal oval, then (after the stage change) in the near oval, until processing. */
    private void runCore(LivenessCaptureActivity activity, int background, int face) {
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        // before marks where this attempt's notes begin, so statuses from an earlier attempt don't
        // end a wait early.
        int w = camera.getImageWidth(), h = camera.getImageHeight(), before = notes.size();
        // The sensor is turned 270 degrees: the ovals are measured on the turned width (h).
        byte[] normal = frame(w, h, 0.39 * h, 0.30 * h, background, face);
        // The near oval, 0.52 x 0.40 of h against 0.39 x 0.30 for the normal one, asks for a
        // closer face in the second stage.
        byte[] near = frame(w, h, 0.52 * h, 0.40 * h, background, face);
        waitFor(() -> sent(activity, normal) && notes.subList(before, notes.size()).contains(NotificationStatus.NEXT_STAGE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> sent(activity, near) && notes.subList(before, notes.size()).contains(NotificationStatus.PROCESSING));
    }

    private static boolean sent(LivenessCaptureActivity activity, byte[] frame) {
        activity.onPreviewFrame(frame);
        // Each send also advances the looper 100 ms, so delayed UI work runs between frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    @Test
    public void passedRunReachesTheCallback() {
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().build(), true);
        runCore(activity, 205, 68);
        waitFor(() -> notes.contains(NotificationStatus.SUCCESS));
        // SUCCESS is notified before the result; the callback comes only after the looper runs
        // another second.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        LivenessResult result = results.get(0);
        assertNull(result.getError());
        assertEquals(LivenessStatus.PASSED, result.getStatus());
        // The transaction id of a passed result is the attempt's video path.
        assertEquals(activity.getVideoPath(), result.getTransactionId());
        assertNotNull(result.getImages()[0]);
        assertEquals(Arrays.asList(NotificationStatus.START, NotificationStatus.PREPARING), notes.subList(0, 2));
        assertTrue(activity.isFinishing());
        // After a passed run a new start is not refused: no extra result arrives and the
        // permission screen opens again.
        FaceSdk.getInstance().startLiveness(app, results::add, null);
        assertEquals(1, results.size());
        assertEquals(CameraPermissionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dullRunShowsTheRetryHintThenEndsAfterTheLastRetry() {
        // videoMode starts at 1, so a limit of 2 allows two attempts: one retry screen, then the result.
        LivenessConfiguration configuration = new LivenessConfiguration.Builder()
                .setSteps(Step.ONBOARDING_STEP).setRetryLimit(2).build();
        LivenessCaptureActivity activity = start(configuration, false);
        // Luma 69/42 gives RGB about 62/30: bright enough for the core, too dull for the server.
        runCore(activity, 69, 42);
        waitFor(() -> notes.contains(NotificationStatus.FAILED));
        assertTrue(results.isEmpty());
        // After the first failure the retry screen shows the environment hint and hides the
        // subject hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.environmentHint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.subjectHint).getVisibility());

        // The first attempt's path is kept so the wait below can see the new attempt's session.
        String first = activity.getVideoPath();
        activity.findViewById(R.id.retryButton).performClick();
        // RETRY is notified as soon as the button is clicked; the new attempt gets a video path
        // different from the first.
        assertTrue(notes.contains(NotificationStatus.RETRY));
        waitFor(() -> activity.getVideoPath() != null && !activity.getVideoPath().equals(first));
        runCore(activity, 69, 42);
        waitFor(() -> !results.isEmpty());
        assertEquals(ErrorCode.PROCESSING_FAILED, results.get(0).getError().getErrorCode());
        // FAILED is notified once; the second failure ends the run with PROCESSING_FAILED through
        // the callback instead of another retry screen.
        assertEquals(1, notes.stream().filter(NotificationStatus.FAILED::equals).count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeCancelAndStartErrors() throws Exception {
        LivenessCaptureActivity activity = open(new LivenessConfiguration.Builder().build());
        activity.viewBinding.overlayBinding.closeButton.performClick();
        waitFor(() -> !results.isEmpty());
        // Closing the onboarding overlay ends the run with CANCELLED and finishes the screen.
        assertEquals(ErrorCode.CANCELLED, results.remove(0).getError().getErrorCode());
        assertTrue(activity.isFinishing());

        // With no configuration and no serviceUrl extra, the screen runs the default one against the SDK's address.
        LivenessCaptureActivity cancelled = open(null, "serviceUrl");
        cancelled.viewBinding.overlayBinding.actionButton.performClick();
        waitFor(() -> cancelled.getVideoPath() != null);
        FaceSdk.getInstance().cancelLiveness(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        // cancelLiveness finishes the screen without delivering a result.
        assertTrue(results.isEmpty());

        int closedPort;
        // Binding port 0 and closing the socket yields a port on which nothing listens, so the
        // session request fails.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        FaceSdk.getInstance().setServiceUrl("http://127.0.0.1:" + closedPort);
        LivenessCaptureActivity failed = open(new LivenessConfiguration.Builder().setSteps(Step.ONBOARDING_STEP).build());
        waitFor(() -> !results.isEmpty());
        // With the service unreachable and no onboarding, the run ends with API_CALL_FAILED
        // without any frame being sent.
        assertEquals(ErrorCode.API_CALL_FAILED, results.remove(0).getError().getErrorCode());
        assertTrue(failed.isFinishing());

        FaceSdk.getInstance().tryClose();
        FaceSdk.getInstance().startLiveness(app, results::add, null);
        // After tryClose the start answers NOT_INITIALIZED synchronously.
        assertEquals(ErrorCode.NOT_INITIALIZED, results.get(0).getError().getErrorCode());
    }

    @Test
    public void videoUploadReachesTheProgressListener() throws Exception {
        List<String> uploaded = new ArrayList<>();
        ProgressListener listener = (transactionId, success) -> uploaded.add(transactionId + " " + success);
        FaceSdk.getInstance().setProgressListener(listener);
        LivenessCaptureActivity activity = start(new LivenessConfiguration.Builder().setSteps(Step.ONBOARDING_STEP).build(), false);
        File video = new File(app.getCacheDir(), "liveness.mp4");
        // An eight-byte file in the cache folder is written and sent as the attempt's video.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The encoder is built but never started; sendLivenessVideo gets it along with the file
        // path, the attempt's id and flag 0.
        activity.sendLivenessVideo(new VideoEncoder(activity, false, app.getCacheDir().getPath()),
                video.getPath(), activity.getVideoPath(), 0);
        waitFor(() -> !uploaded.isEmpty());
        // The listener receives the attempt's id and true once the stub service accepts the
        // upload.
        assertEquals(activity.getVideoPath() + " true", uploaded.get(0));
    }
}
