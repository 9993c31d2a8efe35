/*
 * Declares the settings entry points, each taking a Context; feedback can be opened with or
 * without a film name.
 */
package com.pririvia.camera.setting.api

import android.content.Context
import androidx.annotation.Keep

@Keep
interface SettingService {
    fun toSetting(context: Context)
    fun toUserInfoList(context: Context)
    fun toUserThirdShareList(context: Context)
    fun toFeedback(context: Context, filmName: String)
    fun toFeedback(context: Context)
    fun toLogOut(context: Context)
}
