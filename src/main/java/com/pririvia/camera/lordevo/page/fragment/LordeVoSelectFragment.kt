/*
 * Shows one page of a picture selection: the page index and a builder class name come from the
 * fragment arguments, and the page shows either a bitmap the host activity has already cached for
 * that index or a newly rendered one. Rendering runs on the Default dispatcher. It creates the
 * builder by reflection, draws it onto a bitmap sized by the builder, stores the result in the
 * activity's cache and then adds it to the scroller as an image. The host must be a
 * LordeVoSelectActivity. The loading job is cancelled and the scroller emptied when the view is
 * destroyed.
 */
package com.pririvia.camera.lordevo.page.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.camera.util.BuglyHelper
import app.device.animateAlpha
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.page.LordeVoSelectActivity
import java.util.ArrayList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LordeVoSelectFragment : Fragment() {

    companion object {

        const val EXT_INDEX = "ext_index"
        const val EXT_STYLE = "ext_style"


        /**
         * Index and style go into the arguments Bundle, so they are kept when the fragment is
         * recreated, and onAttach reads them back.
         */
        fun newInstance(index: Int, style: String) = LordeVoSelectFragment().apply {
            arguments = Bundle().apply {
                putInt(EXT_INDEX, index)
                putString(EXT_STYLE, style)
            }
        }
    }

    private var job: Job? = null

    private var index = 0
    private var style = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.run {
            // Missing keys fall back to an empty style and index 0.
            style = getString(LordeVoSelectFragment.EXT_STYLE, "")
            index = getInt(LordeVoSelectFragment.EXT_INDEX, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.longpic_fragment_long_picture_select, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling keeps a render that is still running from reaching showPicture after the view
        // is gone.
        job?.cancel()
        val scroller = view?.findViewById<NestedScrollView>(R.id.scroller)
        scroller?.removeAllViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            // The cast throws ClassCastException if the fragment is hosted by any other activity
            // type.
            val activity = this as LordeVoSelectActivity
            val bitmap = activity.bitmapCache?.get(index)
            // With no cached bitmap and no film, the else branch runs showPicture with a null
            // bitmap.
            if (bitmap == null && activity.film != null) {
                try {
                    job = lifecycleScope.launch {
                        var mBitmap: Bitmap? = null
                        var mBuilder: LordeVoBaseBuilder? = null
                        try {
                        withContext(Dispatchers.Default) {
                            // The style holds the builder's class name
                            val c = Class.forName(style).getDeclaredConstructor(
                                Context::class.java, Film::class.java, ArrayList::class.java
                            )
                            // The builder class must declare a (Context, Film, ArrayList)
                            // constructor, or reflection throws; that is caught and reported
                            // inside the coroutine.
                            val builder = c.newInstance(
                                activity, activity.film!!, activity.photos
                            ) as LordeVoBaseBuilder
                            // The size is the builder's mWidth and mHeight truncated by toInt. For
                            // example, 1080.7 by 2400.2 gives a 1080×2400 ARGB_8888 bitmap, at 4
                            // bytes per pixel about 10.4 MB.
                            val canvasBitmap: Bitmap = Bitmap.createBitmap(
                                builder.mWidth.toInt(),
                                builder.mHeight.toInt(), Bitmap.Config.ARGB_8888
                            )
                            val canvas = Canvas(canvasBitmap)
                            builder.draw(canvas)
                            mBuilder = builder
                            mBitmap = canvasBitmap
                        }
                        } catch (e: Exception) {
                            // Rethrowing lets cancellation complete instead of being reported as
                            // an error.
                            if (e is CancellationException) throw e
                            BuglyHelper.reportException(e)
                        }

                        // After a failure both values stay null, so nothing is cached or shown and
                        // the progress bar stays visible.
                        if (mBitmap != null && mBuilder != null) {
                            // Caching by index lets a recreated page for the same index skip
                            // rendering.
                            activity.bitmapCache?.put(index, mBitmap!!)
                            showPicture(activity, mBitmap!!)
                            // Clearing job after success makes the cancel in onDestroyView a
                            // no-op.
                            job = null
                        }
                    }
                } catch (e: Exception) {
                    // Only failures in launching reach here; errors in the rendering work are
                    // caught inside the coroutine.
                    BuglyHelper.reportException(e)
                }
            } else {
                showPicture(activity, bitmap)
            }
        }
    }

    private fun showPicture(context: Context, bitmap: Bitmap?) {
        val ivP = ImageView(context)
        ivP.adjustViewBounds = true
        ivP.setImageBitmap(bitmap)
        val scroller = view?.findViewById<NestedScrollView>(R.id.scroller)
        // Index 0 puts the image before any existing children of the scroller.
        scroller?.addView(ivP, 0)

        val container = view?.findViewById<ConstraintLayout>(R.id.container)
        container?.run {
            animateAlpha(0f, 1f, 150)
        }

        val process = view?.findViewById<ProgressBar>(R.id.progress)
        process?.run {
            visibility = View.GONE
        }
        val root = view?.findViewById<ConstraintLayout>(R.id.container)
        root?.run {
            setBackgroundResource(android.R.color.transparent)
        }

        // Once the picture is in place, bottom_bg is shown and bottom_bg2 is hidden.
        view?.findViewById<View>(R.id.bottom_bg)?.run {
            visibility = View.VISIBLE
        }

        view?.findViewById<View>(R.id.bottom_bg2)?.run {
            visibility = View.GONE
        }
    }
}
