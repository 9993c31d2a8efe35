/*
 * Runs one RenderTask: it sets up an EGL surface and the filter engine context, resolves each
 * filter's asset path, and renders the filters in list order. Each filter can read earlier inputs
 * or outputs through a shared TextureInfoCache. mapInputs first walks the same texture specs to
 * create and retain every cache slot that the render loop will later look up, so the two walks
 * must stay in step. After the last filter renders, its output texture is read into a Bitmap and
 * delivered through the task callback. Each failure after the app context check reports an error
 * code, then calls releaseResources before returning.
 */
package app.render.worker

import app.effect.size.Size2
import app.effect.texture.BitmapTexture
import app.effect.texture.IndexTexture
import app.effect.texture.ResourceTexture
import app.render.gl.util.TraceLog
import app.gl.core.GlTexture2
import app.log.logSimpleNameInfo
import app.render.model.FilterTask
import app.render.model.RenderTask
import app.render.model.TextureHolder
import com.yy.android.ofcamerarender.ofrender.OFRender
import com.yy.android.ofcamerarender.ofrender.config.Constant
import h.e0.a.a.render.error.ErrorCodes
import h.e0.a.a.render.support.OfRenderFileHelper
import h.e0.a.a.render.support.TextureInfoCache
import h.e0.a.a.render.support.TimingTracker

/**
 * This is render logic for model instance. In the run methods we will setup OF environment
 * and render all filters one by one.
 */
open class RenderTaskRunner(private val renderTask: RenderTask) : RenderWorker() {
    /**
     * Holds input textures by input index and output textures by filter index. mapInputs and the
     * render loop fill it, and releaseResources empties it.
     */
    private val textureInfoCache = TextureInfoCache()

    /**
     * Retains one cache slot for each texture the render loop will resolve, using the same index
     * rules. An IndexTexture uses its own input index and a ResourceTexture uses an output index.
     * Other non-bitmap specs take consecutive input slots. A filter after the first that has no
     * specs uses the previous filter's output. For example, a ResourceTexture with resourceId -1
     * on filter 2 retains output slot 1.
     */
    private fun mapInputs(list: List<FilterTask>, cache: TextureInfoCache) {
        var inputIndex = 0
        list.forEachIndexed { index, filterTask ->
            filterTask.textureSpecs?.forEach { spec ->
                when (spec) {
                    is IndexTexture -> {
                        // A negative index is skipped; return@forEach only moves on to the next
                        // spec.
                        val index = spec.index
                        if (index < 0) {
                            return@forEach
                        }
                        val inputInfo = cache.getOrCreateInputInfo(index)
                        inputInfo.retain()
                    }
                    is ResourceTexture -> {
                        val resID = spec.resourceId
                        // A resourceId of -1 means the preceding filter's output. On the first
                        // filter it stays -1 and is skipped below. Any other value is used
                        // directly as an output index.
                        val targetIndex = when {
                            resID == -1 && index != 0 -> index - 1
                            else -> resID
                        }
                        if (targetIndex < 0) {
                            return@forEach
                        }
                        val targetOutputInfo = cache.getOrCreateOutputInfo(targetIndex)
                        targetOutputInfo.retain()
                    }
                    is BitmapTexture -> {
                    }
                    else -> {
                        // These specs take input slots in the order they appear across all
                        // filters, matching inputBitmapIndex in run.
                        val inputInfo = cache.getOrCreateInputInfo(inputIndex)
                        inputInfo.retain()
                        inputIndex++
                    }
                }
            }
            // This mirrors the render loop's fallback, where a filter after the first with no
            // inputs reads the previous filter's output.
            if ((filterTask.textureSpecs.isNullOrEmpty()) && index > 0) {
                val outputInfo = cache.getOrCreateOutputInfo(index - 1)
                outputInfo.retain()
            }
        }
        // The final output gets one more retain because captureRenderPic reads it after the loop.
        // run only calls this with a non-empty list, so lastIndex is valid.
        val lastOutputInfo = cache.getOrCreateOutputInfo(list.lastIndex)
        lastOutputInfo.retain()
    }

