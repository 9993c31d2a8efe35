/*
 * Pairs English and Chinese banner items, each an empty StoreBannerItem when its key is absent.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class OvoBanner {
    @SerializedName("en")
    val en: StoreBannerItem? = StoreBannerItem()

    @SerializedName("zh")
    val zh: StoreBannerItem? = StoreBannerItem()
}
