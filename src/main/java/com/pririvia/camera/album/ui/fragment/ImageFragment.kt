/*
 * Shows one image of a preview pager, either in a zoomable PhotoView or, for the long-picture
 * type, in a plain ImageView inside its own layout. The arguments packed by newInstance decide the
 * layout in getLayoutId and the view kind in onInitData; onInitListener then reads the image,
 * position and drag key and loads the image. fitViewToImage fits the view to the screen and stores
 * viewWidth and viewHeight, which loadImage then reads to size the load request. Tap, drag, fling,
 * lift and dismiss events go to the host through PreviewListener, which is set in onAttach and
 * cleared in onDetach.
 */
package com.pririvia.camera.album.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.camera.util.ScreenUtils
import app.device.animateScale
import app.drag.DragManager
import app.drag.DragTarget
import app.image.ImageLoaderFactory
import com.pririvia.camera.album.R
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.ui.activity.ImageActivity
import com.pririvia.camera.base.fragment.BaseFragment
import com.github.chrisbanes.photoview.PhotoView
import app.gesture.OnActionUpListener
import app.gesture.OnFlingListener
import app.gesture.OnViewDragListener

class ImageFragment : BaseFragment(), OnActionUpListener, OnViewDragListener, OnFlingListener {
    /**
     * Callbacks the hosting ImageActivity receives for gestures on this page.
     */
    interface PreviewListener {
        fun stop()
        fun onDrag(dx: Float, dy: Float, startDragX: Float, startDragY: Float)
        fun onTap()
        fun onDismiss()
        fun onScale(scaleFactor: Float)
    }

    private var image: Image? = null
    private var position = 0
    private var key = 0
    private var photoView: PhotoView? = null
    private var imageSource: DragTarget<Image>? = null

    private var listener: PreviewListener? = null

    private var lordeVoView: ImageView? = null

    private var viewWidth = 0f
    private var viewHeight = 0f

    private var targetWidth = 0f
    private var targetHeight = 0f

    override fun onActionUp() {
        listener?.stop()
    }

    /**
     * Without arguments the normal layout is used; with arguments, ARG_TYPE must hold an
     * ImagePreviewType or the non-null cast throws.
     */
    override fun getLayoutId() = if (null == arguments) {
        R.layout.album_img_fragment
    } else {
        val type = requireArguments().getSerializable(ARG_TYPE) as ImagePreviewType
        if (type == ImagePreviewType.FILMLONGPICTURE) {
            R.layout.album_img_long_picture_fragment
        } else {
            R.layout.album_img_fragment
        }
    }

