/*
 * Shows, sizes and moves a DragView together with a companion view. A shown flag makes repeated
 * show calls no-ops until the DragView's dismiss listener hides both views and clears it. The size
 * comes from explicit numbers or from another view, and it reaches the DragView before it becomes
 * visible. Touch moves then place the DragView using an offset recorded at touch start.
 */
package app.person.film

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pririvia.camera.person.widget.DragView

class DragController(
    private var activity: AppCompatActivity?,
    private var dragView: DragView?,
    private var view: View?
) {

    private var width = 0
    private var height = 0
    /**
     * Cleared only by the dismiss listener set in init.
     */
    private var isShown = false
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    init {
        // 拖拽视图消失时隐藏视图并重置显示状态
        dragView?.setListener(object : DragView.DismissListener {
            override fun onDismiss() {
                dragView?.visibility = View.GONE
                view?.visibility = View.GONE
                isShown = false
            }
        })
    }

    private fun updateSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        dragView?.setParam(width, height)
    }

    /**
     * 从View计算Size
     */
    private fun updateSizeFromView(view: View) {
        // Reads 0 for a view that has not been laid out yet.
        this.width = view.width
        this.height = view.height
        dragView?.setParam(view.width, view.height)
    }

    fun dismiss() {
        dragView?.dismiss()
    }

    fun isHidden(): Boolean {
        return !isShown
    }

    fun moveTouchCenter(x: Float, y: Float) {
        val targetX = x - touchOffsetX
        val targetY = y - touchOffsetY
        dragView?.setTouchCenter(targetX.toInt(), targetY.toInt())
    }

    /**
     * Screen coordinates minus the offset recorded from event.x/y keep the grab point under the
     * finger. For example, rawX 300 with offset 40 gives 260, and toInt truncates any fraction.
     */
    fun onTouchMove(event: MotionEvent) {
        val targetX = event.rawX - touchOffsetX
        val targetY = event.rawY - touchOffsetY

        dragView?.setTouchCenter(targetX.toInt(), targetY.toInt())
    }

    /**
     * Afterwards the null checks make every call that touches the views do nothing, while isShown
     * keeps its value.
     */
    fun reset() {
        activity = null

        dragView?.release()
        dragView = null
        this.view = null
    }

    fun setTouchOffset(offsetX: Float, offsetY: Float) {
        touchOffsetX = offsetX
        touchOffsetY = offsetY
    }

    fun recordTouchOffset(event: MotionEvent) {
        touchOffsetX = event.x
        touchOffsetY = event.y
    }

    fun showWithSize(width: Int, height: Int) {
        if (isShown) return

        isShown = true
        // 需要指定大小
        updateSize(width, height)
        dragView?.visibility = View.VISIBLE
        this.view?.visibility = View.VISIBLE

        dragView?.show()
    }

    fun showForView(view: View) {
        if (isShown) return

        isShown = true
        updateSizeFromView(view)
        dragView?.visibility = View.VISIBLE
        this.view?.visibility = View.VISIBLE

        dragView?.show()
    }
}
