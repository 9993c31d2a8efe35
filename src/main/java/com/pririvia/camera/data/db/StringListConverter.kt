/*
 * Converts between a string list and a JSON array string with Gson, so Room can store the list in
 * one column.
 */
package com.pririvia.camera.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room keeps a list of strings in one column as a JSON array, "[]" when empty.
 */
object StringListConverter {
    private val gson = Gson()

    /**
     * A NULL or empty column reads as an empty list.
     */
    @TypeConverter
    @JvmStatic
    fun fromString(value: String?): ArrayList<String> {
        if (value.isNullOrEmpty()) return arrayListOf()
        // Gson yields null for the JSON literal null, and that also becomes an empty list.
        return gson.fromJson(value, object : TypeToken<ArrayList<String>>() {}.type) ?: arrayListOf()
    }

    @TypeConverter
    @JvmStatic
    fun fromArrayList(list: List<String>?): String = gson.toJson(list ?: emptyList<String>())
}