    private var previewType : ImagePreviewType = ImagePreviewType.FILMDETAIL

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)

        val arg : Bundle? = arguments
        if (arg != null){
            previewType = arg.getSerializable(ARG_TYPE) as ImagePreviewType
        }

        // In long-picture mode the image view is found by id inside the layout; otherwise the root
        // view itself is the PhotoView, and only that mode registers drag and lift listeners.
        if (previewType == ImagePreviewType.FILMLONGPICTURE) {
            lordeVoView = contentView?.findViewById<ImageView>(R.id.img)
        } else {
            photoView = contentView as PhotoView?
            photoView?.setOnViewDragListener(this)
            photoView?.setOnActionUpListener(this)
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        val arg = arguments
        // With no arguments the host activity is finished and nothing is loaded.
        if (arg == null) {
            val activity = activity
            activity?.finish()
            return
        }

        key = arg.getInt(ARG_KEY)
        image = arg.getParcelable<Image>(ARG_IMAGE)
        position = arg.getInt(ARG_POSITION)
        // Looks up the drag target that DragManager holds under the key passed in.
        imageSource = DragManager.getInstance().getView(key)

        if (previewType == ImagePreviewType.FILMLONGPICTURE) {
            lordeVoView?.setOnClickListener { listener?.onTap() }
        } else {
            photoView?.setOnClickListener { listener?.onTap() }
        }

        // Runs last because loadImage needs image and previewType already set.
        loadImage()

    }

    override fun onViewDrag(dx: Float, dy: Float, startDragX: Float, startDragY: Float) {
        // Only PhotoView mode forwards drags; long-picture mode never registers this listener.
        if (photoView == null) {
            return
        }

        listener?.onDrag(dx, dy, startDragX, startDragY)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an ImageActivity, or this cast throws when the fragment attaches.
        listener = context as ImageActivity
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Stops the host's current action and returns false, so the fling is reported as not consumed.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        listener?.stop()
        return false
    }

    /**
     * Shrinks the PhotoView to scale 0 over 350 ms and then tells the host to dismiss; in
     * long-picture mode photoView is null, so neither happens.
     */
    fun fadeOutAndClose() {
        photoView?.let { it.animateScale(0.0f, 350, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                listener?.onDismiss()
            }
        }) }
    }

    private fun loadImage() {
        image?.let {
            if (previewType == ImagePreviewType.FILMLONGPICTURE) {
                lordeVoView?.let { view ->
                    fitViewToImage(view, it)

                    // The local targetWidth and targetHeight hide the fields; the width is the
                    // screen width less 50 dp, and the height keeps the fitted aspect ratio, e.g.
                    // 1080 px less 150 px at density 3 gives 930, and a 1080x3000 fit gives a
                    // height of about 2583.
                    val targetWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(50f)
                    val targetHeight = targetWidth / viewWidth * viewHeight
                    val layoutParams = view.layoutParams
                    layoutParams.width = targetWidth
                    layoutParams.height = targetHeight.toInt()


                    ImageLoaderFactory.forFragment(this).setUrl(it.path!!)
                        .placeholderRes(R.drawable.album_sp_img_loading)
                        .into(view)
                }
            } else {
                fitViewToImage(photoView, it)

                // Each side is capped at 1.5 times the fitted view, e.g. a 4000x3000 image fitted
                // to 1080x810 gives a request of 1620x1215.
                targetWidth = if (it.width > (viewWidth / 2 * 3)) {
                    viewWidth / 2 * 3
                } else {
                    it.width.toFloat()
                }
                targetHeight = if (it.height > (viewHeight / 2 * 3)) {
                    viewHeight / 2 * 3
                } else {
                    it.height.toFloat()
                }


                ImageLoaderFactory.forFragment(this).setUrl(it.path!!)
                    .placeholderRes(R.drawable.album_sp_img_loading)
                    .resize(targetWidth, targetHeight)
                    .into(photoView ?: throw NullPointerException("null cannot be cast to non-null type android.widget.ImageView"))

                // PhotoView gets the same size that was requested from the loader.
                photoView?.setSize(targetWidth, targetHeight)
            }
        }


    }

    /**
     * Portrait images are bound by the screen width when the screen is narrower than the image's
     * ratio, and by the screen height otherwise. Landscape and square images always fill the
     * screen width. Example: a 1000x2000 image (ratio 0.5) on a 1080x2340 screen (ratio about
     * 0.46) gives 1080x2160. When both dimensions are zero, it returns early and leaves viewWidth
     * and viewHeight unchanged.
     */
    private fun fitViewToImage(view: View?, image: Image) {
        if (view == null) {
            return
        }
        if (image.width.toFloat() == 0f && image.height.toFloat() == 0f) {
            return
        }

        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()

        if (image.width < image.height) {
            val targetWHRatio: Float = image.width.toFloat() / image.height.toFloat()
            val screenWHRatio: Float = screenWidth.toFloat() / screenHeight.toFloat()

            if (screenWHRatio < targetWHRatio) {
                viewWidth = screenWidth.toFloat()
                viewHeight = viewWidth / targetWHRatio
            } else {
                viewHeight = screenHeight.toFloat()
                viewWidth = viewHeight * targetWHRatio
            }
        } else {
            viewWidth = screenWidth.toFloat()
            viewHeight = viewWidth * image.height / image.width
        }

        val layoutParams = view.layoutParams
        layoutParams.width = viewWidth.toInt()
        layoutParams.height = viewHeight.toInt()
        view.layoutParams = layoutParams
    }

    companion object {
        const val ARG_POSITION = "arg_position"

        const val ARG_IMAGE = "arg_img"

        const val ARG_KEY = "arg_key"

        const val ARG_TYPE = "arg_type"

        @JvmStatic
        fun newInstance(image: Image, position: Int, key: Int, type: ImagePreviewType): ImageFragment {
            val args = Bundle().apply {
                putParcelable(ARG_IMAGE, image)
                putInt(ARG_POSITION, position)
                putInt(ARG_KEY, key)
                putSerializable(ARG_TYPE, type)
            }
            val fragment = ImageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
