/*
 * Single callback interface that signals a video task was submitted.
 */
package com.pririvia.flutter.api.listener

import androidx.annotation.Keep

@Keep
interface IVideoTaskSubmitListener {

    fun onVideoTaskSubmit()

}
