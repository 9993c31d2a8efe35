/*
 * Collects gallery picker settings in a Builder and publishes them through one shared
 * GalleryConfig. Builder starts with defaults (a GlideImageLoader, DEFAULT_FILE_PATH, the app's
 * file provider authority, no crop), and each setter returns the builder for chaining. The first
 * build() creates the instance held in the Builder's companion. Every later build() rewrites all
 * six fields of that same instance, so earlier references see the newest settings.
 */
package com.pririvia.camera.gallery.picker.config

import android.net.Uri
import app.config2.ConfigConstants
import film.render.FilmRenderCallback
import com.pririvia.camera.gallery.picker.inter.ImageLoader
import com.pririvia.camera.gallery.picker.loader.GlideImageLoader
import java.io.Serializable

class GalleryConfig private constructor(builder: Builder) {

    private var imageLoader: ImageLoader? = null
    /**
     * Holds the builder's own list object rather than a copy, so clearing it here also empties
     * that builder's pathList.
     */
    private var pathList: ArrayList<Uri>? = null
    private var filePath: String? = null
    private var cropCallback: FilmRenderCallback? = null
    private var provider: String? = null
    private var crop: Boolean = false

    init {
        applyBuilder(builder)
    }
    fun getCropCallback(): FilmRenderCallback? {
        return cropCallback
    }
    fun getFilePath2(): String? {
        return filePath
    }
    fun getImageLoader2(): ImageLoader? {
        return imageLoader
    }
    fun getPathList2(): ArrayList<Uri>? {
        return pathList
    }
    fun getProvider2(): String? {
        return provider
    }
     fun isCrop2(): Boolean {
        return crop
    }
    /**
     * Leaves imageLoader, provider and crop as they are; the other three getters return null until
     * build() runs again.
     */
    fun clear() {
        filePath = null
        pathList?.clear()
        pathList = null
        cropCallback = null
    }

    /**
     * Runs from init and from build() and overwrites every field, so a setting left unchanged on a
     * new builder takes that builder's default instead of keeping the earlier value.
     */
    private fun applyBuilder(builder: Builder) {
        imageLoader = builder.imageLoader
        pathList = builder.pathList
        filePath = builder.filePath
        cropCallback = builder.iCropCallback
        provider = builder.provider
        crop = builder.isCrop
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class Builder : Serializable {
        var imageLoader: ImageLoader = GlideImageLoader()
        var filePath: String = DEFAULT_FILE_PATH
        var iCropCallback: FilmRenderCallback? = null
        val pathList: ArrayList<Uri> = ArrayList()
        var provider: String = providerAuthority
        var isCrop: Boolean = false

        /**
         * Replaces rather than appends: after [c], passing [a, b] leaves [a, b]; a null list
         * throws at the !!.
         */
        fun pathList(list: List<Uri>?): Builder {
            pathList.clear()
            pathList.addAll(list!!)
            return this
        }

        fun provider(provider: String): Builder {
            this.provider = provider
            return this
        }

        fun imageLoader(imageLoader: ImageLoader): Builder {
            this.imageLoader = imageLoader
            return this
        }

        fun filePath(filePath: String): Builder {
            this.filePath = filePath
            return this
        }

        fun crop(callback: FilmRenderCallback?): Builder {
            iCropCallback = callback
            return this
        }

        fun isCrop(crop: Boolean): Builder {
            isCrop = crop
            return this
        }


        // A single shared config is created once and refreshed from later builders.
        fun build(): GalleryConfig {
            if (galleryConfig == null) {
                galleryConfig = GalleryConfig(this)
            } else {
                galleryConfig!!.applyBuilder(this)
            }
            return galleryConfig!!
        }

        companion object {
            private var galleryConfig: GalleryConfig? = null
        }
    }

    companion object {
        const val DEFAULT_FILE_PATH: String = "/temp/"

        private val providerAuthority: String = ConfigConstants.fileProviderAuthority
    }
}
