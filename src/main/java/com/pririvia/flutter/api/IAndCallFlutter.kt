/*
 * Declares the calls native code makes into Flutter for video effects: picking and previewing
 * videos, listing and retrying tasks for a FlutterFilmEffect, and deleting tasks by id.
 */
package com.pririvia.flutter.api

import android.content.Context
import androidx.annotation.Keep
import com.pririvia.flutter.api.listener.IVideoTaskListListener
import com.pririvia.flutter.api.listener.IVideoTasksDeleteListener
import com.pririvia.flutter.api.pojo.FlutterFilmEffect

@Keep
interface IAndCallFlutter {

    /**
     * 视频选择接口
     */
    fun videoPick(context:Context, filmEffect:FlutterFilmEffect)

    /**
     * 视频预览
     */
    fun openVideoPreview(context:Context, filmEffect:FlutterFilmEffect)

    /**
     * 视频任务列表
     */
    fun getTaskList(context:Context, filmEffect:FlutterFilmEffect, listener: IVideoTaskListListener)

    /**
     * 重试视频任务
     */
    suspend fun retry(context:Context, filmEffect:FlutterFilmEffect):Int

    /**
     * 删除视频任务,流程完毕后需要回调给用户一次状态
     */
    fun deleteTask(taskIdList:List<String>, listener: IVideoTasksDeleteListener)




}
