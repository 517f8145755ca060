/*
 * Checks that settings on the FaceSdk object from getInstance() take effect in network jobs and on
 * the capture screen under Robolectric. The settings covered are the tracker, the service URL, the
 * colour scheme, header/footer customisation, the button listener and file logging. Every test
 * reuses that object, so tearDown puts each changed setting back. waitFor polls a condition while
 * draining the main looper, where the callbacks arrive. post pushes a LiveData value and idles the
 * looper, so observers run before the next assertion.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import appearance.ColorKey;
import callbacks.CommandCallback;
import enums.CaptureErrorCode;
import gb.GroupItem;
import listener.Tracker;
import response.CaptureResult;
import styling.ColorScheme;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceSdk sdk = FaceSdk.getInstance();

    @After
    public void tearDown() {
        sdk.cancelCapture(app);
        sdk.tryClose();
        sdk.setServiceUrl(null);
        sdk.setListener(null);
        sdk.logger.fileLoggingEnabled = false;
        sdk.getSettings().getStateLiveData().setValue(new ColorScheme());
        sdk.getSettings().getCustomizationData().setValue(null);
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper on each pass so queued callbacks
     * can run and make the condition true. It checks the condition first, so it returns at once if
     * the condition already holds, and it fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * postValue only queues the value for the main thread; idling the looper delivers it to
     * observers before the caller asserts on the screen.
     */
    private static <T> void post(MutableLiveData<T> data, T value) {
        data.postValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackerAndServiceUrlReachTheNetworkJobs() throws Exception {
        HttpServer server = stubserver.FaceWebService.start(0);
        // The stand-in does not report headers: wrap its handler so the server side records them.
        List<String> serverSaw = Collections.synchronizedList(new ArrayList<>());
        stubserver.FaceWebService service = new stubserver.FaceWebService();
        // Replaces the root handler with one that records the path and the X-Trace header, then
        // hands the exchange to a fresh service object so requests still get normal answers.
        server.removeContext("/");
        server.createContext("/", ex -> {
            serverSaw.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("X-Trace"));
            service.handle(ex);
        });
        List<String> tracked = Collections.synchronizedList(new ArrayList<>());
        // The tracker sees each connection before it is sent: it records method and URL, and the
        // header it sets must then show up in serverSaw, proving tracker headers reach the server.
        Tracker tracker = c -> {
            tracked.add(c.getMethod() + " " + c.getUrl());
            c.setHeaders(Map.of("X-Trace", "seen"));
        };
        List<Object> answers = new ArrayList<>();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            sdk.setListener(tracker);
            // The trailing slash is dropped on read, so base + "/" reads back as base and the
            // request goes to base + "/api/groups".
            sdk.setServiceUrl(base + "/");
            assertEquals(base, sdk.getServiceUrl());
            sdk.getResults().createCollection("g1", new JSONObject().put("name", "one"), new CommandCallback() {
                public void onSuccess(Object data) { answers.add(data); }
                public void onError(String message) { answers.add("error " + message); }
            });
            // Either callback ends the wait; if the answer is not a GroupItem, the assertion
            // message shows the error text.
            waitFor(() -> !answers.isEmpty());
            assertTrue(String.valueOf(answers), answers.get(0) instanceof GroupItem);
            assertEquals(List.of("POST " + base + "/api/groups"), tracked);
            assertEquals(List.of("/api/groups seen"), serverSaw);
        } finally {
            server.stop(0);
        }
        // A non-URL, the default address and null all read back as null (the default endpoint).
        sdk.setServiceUrl("not a url");
        assertNull(sdk.getServiceUrl());
        sdk.setServiceUrl("https://faceapi.example/");
        assertNull(sdk.getServiceUrl());
    }

    @Test
    public void colourSchemeCustomisationAndFileLogReachTheCaptureScreen() throws Exception {
        // A front camera and the CAMERA permission let initialize succeed; ready only flips when
        // it reports ok, so a failed init ends in a waitFor timeout.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        boolean[] ready = new boolean[1];
        sdk.initialize(app, (ok, error) -> ready[0] = ok);
        waitFor(() -> ready[0]);

        // Turned on before the capture starts, so the run below writes its log file.
        sdk.logger.fileLoggingEnabled = true;
        sdk.setServiceUrl("http://127.0.0.1:9/");
        List<View> clicks = new ArrayList<>();
        sdk.setButtonListener(clicks::add);
        List<CaptureResult> results = new ArrayList<>();
        // The capture first opens the permission activity; creating it starts FaceCaptureActivity,
        // whose intent carries the service URL without its trailing slash.
        sdk.startFaceCapture(app, results::add, null);
        Intent permission = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(com.ralnevio.common.CameraPermissionsActivity.class, permission).create();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9", screen.getStringExtra("serviceUrl"));
        String logDir = sdk.logDir;
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The front camera turns the screen light on: the hint follows the front text colour.
        ColorScheme scheme = new ColorScheme();
        scheme.setColor(ColorKey.CAMERA_SCREEN_FRONT_HINT_LABEL_TEXT, 0xFF123456);
        // With the front camera in use, the hint label takes the front hint colour 0xFF123456 from
        // the posted scheme.
        post(sdk.getSettings().getStateLiveData(), scheme);
        assertEquals(0xFF123456, ((TextView) activity.findViewById(R.id.hintLabel)).getCurrentTextColor());

        ViewGroup header = activity.viewBinding.headerLayout, footer = activity.viewBinding.footerLayout;
        // The header gets one item and the footer one item whose tag 1001 becomes its view tag, so
        // findViewWithTag can reach it.
        JSONObject custom = new JSONObject("{\"header\":[{\"text\":\"Help\"}],\"footer\":[{\"text\":\"Close\",\"tag\":1001}]}");
        post(sdk.getSettings().getCustomizationData(), custom);
        assertEquals(1, header.getChildCount());
        assertEquals("Close", ((TextView) footer.findViewWithTag(1001)).getText().toString());
        // Posting null empties both containers; posting custom again rebuilds them, so the click
        // below hits a freshly built view.
        post(sdk.getSettings().getCustomizationData(), null);
        assertEquals(0, header.getChildCount() + footer.getChildCount());
        post(sdk.getSettings().getCustomizationData(), custom);

        // One click both reports the view to the button listener and cancels the capture: the
        // result carries CANCEL and the activity finishes.
        footer.findViewWithTag(1001).performClick();
        assertSame(footer.findViewWithTag(1001), clicks.get(0));
        assertEquals(CaptureErrorCode.CANCEL, results.get(0).getException().getErrorCode());
        assertTrue(activity.isFinishing());

        // The run's log went to <files>/FaceSdk/face/face_log_<time>/ (the folder is fixed at the first init).
        assertTrue(logDir, logDir.contains("/FaceSdk/face/face_log_"));
        File log = new File(logDir, "face_log.txt");
        // The length is taken after the run; logging afterwards leaves the file unchanged even
        // though fileLoggingEnabled is still true.
        long length = log.length();
        assertTrue(length > 0);
        sdk.logger.info("after the run");
        assertEquals(length, log.length());
    }
}
