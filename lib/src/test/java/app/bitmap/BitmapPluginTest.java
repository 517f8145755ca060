/*
 * Drives BitmapPlugin through onMethodCall with JSON argument strings, the way the host side does,
 * and records each answer as text so asserts can compare success values, error codes and
 * notImplemented alike. The capture case then walks the real start path: permission screen,
 * capture activity, a frame handed in as an encoded bitmap, and the base64 image in the JSON
 * reply.
 */
package app.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.FaceSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BitmapPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BitmapPlugin plugin = new BitmapPlugin();
    private final List<String> answers = new ArrayList<>();

    @After
    public void tearDown() {
        // Each test ends by cancelling any open capture, closing the SDK and removing fake
        // cameras, so the shared singleton starts the next test clean.
        FaceSdk.getInstance().cancelCapture(app);
        FaceSdk.getInstance().tryClose();
        ShadowCamera.clearCameraInfo();
    }

    /** Sends one call as the host does; the answer lands in answers. */
    private void call(String method, String jsonArgs) throws Exception {
        plugin.onMethodCall(new MethodCall(method, jsonArgs), new MethodChannel.Result() {
            public void success(Object value) { answers.add(String.valueOf(value)); }
            public void error(String code, String message, Object details) { answers.add("error " + code); }
            public void notImplemented() { answers.add("notImplemented"); }
        });
    }

    /** Waits for the single answer (callbacks come from background work via the main looper). */
    private String answer() throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper every 20 ms so answers posted there
        // get delivered.
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer is expected per call; a second answer would fail here.
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    private String send(String method, String jsonArgs) throws Exception {
        call(method, jsonArgs);
        return answer();
    }

    @Test
    public void hostCallsAreAnsweredAndACapturedImageComesBackAsBase64() throws Exception {
        List<String> channels = new ArrayList<>();
        // The fake messenger only records channel names, showing the plugin registers a handler on
        // a single channel.
        BinaryMessenger messenger = (channel, handler) -> channels.add(channel);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        assertEquals(List.of("facesdk"), channels);

        assertEquals("6.3.3356", send("getVersion", null));
        assertEquals("notImplemented", send("startScan", null));
        // An empty JSON object is valid arguments for initialize, while a string that is not JSON
        // comes back as an error whose code is error.
        assertEquals("{\"success\":true,\"error\":null}", send("initialize", "{}"));
        assertEquals("error error", send("initialize", "not json"));
        // Initialised without a licence, the session result reports licensed as false.
        assertFalse(new JSONObject(send("getSessionResult", null)).getBoolean("licensed"));

        // startFaceCapture answers when the capture screen delivers its frame.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // Both a camera and the camera permission are set up first; without them the start ends in
        // an error instead of the capture screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("startFaceCapture", null);
        Intent permission = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(CameraPermissionsActivity.class, permission).create();
        Intent screen = shadowOf(app).getNextStartedActivity();
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class, screen).setup().get();
        assertTrue(answers.isEmpty());
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // startProcessing takes the bitmap in BitmapCodec's encoded form, the same codec used to
        // read the reply below.
        activity.startProcessing(BitmapCodec.instance.encodeBitmap(red));

        JSONObject reply = new JSONObject(answer());
        assertTrue(reply.isNull("error"));
        Bitmap image = BitmapCodec.instance.decodeBitmap(reply.getString("image"));
        assertEquals(40, image.getWidth());
        assertEquals(20, image.getHeight());
        int pixel = image.getPixel(20, 10);
        // The centre pixel (20, 10) must still be nearly pure red; the tolerance allows small
        // colour changes from encoding.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }
}
