// Stand-in for the Flutter embedding type MethodChannel, written from its callers.
package io.flutter.plugin.common;

/**
 * There is no codec or invokeMethod here, so nothing is sent to Dart, unlike Flutter's channel.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Null unregisters. There is no codec here, so a raw binary message gets the empty reply, which
     * the Dart side reads as a missing plugin; a host calls the handler with a MethodCall instead.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> reply.reply(null));
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
