/*
 * Creates a SkyPlayerPlatformView for each Flutter platform-view request, with creation arguments
 * decoded by StandardMessageCodec and handed over unchanged.
 */
package unnamed

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class SkyPlayerViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        const val VIEW_TYPE = "com.yy.skymedia.SkyEditPlayerViewTest"
    }

    override fun create(
        context: Context?,
        viewId: Int,
        args: Any?
    ): PlatformView {
        // A null context fails here with a NullPointerException.
        return SkyPlayerPlatformView(
            context = context!!,
            viewId = viewId,
            args
        )
    }
}
