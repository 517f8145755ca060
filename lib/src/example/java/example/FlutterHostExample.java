/*
 * Drives BitmapPlugin the way a Flutter engine would, with no engine running. A lambda
 * BinaryMessenger is handed to onAttachedToEngine, and then run sends five method calls in a fixed
 * order. Each call goes through send, which passes the plugin a Result that prints the answer.
 * send then pumps the main looper until print sets answered or ten seconds pass, so a call that
 * answers later from a callback is still printed before the next call starts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bitmap.BitmapPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Flutter host: attaches BitmapPlugin as the engine would and sends it a few method
 * calls, printing each answer. The SDK needs Android, so this runs under Robolectric:
 * mvn -B -q test -Dtest=FlutterHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    /**
     * The one instance is attached once in run and then receives every call.
     */
    private final BitmapPlugin plugin = new BitmapPlugin();
    private boolean answered;

    @Test
    public void run() throws InterruptedException {
        // Stands in for the engine's messenger; the plugin opens its method channel on it.
        BinaryMessenger messenger = (channel, handler) -> System.out.println("channel opened: " + channel);
        // Attaching must come first, because the plugin gets its application context and messenger
        // from this binding.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));

        send("getVersion", null);
        // Arguments travel as one JSON string, and calls that take none send null.
        send("setServiceUrl", "{\"url\":\"http://127.0.0.1:8080/\"}");
        send("getServiceUrl", null);
        send("initialize", null);
        send("startScan", null);
    }

    /** Sends one call as Dart would and prints its answer; initialize answers later, from its callback. */
    private void send(String method, String jsonArgs) throws InterruptedException {
        // Cleared before the call, so the wait below ends only on a print made after this point.
        answered = false;
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { print(method + " -> " + value); }
            public void error(String code, String message, Object details) { print(method + " -> error " + code + ": " + message); }
            public void notImplemented() { print(method + " -> not implemented"); }
        };
        try {
            plugin.onMethodCall(new MethodCall(method, jsonArgs), result);
        } catch (Exception e) {
            result.error("error", e.getMessage(), null); // what the real MethodChannel does
        }
        // Sleeps 20 ms and then runs the tasks queued on the main looper. If nothing answers
        // within 10000 ms, the loop simply ends and the next call goes ahead.
        for (long end = System.currentTimeMillis() + 10000; !answered && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Every Result outcome ends up here, so success, error or notImplemented each ends the wait.
     */
    private void print(String line) {
        System.out.println(line);
        answered = true;
    }
}
