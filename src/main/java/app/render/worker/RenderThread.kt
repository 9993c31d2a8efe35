/*
 * Runs a worker thread that takes render tasks from a RenderManager one at a time and pushes each
 * through a chain of filter passes on its own GL context. For each task it sets up EGL and the
 * effect context, copies packaged assets into cache files, then reserves texture slots before
 * rendering any pass. Each pass reads input slots or earlier pass outputs and writes its own
 * output slot, and the last output is captured as a bitmap for the listener. Any failure reports a
 * numeric code through the listener, releases that task and moves on to the next. The loop ends
 * when stop() is called or no task is returned, and then GL resources are torn down.
 */
package app.render.worker

import android.opengl.GLES20
import app.effect.size.Size2
import app.effect.texture.BitmapTexture
import app.effect.texture.IndexTexture
import app.effect.texture.ResourceTexture
import app.log.logSimpleNameInfo
import app.render.RenderManager
import app.render.callback.ResultListener
import h.e0.a.a.render.error.ErrorCodes
import app.render.gl.util.TraceLog
import app.render.model.FilterTask
import app.render.model.RenderTask
import app.render.model.TextureHolder
import h.e0.a.a.render.support.OfRenderFileHelper
import h.e0.a.a.render.support.TextureCache
import h.e0.a.a.render.support.TimingTracker
import com.yy.android.ofcamerarender.ofrender.OFRender
import com.yy.android.ofcamerarender.ofrender.config.Constant

/**
 * The listener receives either a bitmap or a numeric code with its looked-up message, and
 * taskProvider supplies tasks. If taskProvider is null, the first takeTask yields null and the
 * thread exits straight into destroy.
 */
class RenderThread(var listener: ResultListener?, var taskProvider: RenderManager?) : RenderWorker() {

    @Volatile
    var running = true

    /**
     * This cache is shared by every task this thread runs. Between tasks only unused textures are
     * released; everything else is freed in destroy.
     */
    val textureHelper = TextureCache()

    /**
     * This runs once on the worker thread after the loop exits. The texture cache is released
     * first, while the EGL context is still current, and only then is EGL torn down.
     */
    private fun destroy() {
        logSimpleNameInfo("【Destroy】Start Destroy.")
        logSimpleNameInfo("【Destroy】Texture info helper destroy.")
        textureHelper.releaseAll()
        logSimpleNameInfo("【Destroy】Egl controller release.")
        eglEnvironment.releaseEgl()
        logSimpleNameInfo("【Destroy】Context release[ofContext: ${ofContext.ofContext}]")
        ofContext.releaseContext()
        logSimpleNameInfo("【Destroy】Fbo release.")
        GLES20.glDeleteFramebuffers(1, textureIds, 0)
    }

    /**
     * This walks the filters with the same two counters as the render loop in run, so every slot a
     * pass will later read is retained before any pass writes. index counts filters and index2
     * counts non-index, non-bitmap, non-resource specs across the whole task. For example, with
     * two filters where the second holds ResourceTexture(-1), output slot 0 is retained for filter
     * 1, and slot 1 is retained by the final line.
     */
    private fun bindTextures(filterTasks: List<FilterTask>, textureCache: TextureCache) {
        var index = 0
        var index2 = 0
        filterTasks.forEach { filterTask ->
            filterTask.textureSpecs?.forEach { it ->
                when (it) {
                    is IndexTexture -> {
                        if (it.index >= 0) {
                            textureCache.getOrCreateInputInfo(it.index).retain()
                        }
                    }
                    is BitmapTexture -> {
                    }
                    is ResourceTexture -> {
                        var id = it.resourceId
                        // -1 maps to the previous filter's output. For the first filter it stays
                        // -1, and the id >= 0 check then skips it.
                        if (id == -1 && index != 0) {
                            id = index - 1
                        }
                        if (id >= 0) {
                            textureCache.getOrCreateOutputInfo(id).retain()
                        }
                    }
                    else -> {
                        // Generic specs take consecutive input slots in the order they appear,
                        // matching the saveInputTexture(index2, …) calls during rendering.
                        textureCache.getOrCreateInputInfo(index2).retain()
                        index2++
                    }
                }
            }
            // A filter with no specs reads the previous filter's output, so that slot is kept
            // alive.
            if (filterTask.textureSpecs.isNullOrEmpty() && index > 0) {
                textureCache.getOrCreateOutputInfo(index - 1).retain()
            }
            index++
        }
        // The last filter's output is always retained because captureRenderPic reads it after all
        // passes finish.
        textureCache.getOrCreateOutputInfo(filterTasks.lastIndex).retain()
    }

    /**
     * Both arguments may be null; with both null only the temp files are cleared. Each filter task
     * is released against the current effect context, and its callback is dropped.
     */
    private fun releaseResources(renderTask: RenderTask?, textureCache: TextureCache?) {
        logSimpleNameInfo("【Release】Start Release.")
        logSimpleNameInfo("【Release】Release render task.")
        if (renderTask != null) {
            renderTask.filterTasks.forEach { it.releaseAll(ofContext.ofContext, false) }
            renderTask.callback = null
        }
        logSimpleNameInfo("【Release】Release Texture.")
        textureCache?.releaseUnusedTextures()
        // tempFiles holds cache copies of assets made for this task, which are removed after every
        // task whether it succeeded or failed.
        OfRenderFileHelper.deleteFilesAsync(this.tempFiles)
        this.tempFiles.clear()
    }

