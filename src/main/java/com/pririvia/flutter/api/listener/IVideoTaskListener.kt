package com.pririvia.flutter.api.listener

import androidx.annotation.Keep
import com.pririvia.flutter.imp.VideoFilterTask

 /**
  * onTaskUpdate and onTaskDownload may both receive a null task, so implementations must handle
  * it.
  */
 @Keep
interface IVideoTaskListener {

    /**
     * 视频任务提交时回调
     */
    fun onTaskSubmit()


    /**
     * @param currTask 当前待下载任务
     * @param currIndex 当前下载序号
     * @param totalCount 总任务数
     */
    fun onTaskUpdate(currTask: VideoFilterTask?, currIndex: Int, totalCount: Int)

    /**
     * 视频 submit全部成功，回调文件路径
     */
    fun onTaskDownload(task: VideoFilterTask?)

    /**
     * flutter项目主动删除任务时回调
     */
    fun onTaskDelete(idList: List<String>)

    /**
     * 用户请求删除任务时回调Flutter侧，删除结束后告诉用户
     */
    fun onTaskDeleted()

}
