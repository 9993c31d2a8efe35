/*
 * Runs one filter pass through a single OrangeFilter context, whose id is -1 when there is none.
 * render pushes the task's string params, then per-frame data sized from the input textures, then
 * builds the input and output texture descriptors and applies the effect into the task's output
 * texture. initContext must run before createEffect or render; each step logs and returns early
 * while the context is -1. After applyFrame, every input holder's reference is released.
 */
package app.filter.orange

import android.opengl.GLES20
import app.effect.size.Size2
import app.log.logSimpleName
import app.log.logSimpleNameInfo
import app.render.model.FilterParam
import app.render.model.FilterTask
import app.render.model.FrameResult
import app.render.model.TextureHolder
import com.orangefilter.OrangeFilter

class FilterEngine {
    /**
     * -1 means no live context. initContext sets it, and releaseContext resets it so a later
     * initContext creates a fresh one.
     */
    var ofContext: Int = -1
        private set

    fun initContext(): Int {
        // Repeated calls return the existing id rather than creating a second context.
        if (ofContext != -1) return ofContext
        ofContext = OrangeFilterApi.createContext()
        logSimpleNameInfo("Launch of context.")
        return ofContext
    }

    fun createEffect(effectPath: String, effectName: String): Int {
        // Without a context, returns -1 and does not call the library.
        if (ofContext == -1) {
            logSimpleName("OF context is not init.[create effect]")
            return -1
        }
        // 初始化创建离屏特效
        val effectId = OrangeFilterApi.createEffectFromPackage(ofContext, effectPath, effectName)
        logSimpleNameInfo("Create effect[ofContext: $ofContext, effectId: $effectId]")
        return effectId
    }

    fun releaseContext() {
        if (ofContext == -1) return
        OrangeFilterApi.destroyContext(ofContext)
        ofContext = -1
    }

    fun render(
        ofFilter: FilterTask,
        inputTextureInfoList: List<TextureHolder>,
        beforeSize: Size2,
        dataList: List<FrameResult?>?
    ) {
        logSimpleNameInfo("Apply effect.")

        // Params and frame data must be in place before applyEffect, which calls applyFrame.
        applyParams(ofContext, ofFilter.effectId, ofFilter.params)
        applyFrameData(inputTextureInfoList, dataList)
        applyEffect(ofFilter, inputTextureInfoList, beforeSize)
    }

    private fun applyParams(context: Int, effectId: Int, params: List<FilterParam>?) {
        if (context == -1) {
            logSimpleName("OF context is not init.[apply params]")
            return
        }

        // A null or empty list makes no library call. Entries with a null or empty key or value
        // are dropped. If every entry is dropped, setFilterParams still runs with an empty map.
        if (params.isNullOrEmpty()) return
        val paramMap = HashMap<String, String>()
        params.forEach {
            val key = it.key
            if (key.isNullOrEmpty()) return@forEach
            val value = it.value
            if (value.isNullOrEmpty()) return@forEach
            paramMap[key] = value
        }
        OrangeFilterApi.setFilterParams(
            context,
            effectId,
            paramMap
        )
    }

    private fun applyFrameData(
        inputTextureInfoList: List<TextureHolder>,
        dataList: List<FrameResult?>?
    ) {
        if (ofContext == -1) {
            logSimpleName("OF context is not init.[apply effect]")
            return
        }
        // With no results, the first input's size is used, or 0x0 if that holder has no texture,
        // together with an empty OF_FrameData. With no inputs, nothing is prepared.
        if (dataList.isNullOrEmpty()) {
            if (inputTextureInfoList.isEmpty()) return
            val textureInfo = inputTextureInfoList[0]
            val width = textureInfo.getTexture()?.width ?: 0
            val height = textureInfo.getTexture()?.height ?: 0
            OrangeFilter.prepareFrameData(ofContext, width, height, OrangeFilter.OF_FrameData())
        } else {
            dataList.forEachIndexed { index, result ->
                if (result != null && inputTextureInfoList.size > index) {
                    val textureInfo = inputTextureInfoList[index].getTexture()
                    if (textureInfo != null) {
                        OrangeFilter.prepareFrameData(
                            ofContext,
                            textureInfo.width,
                            textureInfo.height,
                            result.data
                        )
                    }
                }
            }
        }
    }


    private fun applyEffect(
        ofFilter: FilterTask,
        inputTextureInfoList: List<TextureHolder>,
        beforeSize: Size2
    ) {
        if (ofContext == -1) {
            logSimpleName("OF context is not init.[apply effect]")
            return
        }

        // There is one descriptor per input. A holder without a texture keeps a default
        // descriptor, so positions stay aligned with the input list.
        val textures =
            Array(inputTextureInfoList.size) { OrangeFilter.OF_Texture() }

        inputTextureInfoList.forEachIndexed { index, info ->
            val textureInfo = info.getTexture()
            val ofTexture = textures[index]
            if (textureInfo != null) {
                ofTexture.width = textureInfo.width
                ofTexture.height = textureInfo.height
                ofTexture.format = GLES20.GL_RGBA
                ofTexture.target = GLES20.GL_TEXTURE_2D
                ofTexture.textureID = textureInfo.textureId
            }
        }

        val ofTexturesOut = Array(1) { OrangeFilter.OF_Texture() }
        ofTexturesOut[0].format = GLES20.GL_RGBA
        ofTexturesOut[0].target = GLES20.GL_TEXTURE_2D
        // Frees the previous output before it is re-prepared at the resolved size.
        if (ofFilter.outputTexture.isInUse()) ofFilter.outputTexture.release()
        // A width or height of -1 means it comes from beforeSize, and the resolved value is
        // written back into textureSize. For example, textureSize (-1, 720) with beforeSize
        // 1280x960 gives 1280x720, and later passes reuse it.
        val width = if (ofFilter.textureSize.width != -1) {
            ofFilter.textureSize.width
        } else beforeSize.width
        val height = if (ofFilter.textureSize.height != -1) {
            ofFilter.textureSize.height
        } else beforeSize.height
        ofFilter.textureSize.width = width
        ofFilter.textureSize.height = height
        ofFilter.outputTexture.prepare(width, height)
        logSimpleNameInfo("Apply render effect.[size: ${ofFilter.textureSize}] textureId: ${ofFilter.outputTexture.textureId}")
        // The output descriptor takes the id and size from the prepared texture itself.
        ofTexturesOut[0].textureID = ofFilter.outputTexture.textureId
        ofTexturesOut[0].width = ofFilter.outputTexture.width
        ofTexturesOut[0].height = ofFilter.outputTexture.height

        OrangeFilterApi.applyFrame(
            ofContext,
            ofFilter.effectId,
            textures,
            ofTexturesOut
        )

        // Runs after applyFrame whatever its return value.
        inputTextureInfoList.forEach {
            it.releaseRef()
        }
    }
}
