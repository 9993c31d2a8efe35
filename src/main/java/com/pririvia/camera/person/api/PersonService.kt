/*
 * Defines the person module's page navigation, bind page and dialog, and cleanSp entry points.
 * Callers that omit uuid pass an empty string.
 */
package com.pririvia.camera.person.api

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

@Keep
interface PersonService {

    fun toPersonPage(activity: FragmentActivity)

    fun toPersonEdit(activity: FragmentActivity)

    fun toBindPage(context: Context, uuid: String = "")

    fun showBindDialog(context: Context, uuid: String = "")

    fun cleanSp()
}