    /**
     * This only flags the loop. The worker notices at its next running check, so a pass that is
     * already rendering still completes.
     */
    fun stop() {
        running = false
    }

    /**
     * Each task moves through fixed stages: EGL setup, context init, asset copy, slot binding,
     * per-filter render, then capture. After each setup stage, running is rechecked so a stop
     * releases the task early. Every error path releases the task and uses continue@loop, which
     * abandons the whole task rather than just the current filter.
     */
    override fun run() {
        var renderTask: RenderTask?
        logSimpleNameInfo("Thread start.[${Thread.currentThread()}]")
        loop@ while (running) {
            if (!running) {
                logSimpleNameInfo("RenderThread is stop.[${Thread.currentThread()}]")
                releaseResources(null, null)
            } else {
                // A null task is the normal way out of the loop, leading to destroy.
                renderTask = taskProvider?.takeTask()
                if (renderTask == null) {
                    logSimpleNameInfo("Render task is null.")
                    break
                }
                TimingTracker.startTiming(Constant.TIMING.TOTAL_TIME)
                if (!running) {
                    logSimpleNameInfo("RenderThread is stop.[${Thread.currentThread()}]")
                    releaseResources(renderTask, null)
                } else {
                    TimingTracker.startTiming(Constant.TIMING.CREATE_EGL_TIME)
                    // The 1x1 size is only for the EGL surface. Passes render into their own
                    // output textures sized below.
                    val eglReady = eglEnvironment.setupEgl(1, 1)
                    TimingTracker.stopTiming(Constant.TIMING.CREATE_EGL_TIME)
                    if (!eglReady) {
                        listener?.onInfoReady(50001, ErrorCodes.instance.getErrorMessage(50001))
                        releaseResources(renderTask, null)
                    } else if (!running) {
                        logSimpleNameInfo("RenderThread is stop.[${Thread.currentThread()}]")
                        releaseResources(renderTask, null)
                    } else {
                        // An exception from context init is reported and not rethrown, so one
                        // failed task does not stop the thread.
                        try {
                            TimingTracker.startTiming(Constant.TIMING.CREATE_OF_TIME)
                            ofContext.initContext()
                            TimingTracker.stopTiming(Constant.TIMING.CREATE_OF_TIME)
                        } catch (e: Exception) {
                            listener?.onInfoReady(50002, ErrorCodes.instance.getErrorMessage(50002))
                            releaseResources(renderTask, null)
                            continue@loop
                        }
                        if (!running) {
                            logSimpleNameInfo("RenderThread is stop.[${Thread.currentThread()}]")
                            releaseResources(renderTask, null)
                        } else {
                            for (filterTask in renderTask.filterTasks) {
                                val localPath: String
                                // Paths with this prefix point into packaged assets. The prefix is
                                // stripped and the asset is copied to the cache, because the
                                // effect loader is given a real file path. An empty returned path
                                // means the copy failed.
                                if (filterTask.path.startsWith("OFCameraRender/")) {
                                    TimingTracker.startTiming(Constant.TIMING.COPY_OF_TIME)
                                    localPath = OfRenderFileHelper.copyAssetToCache(OFRender.appContext, filterTask.path.replace("OFCameraRender/", ""))
                                    TimingTracker.stopTiming(Constant.TIMING.COPY_OF_TIME)
                                    if (localPath.isEmpty()) {
                                        listener?.onInfoReady(50003, ErrorCodes.instance.getErrorMessage(50003))
                                        releaseResources(renderTask, null)
                                        continue@loop
                                    }
                                    tempFiles.add(localPath)
                                } else {
                                    localPath = filterTask.path
                                }
                                filterTask.realPath = localPath
                            }
                            val textureSize = renderTask.frameResults
                            val filterTasks: List<FilterTask>? = renderTask.filterTasks
                            if (filterTasks.isNullOrEmpty()) {
                                listener?.onInfoReady(50005, ErrorCodes.instance.getErrorMessage(50005))
                            } else {
                                TimingTracker.startTiming(Constant.TIMING.RENDER_TIME)
                                // Slots must be retained before the first pass so the cache does
                                // not reuse a texture a later pass still needs.
                                bindTextures(filterTasks, textureHelper)
                                var index = 0
                                var index2 = 0
                                for (filterTask in filterTasks) {
                                    val textures = ArrayList<TextureHolder>()
                                    val textureSpecs = filterTask.textureSpecs
                                    if (textureSpecs != null) {
                                        for (ofTexture in textureSpecs) {
                                            when (ofTexture) {
                                                is IndexTexture -> {
                                                    // This reads the input slot that an earlier task or
                                                    // caller filled. A missing holder aborts the task.
                                                    val textureHolder = textureHelper.getInputInfos()[ofTexture.index]
                                                    if (textureHolder == null) {
                                                        listener?.onInfoReady(50007, ErrorCodes.instance.getErrorMessage(50007))
                                                        releaseResources(renderTask, textureHelper)
                                                        continue@loop
                                                    }
                                                    textures.add(textureHolder)
                                                }
                                                is BitmapTexture -> {
                                                }
                                                is ResourceTexture -> {
                                                    var resId = ofTexture.resourceId
                                                    // -1 refers to the previous filter's output
                                                    if (resId == -1 && index != 0) {
                                                        resId = index - 1
                                                    }
                                                    // resId can still be -1 here for the first filter,
                                                    // in which case the lookup finds nothing and the
                                                    // task fails.
                                                    val textureHolder = textureHelper.getOutputInfos()[resId]
                                                    if (textureHolder == null) {
                                                        listener?.onInfoReady(50008, ErrorCodes.instance.getErrorMessage(50008))
                                                        releaseResources(renderTask, textureHelper)
                                                        continue@loop
                                                    }
                                                    textures.add(textureHolder)
                                                }
                                                else -> {
                                                    // A texture is made from the spec, kept on the
                                                    // filter task, and stored in the next input slot.
                                                    val texture = textureHelper.getTexture(ofTexture)
                                                    filterTask.textures.add(texture)
                                                    val textureHolder = textureHelper.saveInputTexture(index2, texture)
                                                    if (textureHolder == null) {
                                                        listener?.onInfoReady(50007, ErrorCodes.instance.getErrorMessage(50007))
                                                        releaseResources(renderTask, textureHelper)
                                                        continue@loop
                                                    }
                                                    textures.add(textureHolder)
                                                    index2++
                                                }
                                            }
                                        }
                                    }
                                    // A filter that produced no inputs falls back to the previous
                                    // pass's output. The first filter has no previous output, so
                                    // it fails.
                                    if (textures.isEmpty()) {
                                        if (index > 0) {
                                            val textureHolder = textureHelper.getOutputInfos()[index - 1]
                                            if (textureHolder == null) {
                                                listener?.onInfoReady(50009, ErrorCodes.instance.getErrorMessage(50009))
                                                releaseResources(renderTask, textureHelper)
                                                continue@loop
                                            }
                                            textures.add(textureHolder)
                                        } else {
                                            listener?.onInfoReady(50009, ErrorCodes.instance.getErrorMessage(50009))
                                            releaseResources(renderTask, textureHelper)
                                            continue@loop
                                        }
                                    }
                                    // A size of -1 means inherit. Filter 0 takes the size of its
                                    // first spec's bitmap (0 if none), and later filters take the
                                    // previous output's size. For example, a 720x1280 source
                                    // bitmap with all sizes at -1 gives 720x1280 for every pass.
                                    val width = if (filterTask.textureSize.width != -1) filterTask.textureSize.width else if (index == 0) filterTask.textureSpecs?.get(0)?.bitmap?.width
                                            ?: 0 else filterTasks[index - 1].outputTexture.width
                                    val height = if (filterTask.textureSize.height != -1) filterTask.textureSize.height else if (index == 0) filterTask.textureSpecs?.get(0)?.bitmap?.height
                                            ?: 0 else filterTasks[index - 1].outputTexture.height
                                    if (width <= 0 || height <= 0) {
                                        listener?.onInfoReady(50010, ErrorCodes.instance.getErrorMessage(50010))
                                        releaseResources(renderTask, textureHelper)
                                        continue@loop
                                    } else {
                                        val size = Size2(width, height)
                                        // Each effect is created, rendered once and released right
                                        // away, so only one effect is live at a time.
                                        filterTask.effectId = ofContext.createEffect(filterTask.realPath, filterTask.effect)
                                        ofContext.render(filterTask, textures, size, textureSize)
                                        filterTask.releaseEffect(ofContext.ofContext)
                                        // index only advances after a successful pass, so output
                                        // slot n always belongs to filter n.
                                        textureHelper.saveOutputTexture(index++, filterTask.outputTexture)
                                    }
                                }
                                TimingTracker.stopTiming(Constant.TIMING.RENDER_TIME)
                                TimingTracker.startTiming(Constant.TIMING.OBTAIN_RENDER_PIC_TIME)
                                // The result is read from the last filter's output texture, which
                                // bindTextures retained.
                                val bitmap = captureRenderPic(filterTasks.last())
                                TimingTracker.stopTiming(Constant.TIMING.OBTAIN_RENDER_PIC_TIME)

                                TraceLog.trace("RENDER")

                                if (bitmap == null) {
                                    listener?.onInfoReady(50004, ErrorCodes.instance.getErrorMessage(50004))
                                } else {
                                    listener?.onBitmapReady(bitmap)
                                }
                                // This runs after both success and capture failure, freeing unused
                                // cached textures before the next task.
                                releaseResources(renderTask, textureHelper)
                                TimingTracker.stopTiming(Constant.TIMING.TOTAL_TIME)
                            }
                        }
                    }
                }
            }
        }
        // This is reached only by leaving the loop, either on stop() or on a null task.
        destroy()
    }
}
