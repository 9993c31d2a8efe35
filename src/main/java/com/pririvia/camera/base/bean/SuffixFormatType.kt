/*
 * Appending value to a base name gives the file name, for example photo.jpg.
 */
package com.pririvia.camera.base.bean

/**
 * Image file suffixes; value is the suffix with its dot.
 */
enum class SuffixFormatType(val value: String) {
    JPG(".jpg"), PNG(".png"), WEBP(".webp")
}
