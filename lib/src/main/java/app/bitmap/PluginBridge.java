/*
 * Routes Flutter method calls by name to FaceSdk. handleMethodCall uses reflection to find a
 * static method of this class with the call's name and a (JSONObject, Result) signature, parses
 * the argument text into that JSONObject, and invokes the method. Plain getters reply at once.
 * initialize, initializeWithLicense, startFaceCapture and startLiveness reply later from the SDK
 * callback: answer builds a JSON text and error converts any exception into it. attachEngine must
 * run before these calls, because it stores the application context they all share.
 */
package app.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.facesdk.FaceSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.LicenseCallback;
import configuration.License;
import exception.CaptureError;
import exception.LicenseError;
import exception.SdkError;
import model.CapturedFrame;
import response.SessionResult;

/**
 * Channel side of BitmapPlugin. A call reaches the private static adapter named like the FaceSdk
 * method, with the arguments as one JSON text; images and licence bytes travel as Base64, plain
 * values go back as themselves and structures as JSON text. SDK failures are put in that JSON as
 * "error": {"code", "message"}.
 */
final class PluginBridge {
    /**
     * The name the Dart side must use for the same channel.
     */
    static final String CHANNEL = "facesdk";

    /**
     * Stays null until attachEngine runs.
     */
    private static Context context;
    static Activity activity;

    private PluginBridge() {}

    static void attachEngine(FlutterPlugin.FlutterPluginBinding binding, MethodChannel.MethodCallHandler handler) {
        context = binding.getApplicationContext();
        // Each attach creates a new channel on the binding's messenger with the given handler.
        new MethodChannel(binding.getBinaryMessenger(), CHANNEL).setMethodCallHandler(handler);
    }

