/*
 * Kotlin extension helpers that turn channel messages into SkyTimeRange and SkyEncodingParams,
 * plus two boolean messages. Each conversion starts from the target's own defaults and copies
 * across only what the message carries.
 */
package com.yy.skymedia

import app.sky.media.Messages

/**
 * Converters between the Flutter channel messages (app.sky.media.Messages) and the player's own
 * types. A field the message leaves null keeps the player's default.
 */
val fltBoolTrue: Messages.BooleanValueMessage
    get() = Messages.BooleanValueMessage().apply { value = true }

/**
 * Like fltBoolTrue, this is a getter, so every read builds a new message, and changing one never
 * affects the next.
 */
val fltBoolFalse: Messages.BooleanValueMessage
    get() = Messages.BooleanValueMessage().apply { value = false }

/**
 * Missing bounds fall back to SkyTimeRange's defaults of 0.0 and -1.0. For example, a message with
 * only a beginTime of 2.5 runs from 2.5 to the end.
 */
fun Messages.TimeRange.toSkyTimeRange(): SkyTimeRange =
    SkyTimeRange(beginTime ?: 0.0, endTime ?: -1.0)

fun Messages.PlayerParams.toSkyEncodingParams(): SkyEncodingParams {
    val params = SkyEncodingParams()
    isVideoEnabled?.let { params.isVideoEnabled = it }
    isVideoHardencode?.let { params.isVideoHardencode = it }
    videoBitRate?.let { params.videoBitRate = it }
    videoParams?.let { video ->
        video.width?.let { params.videoParams.width = it.toInt() }
        video.height?.let { params.videoParams.height = it.toInt() }
        video.frameRate?.let { params.videoParams.frameRate = it }
        video.scaleMode?.let { params.videoParams.scaleMode = it.toInt() }
    }
    isAudioEnabled?.let { params.isAudioEnabled = it }
    audioBitRate?.let { params.audioBitRate = it }
    audioParams?.let { audio ->
        audio.format?.let { params.audioParams.format = it.toInt() }
        audio.channelCount?.let { params.audioParams.channelCount = it.toInt() }
        audio.sampleRate?.let { params.audioParams.sampleRate = it.toInt() }
    }
    durationMode?.let { params.durationMode = it.toInt() }
    notifyProgressInterval?.let { params.notifyProgressInterval = it.toInt() }
    return params
}
