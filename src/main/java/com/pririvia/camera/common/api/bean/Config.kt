/*
 * Mutable holder for two film string lists and a JSON array, all empty by default.
 */
package com.pririvia.camera.common.api.bean

import org.json.JSONArray

data class Config(
    var filmInitCanUseList: ArrayList<String> = arrayListOf(),
    var filmOrderList: ArrayList<String> = arrayListOf(),
    var storeTabFilmsJsonAarray: JSONArray = JSONArray()
)
