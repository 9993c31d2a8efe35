/*
 * Groups an image file with a film name, a film tip and a URL.
 */
package com.pririvia.camera.netcenter.api.bean.data

import java.io.File

data class UploadPhotoData(val image: File, val filmName:String,val filmTip:String,val url:String)
