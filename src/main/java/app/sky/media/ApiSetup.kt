/*
 * Registers one BasicMessageChannel handler per method of three Pigeon-style APIs. bind wraps each
 * api call so it replies with a map holding "result", or "error" from wrapError when the call
 * throws. bindSync adapts a synchronous call by passing its return value straight to done. A setup
 * function must be given the messenger the Dart side talks to. Calling it again with a null api
 * unregisters every handler it set.
 */
package app.sky.media

import app.sky.media.Messages.*
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Host side of the Pigeon channels "dev.flutter.pigeon.<Api>.<method>": each message is the
 * argument's map (null for none), each reply a map holding "result" or "error". A null api clears
 * the handlers.
 */
@Suppress("UNCHECKED_CAST")
private fun <A : Any> bind(
    messenger: BinaryMessenger, name: String, api: A?,
    call: (A, Map<String, Any>?, (Any?) -> Unit) -> Unit
) {
    // The channel name is the prefix plus name, e.g. dev.flutter.pigeon.SkyMediaPlayerApi.play.
    // StandardMessageCodec decodes messages into plain maps, lists and primitives.
    val channel = BasicMessageChannel<Any>(messenger, "dev.flutter.pigeon.$name", StandardMessageCodec())
    // A channel holds at most one handler, so passing null removes whatever was set under this
    // name.
    if (api == null) {
        channel.setMessageHandler(null)
        return
    }
    channel.setMessageHandler { message, reply ->
        try {
            // The cast accepts a null message, which fromMap then receives for calls without
            // arguments. done may run later, from the api's own callback, for asynchronous
            // methods.
            call(api, message as Map<String, Any>?) { result -> reply.reply(hashMapOf("result" to result)) }
        } catch (e: Exception) {
            // Only exceptions thrown while call runs are caught here. The error map replaces the
            // result map, so a reply never holds both keys.
            reply.reply(hashMapOf("error" to Messages.wrapError(e)))
        }
    }
}

/** A call answered at once; a void method answers null. */
private fun <A : Any> bindSync(messenger: BinaryMessenger, name: String, api: A?, call: (A, Map<String, Any>?) -> Any?) =
    bind(messenger, name, api) { a, m, done -> done(call(a, m) as? Map<*, *>) }

/**
 * Binds all nineteen player methods under the SkyMediaPlayerApi prefix; a null api clears all of
 * them.
 */
object PlayerApiSetup {
    fun setUpSkyMediaPlayerApi(messenger: BinaryMessenger, api: PlayerApi?) {
        val p = "SkyMediaPlayerApi."
        // createPlayer takes no argument, so the message is ignored, and the new id is sent back
        // as a map.
        bindSync(messenger, p + "createPlayer", api) { a, _ -> a.createPlayer().toMap() }
        // Calls that return Unit reply with result null, because bindSync's map cast yields null
        // for Unit.
        bindSync(messenger, p + "disposePlayer", api) { a, m -> a.disposePlayer(PlayerId.fromMap(m)) }
        bindSync(messenger, p + "addListener", api) { a, m -> a.addListener(AddListenerMessage.fromMap(m)) }
        bindSync(messenger, p + "setTimeline", api) { a, m -> a.setTimeline(SetTimelineMessage.fromMap(m)) }
        bindSync(messenger, p + "createTexture", api) { a, m -> a.createTexture(PlayerId.fromMap(m)).toMap() }
        bindSync(messenger, p + "seek", api) { a, m -> a.seek(RenderFrameMessage.fromMap(m)) }
        bindSync(messenger, p + "setVideoSize", api) { a, m -> a.setVideoSize(VideoSizeMessage.fromMap(m)) }
        bindSync(messenger, p + "redrawLastFrame", api) { a, m -> a.redrawLastFrame(PlayerId.fromMap(m)) }
        bindSync(messenger, p + "getVolume", api) { a, m -> a.getVolume(PlayerId.fromMap(m)).toMap() }
        bindSync(messenger, p + "isLooping", api) { a, m -> a.isLooping(PlayerId.fromMap(m)).toMap() }
        bindSync(messenger, p + "detachTimeline", api) { a, m -> a.detachTimeline(PlayerId.fromMap(m)) }
        bindSync(messenger, p + "play", api) { a, m -> a.play(PlayerId.fromMap(m)) }
        bindSync(messenger, p + "isPlaying", api) { a, m -> a.isPlaying(PlayerId.fromMap(m)).toMap() }
        bindSync(messenger, p + "setDurationMode", api) { a, m -> a.setDurationMode(DurationModeMessage.fromMap(m)) }
        bindSync(messenger, p + "setNumberOfLoops", api) { a, m -> a.setNumberOfLoops(NumberOfLoopsMessage.fromMap(m)) }
        bindSync(messenger, p + "reset", api) { a, m -> a.reset(PlayerId.fromMap(m)) }
        bindSync(messenger, p + "pause", api) { a, m -> a.pause(PlayerId.fromMap(m)) }
        bindSync(messenger, p + "setPlaybackRange", api) { a, m -> a.setPlaybackRange(SetRangeMessage.fromMap(m)) }
        bindSync(messenger, p + "setLooping", api) { a, m -> a.setLooping(LoopingMessage.fromMap(m)) }
    }
}

object TimelineApiSetup {
    fun setUpSkyTimelineApi(messenger: BinaryMessenger, api: MediaApi?) {
        val p = "SkyTimelineApi."
        // create may return null, and the reply then carries result null.
        bindSync(messenger, p + "create", api) { a, m -> a.create(StringValueMessage.fromMap(m))?.toMap() }
        bindSync(messenger, p + "dispose", api) { a, m -> a.dispose(NativeAddress.fromMap(m)) }
        // seek and readBytes are asynchronous. The handler returns at once, and the reply is sent
        // when the api invokes the Result callback, with null if that value is null.
        bind(messenger, p + "seek", api) { a, m, done ->
            a.seek(SeekMessage.fromMap(m), Messages.Result<BooleanValueMessage> { done(it?.toMap()) })
        }
        bind(messenger, p + "readBytes", api) { a, m, done ->
            a.readBytes(NativeAddress.fromMap(m), Messages.Result<BytesValueMessage> { done(it?.toMap()) })
        }
        bindSync(messenger, p + "open", api) { a, m -> a.open(OpenMessage.fromMap(m)) }
    }
}

object GpuApiSetup {
    fun setUpMaxGpuTextureSize(messenger: BinaryMessenger, api: ValueSupplier?) {
        // This channel has no Sky prefix, and the supplier's value is converted to a map before
        // replying.
        bindSync(messenger, "MaxGpuTextureSize.getValue", api) { a, _ -> a.getValue().toMap() }
    }
}
