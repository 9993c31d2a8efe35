/*
 * An empty SlyMessage event; subscribers react only to its arrival.
 */
package com.pririvia.camera.person

import tv.athena.core.sly.SlyMessage

class VerifyForBindEvent : SlyMessage
