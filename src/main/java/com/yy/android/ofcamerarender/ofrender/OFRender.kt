/*
 * Renders a list of effects into a Bitmap in the background. init stores the application context
 * and the GL version, then asynchronously copies face model assets and initializes face models.
 * render optionally runs face detection on the first effect's texture bitmaps and writes the first
 * result's face-center values into the matching parameters of every effect. It then queues a task
 * on a single-thread executor and suspends until the listener reports a bitmap or an error code.
 */
package com.yy.android.ofcamerarender.ofrender

import android.content.Context
import android.graphics.Bitmap
import app.effect.config.Effect2
import app.util.createScope
import app.log.logSimpleNameInfo
import app.render.RenderManager
import app.render.callback.ResultListener
import h.e0.a.a.render.flags.RenderFlags
import app.render.gl.util.TraceLog
import app.render.model.FilterTask
import app.render.model.FrameResult
import app.render.model.RenderTask
import h.e0.a.a.render.support.OfRenderFileHelper
import app.render.worker.RenderTaskRunner
import com.yy.android.ofcamerarender.ofrender.bean.OFFilterParamPreset
import com.yy.android.ofcamerarender.ofrender.exception.RenderException
import com.yy.android.ofcamerarender.ofrender.utils.FaceUtils
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object OFRender {
    var appContext: Context? = null
    const val threadCount = 1
    /**
     * With threadCount of 1, queued render tasks run one at a time, in submission order.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(threadCount)

    /**
     * Stays -1 until init stores the queried version.
     */
    var openGlVersion = -1

    val cache = RenderFlags()

    private fun buildTask(
        filters: List<Effect2>,
        frameResults: List<FrameResult?>?,
        callback: ResultListener
    ): RenderTask {
        // Keeps the filters' order, one FilterTask per effect.
        val fs = mutableListOf<FilterTask>()
        for (f in filters) fs.add(FilterTask(f))
        return RenderTask(fs, frameResults, callback)
    }

    fun newParams(): RenderManager = RenderManager()

    fun init(context: Context) {
        appContext = context.applicationContext
        openGlVersion = TraceLog.queryGlVersion(context)
        // Printed in hex, so for example 196608 logs as 30000.
        logSimpleNameInfo("Open GL version : ${openGlVersion.toString(16)}")

        // init returns before the assets are copied; inside the coroutine the copy finishes before
        // initFaceModels runs.
        createScope(Dispatchers.Default).launch {
            OfRenderFileHelper.copyAssetDir(appContext, "face_model", "face")
            FaceUtils.initFaceModels()
        }
    }

    /**
     * Returns a Deferred; a RenderException from the listener is thrown when the Deferred is
     * awaited, not by this call.
     */
    @Throws(Exception::class)
    fun render(filters: List<Effect2>, isCalculateFace: Boolean = false) =
        createScope(Dispatchers.Default).async() {
            // Detection runs only when it is requested and at least one effect exists; otherwise
            // frameResults is null.
            val frameResults = if (filters.isNotEmpty() && isCalculateFace) {
                ArrayList<FrameResult?>().also { results ->
                    val textures = filters[0].textures
                    textures?.forEach {
                        val bitmapTemp = it.bitmap
                        bitmapTemp?.let {
                            // Sized to byteCount so the whole bitmap fits; textures without a
                            // bitmap are skipped, so there can be fewer results than textures.
                            val buffer = ByteBuffer.allocate(it.byteCount)
                            it.copyPixelsToBuffer(buffer)
                            // Each detection is awaited before the next starts, so results keep
                            // the textures' order.
                            val frameResult = FaceUtils.calculateAsync(
                                detectFeature = 5,
                                dectectInteral = 0L,
                                previewWidth = it.width,
                                previewHeight = it.height,
                                data = buffer.array(),
                                angle = 0f
                            ).await()
                            results.add(frameResult)
                        }
                    }
                }
            } else {
                null
            }

            // Fill face-center parameters from the first detected face
            frameResults?.let {
                if (it.isNotEmpty()) {
                    // Only the first result is used, and a null first result leaves every
                    // parameter unchanged.
                    it[0]?.let { result ->
                        for (resFilter in filters) {
                            resFilter.parameters?.forEach {
                                when (it.preset) {
                                    OFFilterParamPreset.FACE_CENTER_X -> {
                                        // A value of -1f keeps the parameter's existing value.
                                        if (result.scaleX != -1f) it.value =
                                            result.scaleX.toString()
                                    }

                                    OFFilterParamPreset.FACE_CENTER_Y -> {
                                        if (result.scaleY != -1f) it.value =
                                            result.scaleY.toString()
                                    }

                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }


            // Turns the listener callback into a suspension, and the first listener call resumes
            // it; a second resume throws IllegalStateException.
            suspendCoroutine<Bitmap> {
                val callback = object : ResultListener {
                    override fun onBitmapReady(bitmap: Bitmap) {
                        it.resume(bitmap)
                    }

                    override fun onInfoReady(code: Int, msg: String) {
                        it.resumeWithException(RenderException(code, "【$code】$msg"))
                    }
                }
                val task = buildTask(filters, frameResults, callback)
                // The task is handed to the executor while holding the executor's lock.
                synchronized(executor) { executor.execute(RenderTaskRunner(task)) }
            }
        }
}
