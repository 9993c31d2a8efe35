// Stand-in for the Flutter engine's MessageCodec: messages are not encoded in this process.
package io.flutter.plugin.common;

/**
 * Empty, unlike Flutter's, which declares encodeMessage and decodeMessage.
 */
public interface MessageCodec<T> {
}
