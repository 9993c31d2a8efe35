/*
 * Lets an ImageView act as a drag target by reporting its on-screen bounds as ViewData, with a
 * draggable flag set through setDraggable.
 */
package sample

import android.graphics.Rect
import android.widget.ImageView
import app.drag.DragTarget
import com.dralavo.draglayout.ViewData
import java.lang.ref.WeakReference

class ImageViewProvider(view: ImageView) : DragTarget<Any> {

    private var visible = false

    /**
     * Held weakly so the provider does not keep the view alive; once the view is collected,
     * createViewData returns null.
     */
    private var viewRef: WeakReference<ImageView>? = WeakReference(view)

    override fun setDraggable(visible: Boolean) {
        this.visible = visible
    }

    override fun isDraggable(): Boolean = visible

    override fun onPositionChanged(position: Int) { }

    override fun createViewData(data: Any): ViewData? {
        val view = viewRef?.get() ?: return null
        val viewData = ViewData()
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        viewData.left = rect.left
        viewData.top = rect.top
        viewData.right = rect.right
        viewData.bottom = rect.bottom
        // Width and height are the full view size, while the edges above come only from its
        // visible part.
        viewData.width = view.width
        viewData.height = view.height
        return viewData
    }

}
