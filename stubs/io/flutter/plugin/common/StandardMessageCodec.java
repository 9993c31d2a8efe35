// Stand-in for the Flutter engine's StandardMessageCodec: messages are passed as they are.
package io.flutter.plugin.common;

/**
 * Declares no encoding, unlike Flutter's.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
