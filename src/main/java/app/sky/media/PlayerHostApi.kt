/*
 * Serves the Dart-callable player API on Android. Each call carries a player id, looks the
 * PlayerEntry up in PlayerRegistry and forwards to the native SkyMediaPlayer. Null or unknown ids
 * throw, except in pause. createPlayer must come first: it builds the player with its own
 * SurfaceTexture and returns the id. The first setVideoSize call for that id binds a Surface to
 * the texture, which attachedSurfaces tracks. addListener installs a PlayerEventForwarder that
 * sends native callbacks back to Dart on the main thread.
 */
package app.sky.media

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.sky.media.Messages.*
import com.yy.skymedia.SkyMediaPlayer
import com.yy.skymedia.SkyMediaPlayer.OnPlayerListener
import com.yy.skymedia.SkyMediaPlayer.PlayState
import com.yy.skymedia.SkyTimeRange
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.toSkyTimeRange
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.TextureRegistry
import java.security.InvalidParameterException

class PlayerHostApi(private val appContext: Context, private val textureRegistry: TextureRegistry, private val binaryMessenger: BinaryMessenger) : PlayerApi {
    /**
     * Display scale that setVideoSize uses to turn logical sizes from Dart into pixel sizes.
     */
    private val density: Float = appContext.resources.displayMetrics.density
    /**
     * Listener callbacks are re-posted through this onto the main looper, the thread Flutter's
     * platform channel calls are made from.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Relays one player's native callbacks to Dart. Each callback is posted to the main thread,
     * and only there is the player mapped back to its registry id. If that lookup fails, for
     * example because disposePlayer already removed the entry, the event is dropped rather than
     * sent without a target.
     */
    inner class PlayerEventForwarder(private val playerId: Long) : OnPlayerListener {
        // One Dart-side channel wrapper per forwarder, built on the host's messenger.
        private val eventApi = OnPlayerListenerFlutterApi(binaryMessenger)

        override fun onPlayFinish(player: SkyMediaPlayer?) {
            mainHandler.post { sendPlayFinish(player) }
        }

        override fun onPlayProgress(player: SkyMediaPlayer, currentTime: Double, totalTime: Double) {
            mainHandler.post { sendPlayProgress(player, currentTime, totalTime) }
        }

        override fun onPlayStateChanged(player: SkyMediaPlayer, fromState: PlayState, toState: PlayState) {
            mainHandler.post { sendPlayStateChanged(player, fromState, toState) }
        }

        override fun onRenderFrameFinish(player: SkyMediaPlayer?) {
            mainHandler.post { sendRenderFrameFinish(player) }
        }

        private fun sendPlayFinish(player: SkyMediaPlayer?) {
            val message = PlayFinishEvent()
            // The constructor value sent here is the listener id given to addListener; the
            // player's own registry id goes into target.
            message.listenerId = playerId
            message.target = if (player == null) null else PlayerRegistry.findPlayerId(player)
            if (message.target != null) {
                eventApi.onPlayFinish(message, ::ignorePlayFinishReply)
            }
        }

        private fun sendPlayProgress(player: SkyMediaPlayer, currentTime: Double, totalTime: Double) {
            val message = PlayProgressEvent()
            message.listenerId = playerId
            message.target = PlayerRegistry.findPlayerId(player)
            message.currentTime = currentTime
            message.totalTime = totalTime
            if (message.target != null) {
                eventApi.onPlayProgress(message, ::ignorePlayProgressReply)
            }
        }

        private fun sendPlayStateChanged(player: SkyMediaPlayer, fromState: PlayState, toState: PlayState) {
            val message = PlayStateChangedEvent()
            message.listenerId = playerId
            message.target = PlayerRegistry.findPlayerId(player)
            // States travel as enum ordinals, so the Dart side must list PlayState values in the
            // same order.
            message.fromState = fromState.ordinal.toLong()
            message.toState = toState.ordinal.toLong()
            if (message.target != null) {
                eventApi.onPlayStateChanged(message, ::ignorePlayStateReply)
            }
        }

        private fun sendRenderFrameFinish(player: SkyMediaPlayer?) {
            val message = RenderFrameEvent()
            message.listenerId = playerId
            message.target = PlayerRegistry.findPlayerId(player)
            if (message.target != null) {
                eventApi.onRenderFrameFinish(message, ::ignoreRenderFrameReply)
            }
        }

        // The reply carries no data for these events; these callbacks only fill the reply
        // parameter.
        private fun ignorePlayFinishReply(reply: Void?) {}

        private fun ignorePlayProgressReply(reply: Void?) {}

        private fun ignorePlayStateReply(reply: Void?) {}

        private fun ignoreRenderFrameReply(reply: Void?) {}
    }
    /** Ids of the players that already have a Surface. */
    private val attachedSurfaces = HashSet<Long>()

