/*
 * Robolectric tests of the face capture flow through the FaceSdk singleton: setUp adds one front
 * camera turned 270 degrees, grants the camera permission and initialises the SDK, and tearDown
 * undoes all of it so tests stay independent. Captures go through startCaptureWithConfig, the
 * permission activity and then FaceCaptureActivity, with results collected in results. Synthetic
 * NV21 frames of a dark ellipse on a light background serve as the face, and waitFor keeps pumping
 * the main looper while background detection runs.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.view.NotificationTextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import camera.CameraFragment;
import configuration.CaptureConfiguration;
import enums.CaptureErrorCode;
import response.CaptureResult;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<CaptureResult> results = new ArrayList<>();
    private ActivityController<FaceCaptureActivity> screen;

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        boolean[] done = new boolean[1];
        // Initialisation answers through a callback, so setUp waits for it before any test starts
        // a capture.
        FaceSdk.getInstance().initialize(app, (ok, error) -> done[0] = ok);
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the SDK is cancelled and closed.
        if (screen != null) screen.pause().stop().destroy();
        FaceSdk.getInstance().cancelCapture(app);
        FaceSdk.getInstance().tryClose();
        ShadowCamera.clearCameraInfo();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Fails after 10 seconds; between checks it sleeps 20 ms and advances the main looper
            // clock by 20 ms, so delayed posts and animations also run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private FaceCaptureActivity startCapture(CaptureConfiguration configuration) {
        FaceSdk.getInstance().startCaptureWithConfig(app, configuration, results::add, null);
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraPermissionsActivity.class.getName(), permission.getComponent().getClassName());
        // The permission screen finishes in create when permission is already granted, then starts
        // the capture screen with both flags set.
        assertTrue(Robolectric.buildActivity(CameraPermissionsActivity.class, permission).create().get().isFinishing());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceCaptureActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra("PermissionGranted", false) && screen.getBooleanExtra("AnyCameraAvailable", false));
        this.screen = Robolectric.buildActivity(FaceCaptureActivity.class, screen).setup();
        // Idling after setup lets posted layout work run, so the face oval has a size before
        // frames arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return this.screen.get();
    }

    /** NV21: bright background, a darker filled ellipse centred. */
    private static byte[] frame(int w, int h, double ax, double ay) {
        // Luma 68 inside the ellipse and 205 outside; every chroma byte is 128, so the frame is
        // grey.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - w / 2.0) / ax, dy = (y - h / 2.0) / ay;
                nv21[y * w + x] = (byte) (dx * dx + dy * dy <= 1 ? 68 : 205);
            }
        }
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return nv21;
    }

    private static boolean sent(FaceCaptureActivity activity, byte[] frame) {
        // Always true so it can sit at the front of a waitFor condition, sending one frame on
        // every poll.
        activity.onPreviewFrame(frame);
        return true;
    }

    @Test
    public void captureDeliversTheCapturedFrame() {
        FaceCaptureActivity activity = startCapture(new CaptureConfiguration.Builder().build());
        assertTrue(activity.viewBinding.faceAreaView.getOvalRectF().width() > 0);
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        // Frame sizes come from the camera fragment, so the frames match what its preview would
        // deliver.
        int w = camera.getImageWidth(), h = camera.getImageHeight();
        // The sensor is turned 270 degrees: the core's normal oval is 0.30 x 0.39 of the turned width (h).
        byte[] face = frame(w, h, 0.39 * h, 0.30 * h);
        TextView hint = activity.findViewById(R.id.hintLabel);

        // A 1 x 1 ellipse is no face, which must make the hint ask the user to fit the face into
        // the oval.
        activity.onPreviewFrame(frame(w, h, 1, 1));
        waitFor(() -> app.getString(R.string.fitFaceMessage).contentEquals(hint.getText()));
        // Frames that come while the detector works are dropped, so each step sends until it shows.
        waitFor(() -> sent(activity, face) && !app.getString(R.string.fitFaceMessage).contentEquals(hint.getText()));
        // The clock is moved 1.6 s past the hint change while the face stays in the oval; only
        // then are frames sent until a result arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> sent(activity, face) && !results.isEmpty());

        CaptureResult result = results.get(0);
        assertNull(result.getException());
        Bitmap image = result.getImage().getBitmap();
        // The image comes back turned by the sensor's 270 degrees, so its width is the frame
        // height and its height the frame width.
        assertEquals(h, image.getWidth());
        assertEquals(w, image.getHeight());
        assertTrue(activity.isFinishing());
        // The detector's abort after the capture ends instead of waiting for a frame.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals("app.detector.FaceDetector") && f.getMethodName().equals("abortOperation")));
        results.clear();
        // A new start right after a finished capture reports no error at once, so the previous
        // capture no longer counts as in progress.
        FaceSdk.getInstance().startFaceCapture(app, results::add, null);
        assertTrue(results.isEmpty());
    }

    /** Runs a start through the permission step (answered with a denial unless granted) to a screen that ends in onCreate. */
    private CaptureErrorCode earlyError(boolean granted) {
        FaceSdk.getInstance().startFaceCapture(app, results::add, null);
        CameraPermissionsActivity permission = Robolectric.buildActivity(CameraPermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        if (!granted) permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The capture screen ends during its setup, and the start's result carries the error code.
        assertTrue(Robolectric.buildActivity(FaceCaptureActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().isFinishing());
        return results.remove(0).getException().getErrorCode();
    }

    @Test
    public void startErrorsAndCancel() {
        // A start with no configuration runs with the default one.
        FaceCaptureActivity activity = startCapture(null);
        FaceSdk.getInstance().startFaceCapture(app, results::add, null);
        // A second start while a capture runs fails at once with IN_PROGRESS_ALREADY, leaving the
        // first capture open.
        assertEquals(CaptureErrorCode.IN_PROGRESS_ALREADY, results.remove(0).getException().getErrorCode());
        FaceSdk.getInstance().cancelCapture(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Cancelling closes the screen without delivering any result.
        assertTrue(results.isEmpty());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied the screen reports CAMERA_NO_PERMISSION; with it granted but
        // no camera listed it reports CAMERA_NOT_AVAILABLE.
        assertEquals(CaptureErrorCode.CAMERA_NO_PERMISSION, earlyError(false));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo();
        assertEquals(CaptureErrorCode.CAMERA_NOT_AVAILABLE, earlyError(true));

        FaceSdk.getInstance().tryClose();
        FaceSdk.getInstance().startFaceCapture(app, results::add, null);
        // A start after tryClose answers synchronously, before any activity is built.
        assertEquals(CaptureErrorCode.NOT_INITIALIZED, results.get(0).getException().getErrorCode());
    }

    @Test
    public void closeDeliversCancel() {
        FaceCaptureActivity activity = startCapture(new CaptureConfiguration.Builder().build());
        // A hint cleared while it still fades in stays hidden.
        NotificationTextView hint = activity.findViewById(R.id.hintLabel);
        hint.setHintText("Hold still");
        hint.setHintText(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, hint.getVisibility());
        // After a recreate, switching from the only camera wraps to that camera again.
        screen.recreate();
        screen.get().onSwitchCamera();
        assertEquals(0, screen.get().cameraId);
        activity = screen.get();
        // The close request ends the run with CANCEL as the only result and finishes the recreated
        // screen.
        activity.onCloseRequested();
        assertEquals(CaptureErrorCode.CANCEL, results.get(0).getException().getErrorCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraUiWithoutSchemeOrListenerKeepsRunning() {
        // A bare FragmentActivity hosts the liveness camera fragment with no colour scheme or
        // listener set; the test passes when the light calls and start complete without throwing.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        app.liveness.CameraFragment ui = new app.liveness.CameraFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ui).commitNow();
        ui.onLightStateChanged(true);
        host.start();
        ui.triggerLight();
    }
}