    /**
     * Filter tasks release their resources while the engine context is still alive. The callback
     * is then cleared so nothing more is reported. After that, cached textures, EGL and the engine
     * context are released in that order. Last, the copied asset files are passed to
     * deleteFilesAsync and the list is cleared.
     */
    private fun releaseResources() {
        logSimpleNameInfo("【Release】Start Release.")
        logSimpleNameInfo("【Release】Release render task.")
        renderTask.apply {
            filterTasks.forEach { it.releaseAll(ofContext.ofContext, true) }
            callback = null
        }
        logSimpleNameInfo("【Release】Release Texture.")
        textureInfoCache.releaseAll()
        logSimpleNameInfo("【Release】Egl controller release.")
        eglEnvironment.releaseEgl()
        logSimpleNameInfo("【Release】Context release[ofContext: ${ofContext.ofContext}]")
        ofContext.releaseContext()
        OfRenderFileHelper.deleteFilesAsync(tempFiles)
        tempFiles.clear()
    }

    override fun run() {
        TimingTracker.startTiming(Constant.TIMING.TOTAL_TIME)
        logSimpleNameInfo("Thread start.[${Thread.currentThread()}]")
        // The callback is read once here, so reports still reach the caller after releaseResources
        // sets renderTask.callback to null.
        val callback = renderTask.callback
        /*
            Init the context && create ofControlller
         */
        val context = OFRender.appContext
        // This check runs before any EGL setup, so this exit has nothing to release.
        if (context == null) {
            callback?.onInfoReady(50006, ErrorCodes.getErrorMessage(50006))
            return
        }
        TimingTracker.startTiming(Constant.TIMING.CREATE_EGL_TIME)
        // The surface is only 1x1. Rendering goes into filter output textures, and the readback
        // size comes from the last filter.
        val result = eglEnvironment.setupEgl(1, 1)
        TimingTracker.stopTiming(Constant.TIMING.CREATE_EGL_TIME)
        if (!result) {
            // Egl setup error
            callback?.onInfoReady(50001, ErrorCodes.getErrorMessage(50001))
            releaseResources()
            return
        }

        // If context creation fails, the EGL environment created above is still released.
        try {
            TimingTracker.startTiming(Constant.TIMING.CREATE_OF_TIME)
            // Create OfControl
            ofContext.initContext()
            TimingTracker.stopTiming(Constant.TIMING.CREATE_OF_TIME)
        } catch (e: Exception) {
            callback?.onInfoReady(50002, ErrorCodes.getErrorMessage(50002))
            releaseResources()
            return
        }
        // check input valid
        val list = renderTask.filterTasks
        // Rejecting a null or empty list here keeps list.last() and mapInputs' lastIndex valid.
        if (list == null || list.isEmpty()) {
            callback?.onInfoReady(50005, ErrorCodes.getErrorMessage(50005))
            releaseResources()
            return
        }

        for (filterTask in list) {
            // A path with this prefix names a bundled asset. The prefix is stripped, the asset is
            // copied to a cache file, and that file's path is used. An empty result aborts the
            // task, and each copy is recorded in tempFiles for deletion on release.
            val realPath: String = if (filterTask.path.startsWith("OFCameraRender/")) {
                TimingTracker.startTiming(Constant.TIMING.COPY_OF_TIME)
                val tempPath =
                    OfRenderFileHelper.copyAssetToCache(
                        context,
                        filterTask.path.replace(
                            "OFCameraRender/",
                            ""
                        )
                    )
                TimingTracker.stopTiming(Constant.TIMING.COPY_OF_TIME)
                if (tempPath.isEmpty()) {
                    callback?.onInfoReady(50003, ErrorCodes.getErrorMessage(50003))
                    releaseResources()
                    return
                }
                tempFiles.add(tempPath)
                tempPath

            } else {
                filterTask.path
            }
            filterTask.realPath = realPath
        }

        val frameResults = renderTask.frameResults

        // This must run before the render loop, which fetches slots by the same indices and treats
        // a missing slot as an error.
        mapInputs(list, textureInfoCache)
        TimingTracker.startTiming(Constant.TIMING.RENDER_TIME)

        // Counts input slots for specs handled by the else branch, advancing the same way as
        // inputIndex in mapInputs.
        var inputBitmapIndex = 0

        list.forEachIndexed { index, filterTask ->

            val inputs = ArrayList<TextureHolder>()

            filterTask.textureSpecs?.forEach { spec ->
                when (spec) {
                    is IndexTexture -> {
                        val index = spec.index
                        // The return here is non-local: a missing slot reports an error, releases
                        // resources and leaves run entirely, not just this lambda.
                        val textureInfo: TextureHolder = textureInfoCache.getInputInfos()[index] ?: run {
                            callback?.onInfoReady(50007, ErrorCodes.getErrorMessage(50007))
                            releaseResources()
                            return
                        }
                        inputs.add(textureInfo)
                    }
                    is ResourceTexture -> {
                        val resID = spec.resourceId
                        val targetIndex = when {
                            resID == -1 && index != 0 -> index - 1
                            else -> resID
                        }
                        // Uses the same index rule as mapInputs. A missing slot ends the whole
                        // task with an error code.
                        val textureInfo = textureInfoCache.getOutputInfos()[targetIndex] ?: run {
                            callback?.onInfoReady(50008, ErrorCodes.getErrorMessage(50008))
                            releaseResources()
                            return
                        }
                        inputs.add(textureInfo)
                    }
                    is BitmapTexture -> {
                    }
                    else -> {
                        // Uploads the spec's bitmap into a new GL texture, records it in
                        // filterTask.textures, then stores it under the next input index.
                        val glTexture: GlTexture2 = GlTexture2().also { texture ->
                            texture.update(bitmap = spec.bitmap)
                        }
                        filterTask.textures.add(glTexture)
                        val textureInfo = textureInfoCache.saveInputTexture(inputBitmapIndex, glTexture) ?:
                        run {
                            callback?.onInfoReady(50007, ErrorCodes.getErrorMessage(50007))
                            releaseResources()
                            return
                        }
                        inputs.add(textureInfo)
                        inputBitmapIndex++
                    }
                }
            }
            // A filter with no resolved inputs chains from the previous filter's output. The first
            // filter has nothing to chain from, so it fails.
            if (inputs.isEmpty()) {
                val textureHolder = when {
                    index > 0 -> {
                        val textureHolder = textureInfoCache.getOutputInfos()[index - 1]
                        if (textureHolder == null) {
                            callback?.onInfoReady(50009, ErrorCodes.getErrorMessage(50009))
                            releaseResources()
                            return
                        }
                        textureHolder
                    }
                    else -> {
                        callback?.onInfoReady(50009, ErrorCodes.getErrorMessage(50009))
                        releaseResources()
                        return
                    }
                }
                inputs.add(textureHolder)
            }

            // The explicit textureSize is used unless it is -1. Otherwise the first filter takes
            // its first spec's bitmap size (0 if there is no bitmap), and later filters take the
            // previous output's size. For example, textureSize (-1, 720) after a 1280x960 output
            // gives a 1280x720 canvas.
            val canvasWidth = when {
                filterTask.textureSize.width != -1 -> filterTask.textureSize.width
                index == 0 -> filterTask.textureSpecs?.get(0)?.let { spec ->
                    spec.bitmap?.width ?: 0
                } ?: 0
                else -> list[index - 1].outputTexture.width
            }

            val canvasHeight = when {
                filterTask.textureSize.height != -1 -> filterTask.textureSize.height
                index == 0 -> filterTask.textureSpecs?.get(0)?.let { spec ->
                    spec.bitmap?.height ?: 0
                } ?: 0
                else -> list[index - 1].outputTexture.height
            }

            // A zero size, such as a first filter with no bitmap and no explicit size, aborts the
            // task.
            if (canvasWidth > 0 && canvasHeight > 0) {
                // render
                val canvasSize = Size2(canvasWidth, canvasHeight)
                // Each effect is created just before its render and released right after, so only
                // one effect exists at a time. The output is then saved under this filter's index
                // for later filters and for the readback.
                filterTask.effectId = ofContext.createEffect(filterTask.realPath, filterTask.effect)
                ofContext.render(filterTask, inputs, canvasSize, frameResults)
                filterTask.releaseEffect(ofContext.ofContext)
                textureInfoCache.saveOutputTexture(index, filterTask.outputTexture)
            } else {
                callback?.onInfoReady(50010, ErrorCodes.getErrorMessage(50010))
                releaseResources()
                return
            }
        }

        TimingTracker.stopTiming(Constant.TIMING.RENDER_TIME)

        // read
        TimingTracker.startTiming(Constant.TIMING.OBTAIN_RENDER_PIC_TIME)
        // The picture is read from the last filter's output texture, sized by that filter's
        // textureSize.
        val resultBitmap = captureRenderPic(list.last())
        TimingTracker.stopTiming(Constant.TIMING.OBTAIN_RENDER_PIC_TIME)

        TraceLog.trace("Render")
        // A null bitmap reports an error code instead. Either way resources are released next, and
        // total timing stops only after the release.
        if (resultBitmap == null) {
            callback?.onInfoReady(50004, ErrorCodes.getErrorMessage(50004))
        } else {
            callback?.onBitmapReady(resultBitmap)
        }
        releaseResources()
        TimingTracker.stopTiming(Constant.TIMING.TOTAL_TIME)
    }
}
