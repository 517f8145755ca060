/*
 * Flutter plugin entry point that hands engine attachment, activity attachment and every channel
 * call to PluginBridge; the other lifecycle callbacks do nothing.
 */
package app.bitmap;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class BitmapPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Passes this instance along with the binding.
        PluginBridge.attachEngine(binding,  this);
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        PluginBridge.attachActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The call and its result go to PluginBridge unchanged.
        PluginBridge.handleMethodCall(call, result);
    }
}
