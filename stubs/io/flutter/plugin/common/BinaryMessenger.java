// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host, not served): messages
// travel as objects between handlers inside this process; nothing is encoded to bytes.
package io.flutter.plugin.common;

/**
 * Lacks Flutter's two-argument send and its task-queue handler overloads.
 */
public interface BinaryMessenger {

    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Sends a message from the platform side to the Dart side of the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or, with null, clears) the platform-side handler of a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