    static void attachActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    /**
     * Replies once through result: directly, or when the SDK callback fires. An unknown method name
     * answers notImplemented, and arguments that are no JSON text or an adapter that throws answer
     * error.
     */
    static void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        Method adapter;
        try {
            // Any method declared here with exactly these parameter types can be reached by name.
            // Invoking a private one needs no setAccessible, because the caller is this same
            // class.
            adapter = PluginBridge.class.getDeclaredMethod(call.method, JSONObject.class, MethodChannel.Result.class);
        } catch (NoSuchMethodException e) {
            result.notImplemented();
            return;
        }
        try {
            // Non-null arguments are expected as a String of JSON text. For example, {"url":null}
            // gives an object whose url is JSON null.
            JSONObject args = call.arguments == null ? new JSONObject() : new JSONObject((String) call.arguments);
            adapter.invoke(null, args, result);
        } catch (JSONException | IllegalAccessException e) {
            result.error("error", e.getMessage(), null);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the adapter threw, so its cause's message
            // is reported, for example a JSONException from getString.
            result.error("error", e.getCause().getMessage(), null);
        }
    }

    private static void getVersion(JSONObject args, MethodChannel.Result result) {
        result.success(FaceSdk.getInstance().getVersion());
    }

    private static void isInitialized(JSONObject args, MethodChannel.Result result) {
        result.success(FaceSdk.getInstance().isInitialized());
    }

    private static void tryClose(JSONObject args, MethodChannel.Result result) {
        result.success(FaceSdk.getInstance().tryClose());
    }

    private static void getServiceUrl(JSONObject args, MethodChannel.Result result) {
        result.success(FaceSdk.getInstance().getServiceUrl());
    }

    private static void setServiceUrl(JSONObject args, MethodChannel.Result result) throws JSONException {
        // isNull is true for both a missing key and a JSON null, and either one passes null to the
        // SDK.
        FaceSdk.getInstance().setServiceUrl(args.isNull("url") ? null : args.getString("url"));
        result.success(null);
    }

    private static void cancelCapture(JSONObject args, MethodChannel.Result result) {
        // Uses the stored application context, not the activity.
        FaceSdk.getInstance().cancelCapture(context);
        result.success(null);
    }

    private static void cancelLiveness(JSONObject args, MethodChannel.Result result) {
        FaceSdk.getInstance().cancelLiveness(context);
        result.success(null);
    }

    private static void initialize(JSONObject args, MethodChannel.Result result) {
        // Nothing is answered here; the reply comes from the licence callback.
        FaceSdk.getInstance().initialize(context, initCallback(result));
    }

    private static void initializeWithLicense(JSONObject args, MethodChannel.Result result) throws JSONException {
        // "license" holds Base64 text; a missing or null value passes null to decodeBase64.
        byte[] data = BitmapCodec.instance.decodeBase64(args.isNull("license") ? null : args.getString("license"));
        FaceSdk.getInstance().initializeWithLicense(context, new License(data), initCallback(result));
    }

    private static void startFaceCapture(JSONObject args, MethodChannel.Result result) {
        // Replies with {"image": Base64 text or null, "error": ...}. wrap turns a null frame's
        // null into JSON null, so the key stays present.
        FaceSdk.getInstance().startFaceCapture(context, capture -> answer(result, () -> {
            CapturedFrame frame = capture.getImage();
            return new JSONObject()
                    .put("image", JSONObject.wrap(frame == null ? null : BitmapCodec.instance.encodeBitmap(frame.getBitmap())))
                    .put("error", error(capture.getException()));
        }), null);
    }

    private static void startLiveness(JSONObject args, MethodChannel.Result result) {
        FaceSdk.getInstance().startLiveness(context, liveness -> answer(result, () -> {
            // images is always sent, and is an empty array when the SDK returns none.
            JSONArray images = new JSONArray();
            if (liveness.getImages() != null) {
                for (Bitmap image : liveness.getImages()) {
                    images.put(BitmapCodec.instance.encodeBitmap(image));
                }
            }
            // The status goes out as its enum constant name. wrap turns a null tag, transactionId
            // or age into JSON null, so every key is present.
            return new JSONObject()
                    .put("status", liveness.getStatus().name())
                    .put("tag", JSONObject.wrap(liveness.getTag()))
                    .put("transactionId", JSONObject.wrap(liveness.getTransactionId()))
                    .put("age", JSONObject.wrap(liveness.getAge()))
                    .put("images", images)
                    .put("error", error(liveness.getError()));
        }), null);
    }

    private static void getSessionResult(JSONObject args, MethodChannel.Result result) {
        SessionResult session = FaceSdk.getInstance().getSessionResult();
        // Replies with the session's JSON text, or null when there is no session or it has no
        // JSON.
        JSONObject json = session == null ? null : session.getJson();
        result.success(json == null ? null : json.toString());
    }

    private static LicenseCallback initCallback(MethodChannel.Result result) {
        // Both initialization paths reply with {"success": boolean, "error": object or null}.
        return (success, error) -> answer(result, () -> new JSONObject().put("success", success).put("error", error(error)));
    }

    /**
     * Lets the reply builders throw JSONException, which answer turns into an error reply.
     */
    private interface JsonReply {
        JSONObject build() throws JSONException;
    }

    /**
     * Replies exactly once, either with success or with error.
     */
    private static void answer(MethodChannel.Result result, JsonReply reply) {
        try {
            result.success(reply.build().toString());
        } catch (JSONException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    private static Object error(Exception e) throws JSONException {
        if (e == null) {
            // Returns JSON null rather than Java null, because org.json's put removes the key when
            // the value is null.
            return JSONObject.NULL;
        }
        // Takes the code from CaptureError or LicenseError, and otherwise reads e as an SdkError.
        // The reply carries the code's enum name and the message.
        Enum<?> code = e instanceof CaptureError ? ((CaptureError) e).getErrorCode()
                : e instanceof LicenseError ? ((LicenseError) e).getErrorCode() : ((SdkError) e).getErrorCode();
        return new JSONObject().put("code", code.name()).put("message", JSONObject.wrap(e.getMessage()));
    }
}
