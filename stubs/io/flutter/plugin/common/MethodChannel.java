// Stand-in for the Flutter engine's MethodChannel: calls are routed through the BinaryMessenger
// within this process. A reply is null when no handler took the call (notImplemented), a
// one-element array for success and a three-element array (code, message, details) for error.
package io.flutter.plugin.common;

/**
 * A method-call layer over the messenger that uses no codec. Its replier, which builds the reply
 * envelopes, has no counterpart in Flutter's class.
 */
public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
            } else {
                Object[] envelope = (Object[]) reply;
                if (envelope.length == 1) {
                    callback.success(envelope[0]);
                } else {
                    callback.error((String) envelope[0], (String) envelope[1], envelope[2]);
                }
            }
        });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        // An exception from the handler propagates to the sender here, whereas Flutter's channel
        // catches it and replies with an error.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMethodCall((MethodCall) message, replier(reply)));
    }

    /** Turns a Result into the reply envelope described above. */
    public static Result replier(final BinaryMessenger.BinaryReply reply) {
        return new Result() {
            @Override
            public void success(Object result) {
                reply.reply(new Object[]{result});
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(new Object[]{errorCode, errorMessage, errorDetails});
            }

            @Override
            public void notImplemented() {
                reply.reply(null);
            }
        };
    }
}
