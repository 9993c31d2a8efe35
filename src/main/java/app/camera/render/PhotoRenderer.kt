/*
 * Contract for a renderer that processes original photos. Callers check isReady, read the filter
 * name and receive results or errors through PhotoResultListener.
 */
package app.camera.render

import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto

interface PhotoRenderer {
    /**
     * 处理结果回调
     */
    interface PhotoResultListener {
        /**
         * isSuccess defaults to true when not given.
         */
        fun onPhotoResult(fileList: ArrayList<RenderOrgPhoto>, isSuccess: Boolean = true)

        fun onError(throwable: Throwable)
    }

    /**
     * 是否已经可以处理原图
     */
    fun isReady(): Boolean

    /**
     * 获取滤镜名字
     */
    fun getFilterName(): String

    /**
     * 设置监听
     */
    fun setResultListener(resultListener: PhotoResultListener)
}
