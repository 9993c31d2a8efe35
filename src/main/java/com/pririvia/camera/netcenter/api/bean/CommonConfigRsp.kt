/*
 * Groups the optional parts of a common config response; any part may be null.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class CommonConfigRsp(
    val albumSampleGate: AlbumSampleGate?,
    val profileSampleGate: ProfileSampleGate?,
    val storeBanner: List<StoreBanner>?,
    val updateVersion: UpdateVersion?,
    val storeTab: List<StoreTab>?
)