    override fun createPlayer(): PlayerId {
        // The texture is made before an id is taken, so a failure here leaves the registry and the
        // counter untouched.
        val entry = textureRegistry.createSurfaceTexture() ?: throw Exception("failed to create SurfaceTexture")

        val player = PlayerEntry(SkyMediaPlayer(), entry)

        // The counter starts at 0 and is pre-incremented, so the first player gets id 1; ids are
        // not reused, because disposing never lowers the counter.
        val nextPlayerId = ++PlayerRegistry.nextPlayerId
        PlayerRegistry.players[nextPlayerId] = player



        val result = PlayerId()
        result.id = nextPlayerId
        return result
    }

    override fun disposePlayer(playerId: PlayerId?) {
        if (playerId == null) {
            throw InvalidParameterException("pause() is called with null param")
        }
        // The entry is removed before the player is destroyed, so events still queued for it find
        // no id and the forwarder drops them. An unknown id throws before anything is released.
        val playerEntry: PlayerEntry? = PlayerRegistry.players.remove(playerId.id)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            // Removes the entry, destroys the player and releases its texture.
            playerEntry.mediaPlayer.destroy()
            playerEntry.surfaceTextureEntry.release()
            attachedSurfaces.remove(playerId.id)
        }

    }

    /**
     * Returns the id of the texture made in createPlayer; no new texture is created, so repeated
     * calls give the same id.
     */
    override fun createTexture(playerId: PlayerId?): TextureMessage {
        if (playerId == null) {
            throw InvalidParameterException("setNumberOfLoops() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            val result = TextureMessage()
            result.textureId = playerEntry.surfaceTextureEntry.id()
            return result
        }
    }

    override fun setVideoSize(size: VideoSizeMessage?) {
        if (size == null) {
            throw InvalidParameterException("setSurfaceSize() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(size.target)
        // This is null when either the entry or its SurfaceTexture is missing; the checks below
        // tell the two cases apart.
        val surfaceEntry: SurfaceTexture? = playerEntry?.surfaceTextureEntry?.surfaceTexture();
        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else  if (surfaceEntry == null) {
            throw Exception("failed to create SurfaceTexture")
        } else {
            // Logical sizes are scaled by density and truncated: 360 x 202.5 at density 2.0 gives
            // 720 x 405, and a width of 100.3 at 1.5 gives 150.
            surfaceEntry.setDefaultBufferSize((size.width * density).toInt(), (size.height * density).toInt())
            // After the first call, only the new size is reported, and the Surface made then stays
            // bound. The first call wraps the texture in a Surface, hands it to the player and
            // records the id so the texture is not wrapped again.
            if (attachedSurfaces.contains(size.target.id)) {
                playerEntry.mediaPlayer.surfaceSizeChanged((size.width * density).toInt(), (size.height * density).toInt())
            } else {
                val surface = Surface(surfaceEntry)
                playerEntry.mediaPlayer.surfaceChanged(surface, (size.width * density).toInt(), (size.height * density).toInt())
                attachedSurfaces.add(size.target.id)
                // Attaching resets playback to the full range: it starts at 0, and -1 marks an
                // open end.
                val timeRange = SkyTimeRange()
                timeRange.beginTime = 0.0
                timeRange.endTime = -1.0
                playerEntry.mediaPlayer.setPlayRange(timeRange)
            }
        }
    }

    override fun getVolume(playerId: PlayerId?): VolumeMessage {
        if (playerId == null) {
            throw InvalidParameterException("getCurrentTime() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            val result = VolumeMessage()
            result.value = playerEntry.mediaPlayer.currentTime
            return result
        }
    }

    override fun setLooping(arg: LoopingMessage?) {
        if (arg == null) {
            throw InvalidParameterException("setAutoRedrawWhenTimelineChanged() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(arg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            playerEntry.mediaPlayer.autoRedrawWhenTimelineChanged = arg.flag
        }
    }

    override fun isLooping(playerId: PlayerId?): BooleanValueMessage {
        if (playerId == null) {
            throw InvalidParameterException("getAutoRedrawWhenTimelineChanged() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            val result = BooleanValueMessage()
            // Reads back the same player property that setLooping writes.
            result.value = playerEntry.mediaPlayer.autoRedrawWhenTimelineChanged
            return result
        }
    }

    override fun setTimeline(msg: SetTimelineMessage?) {
        if (msg == null) {
            throw InvalidParameterException("attachTimeline() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(msg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        }
        // A missing timeline id and a failed findTimeline lookup both end in the same exception
        // below.
        val timeline: SkyTimeline? =
            if (msg.timeline == null) null else findTimeline(msg.timeline)

        if (timeline == null) {
            throw Exception("timeline is null")
        } else {
            playerEntry.mediaPlayer.attachTimeline(timeline, null)
        }
    }

    override fun redrawLastFrame(playerId: PlayerId?) {
        if (playerId == null) {
            throw InvalidParameterException("redrawLastFrame() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            playerEntry.mediaPlayer.redrawLastFrame()
        }
    }

    override fun seek(arg: RenderFrameMessage?) {
        if (arg == null) {
            throw InvalidParameterException("seek() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(arg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            playerEntry.mediaPlayer.seek(arg.timestamp, arg.draw)
        }
    }

    override fun setPlaybackRange(arg: SetRangeMessage?) {
        if (arg == null) {
            throw InvalidParameterException("getCurrentTime() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(arg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            playerEntry.mediaPlayer.setPlayRange(arg.range.toSkyTimeRange())
        }

    }

    override fun addListener(arg: AddListenerMessage?) {
        if (arg == null) {
            throw InvalidParameterException("seek() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(arg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            // Each call assigns a fresh forwarder, so events report the listener id from the
            // latest call.
            playerEntry.mediaPlayer.onPlayerListener = PlayerEventForwarder(arg.onPlayerListenerId)
        }
    }

    override fun isPlaying(playerId: Messages.PlayerId?): BooleanValueMessage {
        if (playerId == null) {
            throw InvalidParameterException("isPlaying() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            val result = BooleanValueMessage()
            result.value = playerEntry.mediaPlayer.isPlaying
            return result
        }
    }

    override fun setDurationMode(msg: DurationModeMessage?) {
        if (msg == null) {
            throw InvalidParameterException("setDurationMode() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(msg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            // The Long from Dart is narrowed with toInt, which keeps only the low 32 bits; for
            // example 4294967297 becomes 1.
            playerEntry.mediaPlayer.setDurationMode(msg.durationMode.toInt())
        }
    }

    override fun setNumberOfLoops(msg: NumberOfLoopsMessage?) {
        if (msg == null) {
            throw InvalidParameterException("setNumberOfLoops() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(msg.target)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            // The same 32-bit narrowing as in setDurationMode applies here.
            playerEntry.mediaPlayer.setNumberOfLoops(msg.numberOfLoops.toInt())
        }
    }

    override fun pause(playerId: PlayerId?) {
        if (playerId == null) {
            throw InvalidParameterException("destroy() is called with null param")
        }
        // Pauses the player, which stays registered; an unknown id does nothing.
        val playerEntry = PlayerRegistry.findEntry(playerId)
        playerEntry?.mediaPlayer?.pause()
    }

    override fun play(playerId: PlayerId?) {
        if (playerId == null) {
            throw InvalidParameterException("play() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            playerEntry.mediaPlayer.play()
        }
    }

    override fun detachTimeline(playerId: PlayerId?) {
        if (playerId == null) {
            throw InvalidParameterException("detachTimeline() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            playerEntry.mediaPlayer.detachTimeline()
        }
    }

    override fun reset(playerId: PlayerId?) {
        if (playerId == null) {
            throw InvalidParameterException("play() is called with null param")
        }
        val playerEntry: PlayerEntry? = PlayerRegistry.findEntry(playerId)

        if (playerEntry == null) {
            throw Exception("mediaPlayer is null")
        } else {
            // Only the native player is reset: the registry entry, the texture and the
            // attachedSurfaces mark stay, so the next setVideoSize only resizes.
            playerEntry.mediaPlayer.reset()
        }
    }
}
