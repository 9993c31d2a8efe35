/*
 * Message posted through Sly to report a user status change, with optional text that defaults to
 * empty.
 */
package com.pririvia.camera.usecenter.api.event

import com.pririvia.camera.usecenter.api.bean.UserStatus
import tv.athena.core.sly.SlyMessage

data class UserStatusChangedEvent(
    val status: UserStatus,
    val msg: String = ""
): SlyMessage
