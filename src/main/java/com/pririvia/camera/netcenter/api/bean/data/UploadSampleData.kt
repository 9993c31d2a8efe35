/*
 * Groups an image file with a description, tid, film name and film tip.
 */
package com.pririvia.camera.netcenter.api.bean.data

import java.io.File

data class UploadSampleData(val image: File,val desc:String,val tid:Int, val filmName:String,val filmTip:String)
