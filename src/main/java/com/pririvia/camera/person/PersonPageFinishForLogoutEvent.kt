/*
 * A SlyMessage event whose hasLogoutTost flag defaults to true when omitted.
 */
package com.pririvia.camera.person

import tv.athena.core.sly.SlyMessage

class PersonPageFinishForLogoutEvent(val hasLogoutTost: Boolean = true) : SlyMessage
