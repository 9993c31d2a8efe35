/*
 * One constant per payload kind; the enum carries no data of its own.
 */
package com.pririvia.camera.sharelibrary.config

/**
 * What a ShareDialog carries: text, a web link, one image or several images.
 */
enum class ShareType {
    TXT, LINK, IMG, IMGS
}
