// Stand-in for the Flutter embedding type BinaryMessenger, written from its callers.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * No send methods here, unlike Flutter's messenger.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
