/*
 * Forwards OrangeFilter native calls and builds the texture descriptors they take. setFilterParams
 * converts string values into each filter parameter's typed form. It reads the effect's filter
 * list, fetches every requested key's param data per filter, converts the value by its type code
 * and writes the data back.
 */
package app.filter.orange

import android.opengl.GLES20
import com.orangefilter.OrangeFilter

internal object OrangeFilterApi {
    /**
     * Returns the object itself.
     */
    val instance: OrangeFilterApi get() = this

    fun createContext():Int{
        return OrangeFilter.createContext()
    }

    fun destroyContext(context:Int):Int{
        return OrangeFilter.destroyContext(context)
    }

    fun destroyEffect(context: Int,effectId:Int): Int {
        return OrangeFilter.destroyEffect(context, effectId)
    }

    fun setFilterParams(
        context: Int,
        effectId: Int,
        params: HashMap<String, String>
    ) {
        val effectInfo = OrangeFilter.OF_EffectInfo()
        // A non-zero status from getEffectInfo means no parameter is set.
        if (OrangeFilter.getEffectInfo(
                context,
                effectId,
                effectInfo
            ) != 0
        ) return
        for (i in 0 until effectInfo.filterCount) {
            val filterId = effectInfo.filterList[i]
            for (k in params.keys) {
                // query param data
                val ofParamData =
                    OrangeFilter.getFilterParamData(
                        context,
                        filterId,
                        k
                    )
                        ?: continue
                val v = params[k] ?: continue
                // The type codes follow the inline comments. Float and int parse with toFloat, so
                // a non-numeric value throws. Int truncates, so "2.7" becomes 2. Bool is true only
                // for "true" in any case.
                when (ofParamData.type) {
                    // float
                    0 -> {
                        (ofParamData as? OrangeFilter.OF_Paramf)?.`val` = v.toFloat()
                    }

                    // bool
                    2 -> {
                        (ofParamData as? OrangeFilter.OF_ParamBool)?.`val` = v.toBoolean()
                    }

                    // int
                    1 -> {
                        val parami = ofParamData as? OrangeFilter.OF_Parami
                        parami?.`val` = v.toFloat().toInt()
                    }

                    // string
                    7 -> {
                        (ofParamData as? OrangeFilter.OF_ParamString)?.`val` = v
                    }
                }
                // Each fetched param is written back, including types with no case above, which go
                // back unchanged.
                OrangeFilter.setFilterParamData(
                    context,
                    filterId,
                    k,
                    ofParamData
                )
            }
        }
    }

    fun createTexture(
        width: Int,
        height: Int,
        format: Int = GLES20.GL_RGBA,
        target: Int = GLES20.GL_TEXTURE_2D
    ): OrangeFilter.OF_Texture {
        // Only size, format and target are set. The texture id keeps its default.
        val of_texture_in = OrangeFilter.OF_Texture()
        of_texture_in.width = width
        of_texture_in.height = height
        of_texture_in.format = format
        of_texture_in.target = target
        return of_texture_in
    }

    fun createTextures(
        width: Int,
        height: Int,
        textureIdList: ArrayList<Int>,
        format: Int = GLES20.GL_RGBA,
        target: Int = GLES20.GL_TEXTURE_2D
    ): Array<OrangeFilter.OF_Texture> {
        // The result has one descriptor per id in list order, and all share the given size, format
        // and target.
        val textures =
            Array(textureIdList.size) { OrangeFilter.OF_Texture() }

        textureIdList.forEachIndexed { index, textureId ->
            val of_texture_in = textures[index]
            of_texture_in.width = width
            of_texture_in.height = height
            of_texture_in.format = format
            of_texture_in.target = target
            of_texture_in.textureID = textureId
        }
        return textures
    }

    /**
     * Job : creates an offscreen effect
     * @param ofContext an integer indiciating the context that we will render in, created by the createContext.
     * @param effectPath address of effect directory
     * @param effectName the effect config name.
     * @return effect id.
     */
    // 功能：离屏特效初始化 创建特效
    // 参数：1. 上下文 2. 特效目录 3.特效配置名
    fun createEffectFromPackage(
        ofContext: Int,
        effectPath: String,
        effectName: String
    ): Int {
        return OrangeFilter.createEffectFromPackage(
            ofContext, effectPath, effectName,
            "1"
        )
    }

    fun applyFrame(
        ofContext: Int,
        effectIndex: Int,
        ofTextureInput: Array<OrangeFilter.OF_Texture>,
        ofTextureOutput: Array<OrangeFilter.OF_Texture>
    ): Int {
        return OrangeFilter.applyFrame(
            ofContext, effectIndex, ofTextureInput, ofTextureOutput
        )
    }
}
