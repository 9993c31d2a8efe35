/*
 * Wraps an UpdateVersion so it can be passed around as a SlyMessage.
 */
package com.pririvia.camera.ovo.api.event

import com.pririvia.camera.netcenter.api.bean.UpdateVersion
import tv.athena.core.sly.SlyMessage

/**
 * Being a data class, two events are equal when their update values are equal.
 */
data class UpdateVersionEvent(val update: UpdateVersion) : SlyMessage
