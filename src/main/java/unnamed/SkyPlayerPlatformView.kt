/*
 * Hosts an edit-player view inside a Flutter platform view, building it lazily on the first
 * getView call from a timeline description passed as creation arguments. The arguments are copied
 * into params at construction, and buildTimeline turns the "timeline" entry into a SkyTimeline.
 * getView attaches that timeline, sets the loop count and registers this object as play-state,
 * completion and surface listener. Whenever the surface is created or changed, playback restarts
 * from position zero. The companion keeps one shared reference to the latest created view, which
 * dispose clears only if it still belongs to this instance.
 */
package unnamed

import android.content.Context
import android.view.SurfaceHolder
import android.view.View
import app.sky.media.findTimeline
import app.sky.media.fromMap2
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyTimeline
import io.flutter.plugin.platform.PlatformView
import java.security.InvalidParameterException
import java.util.HashMap

internal class SkyPlayerPlatformView(
    val context: Context,
    val viewId: Int,
    o: Any?
) : PlatformView,
    SkyEditPlayerView.OnPlayStateListener,
    SkyEditPlayerView.OnCompletionListener,
    SkyEditPlayerView.OnSurfaceHolderCallback {

    /**
     * Keys are stringified, and non-map arguments leave params empty, in which case getView throws
     * because no timeline is found.
     */
    val params = HashMap<String, Any?>().apply {
        if (o is Map<*, *>) {
            o.forEach { (key, value) ->
                put(key.toString(), value)
            }
        }
    }

    private fun buildTimeline(): SkyTimeline? {
        val timelineMap = params["timeline"] ?: return null

        // A non-map timeline entry is treated like a missing one and yields null.
        if (timelineMap !is Map<*, *>) return null

        val temp = HashMap<String, Any>()
        // Null values are dropped because the target map holds non-null Any.
        timelineMap.forEach { (key, value) ->
            if (value != null) temp[key.toString()] = value
        }
        return findTimeline(fromMap2(temp))
    }

    companion object {
        const val TAG = "SkyEditPlayerViewTest"

        // the most recently created player view, shared across instances
        private var sharedPlayerView: SkyEditPlayerView? = null
        val currentPlayerView: SkyEditPlayerView?
            get() = sharedPlayerView
        fun setPlayerView(view: SkyEditPlayerView?) {
            sharedPlayerView = view
        }
    }

    private var playerView: SkyEditPlayerView? = null

    override fun getView(): View {
        // Returns the cached view, so repeated getView calls never rebuild the player or reattach
        // the timeline.
        playerView?.also { return it }

        "getView() called $params"

        val timeline = buildTimeline() ?: throw InvalidParameterException("failed to get SkyTimeline instance.")

        playerView = SkyEditPlayerView(context).apply {
            // Replaces any earlier shared view, so the most recently created instance wins.
            Companion.setPlayerView(this)
            id = this@SkyPlayerPlatformView.viewId
        }.also { player ->
            player.attachTimeline(timeline)
            player.setNumberOfLoops(-1)
            player.onPlayStateListener = this
            player.onCompletionListener = this
            player.onSurfaceHolderCallback = this
        }

        return playerView!!
    }

    override fun dispose() {
        playerView?.destroy()
        // Clears the shared reference only when it still points to this instance's view.
        if (currentPlayerView === playerView) Companion.setPlayerView(null)
    }

    override fun onPlayStateChanged(
        view: SkyEditPlayerView?,
        state: SkyEditPlayerView.PlayState?
    ) {
        "onPlayStateChanged() called with: p0 = $view, p1 = $state"
    }

    override fun onCompletion(view: SkyEditPlayerView?) {
    }

    override fun surfaceChanged(
        holder: SurfaceHolder?,
        format: Int,
        width: Int,
        height: Int
    ) {
        "surfaceChanged() called with: p0 = $holder, p1 = $format, p2 = $width, p3 = $height"
        // Seeking to 0.0 before play makes every surface change restart from the beginning instead
        // of resuming.
        playerView?.seek(0.0)
        playerView?.play()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        "surfaceCreated() called with: p0 = $holder"
        playerView?.seek(0.0)
        playerView?.play()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        "surfaceDestroyed() called with: p0 = $holder"
    }
}
