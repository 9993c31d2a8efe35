package com.pririvia.camera.location.api

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.location.api.bean.MLocation

/**
 * 定位服务
 */
@Keep
interface LocationService  {

    /**
     * 获取上次定位成功的定位信息
     */
    fun getLastLocation() :  MLocation?

    /**
     * 初始化隐私政策状态
     */
    fun initPrivacyCheck(context: Context, isAgree: Boolean)

    /**
     * 发起定位
     */
    suspend  fun startLocation(activity : FragmentActivity)

    /**
     * 释放服务资源
     */
    fun release()

}
