/*
 * A SlyMessage event with no payload; subscribers react to its type alone.
 */
package com.pririvia.camera.person

import tv.athena.core.sly.SlyMessage

class EditLogoutEvent : SlyMessage
