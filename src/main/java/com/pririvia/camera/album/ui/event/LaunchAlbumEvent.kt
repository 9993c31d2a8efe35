/*
 * Event carrying an optional film and a tab index, default 0.
 */
package com.pririvia.camera.album.ui.event

import com.pririvia.camera.data.api.bean.Film

import tv.athena.core.sly.SlyMessage

data class LaunchAlbumEvent(val film: Film?, val tabIndex: Int = 0) : SlyMessage
