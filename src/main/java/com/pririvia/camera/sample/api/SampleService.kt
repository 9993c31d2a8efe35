/*
 * Declares calls that open sample choosing for a theme, optionally with a uuid, and photo upload
 * to a URL.
 */
package com.pririvia.camera.sample.api

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

@Keep
interface SampleService {
    fun toChooseSample(activity: FragmentActivity,theme: String,themeId:Int)
    fun toChooseSample(activity: FragmentActivity,uuid: String,theme: String,themeId:Int)
    fun toChooseUploadPhoto(activity: FragmentActivity, uuid: String, photoNumber:Int, uploadUrl: String)
}
