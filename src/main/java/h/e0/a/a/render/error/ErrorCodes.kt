package h.e0.a.a.render.error

/**
 * Holds the render error codes and maps each one to a fixed English message.
 */
object ErrorCodes {

    val instance: ErrorCodes get() = this

    // OfRender error from 50000
    object ErrorCode2 {
        /** Egl 创建失败 Egl create failure */
        const val EGL_CREATE_FAILURE = 50001
        /** of 滤镜创建失败 Create of effect failure */
        const val OF_CREATE_FAILURE = 50002
        /** 复制 asset/assets 目录下的文件失败 Copy file in asset/assets to another path failure */
        const val COPY_FILE_ERROR = 50003
        /** 渲染得到的 Bitmap 为 null Result of getBitmap is null */
        const val RESULT_BITMAP_NULL = 50004
        /** of 滤镜为空 OF filter is empty */
        const val OF_FILTER_EMPTY = 50005
        /** 上下文为空 Context is null */
        const val CONTEXT_NULL = 50006
        /** 输入纹理索引（或者数量）不合法 Input texture index invalid */
        const val INPUT_TEXTURE_INDEX_INVALID = 50007
        /** 输出纹理索引（或者数量）不合法 Output texture index invalid */
        const val OUTPUT_TEXTURE_INDEX_INVALID = 50008
        /** 输入 Bitmap 为 null Input bitmap is null */
        const val INPUT_BITMAP_NULL = 50009
        /** 输入尺寸不合法 Invalid input size */
        const val INPUT_SIZE_INVALID = 50010
    }

    /**
     * Any code outside ErrorCode2, such as 0 or 50011, falls through and returns "Invalid code.".
     */
    fun getErrorMessage(code: Int): String {
        var message = "Invalid code."

        // Each branch must match one constant in ErrorCode2; a new code without a branch here gets
        // the default message.
        when (code) {
            ErrorCode2.EGL_CREATE_FAILURE -> message = "Egl create failure."
            ErrorCode2.OF_CREATE_FAILURE -> message = "OF create failure."
            ErrorCode2.COPY_FILE_ERROR -> message = "Copy of file error."
            ErrorCode2.RESULT_BITMAP_NULL -> message = "Result bitmap is null."
            ErrorCode2.OF_FILTER_EMPTY -> message = "OF filter is empty."
            ErrorCode2.CONTEXT_NULL -> message = "Context is null."
            ErrorCode2.INPUT_TEXTURE_INDEX_INVALID -> message = "Input texture index invalid."
            ErrorCode2.OUTPUT_TEXTURE_INDEX_INVALID -> message = "Output texture index invalid."
            ErrorCode2.INPUT_BITMAP_NULL -> message = "Input bitmap is null."
            ErrorCode2.INPUT_SIZE_INVALID -> message = "Input size is invalid."
        }

        return message
    }

}
