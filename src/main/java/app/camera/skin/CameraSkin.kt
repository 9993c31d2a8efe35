/*
 * Implementations supply only the abstract values. Every property under the camera screen line is
 * a default getter that reads one of them, so changing one skin value changes every name mapped to
 * it.
 */
package app.camera.skin

import com.pririvia.camera.data.api.bean.Frame

/**
 * The look of one camera body. The skins give the resource and id-list values; the screens read them under
 * the names below the line, which hand on to those values.
 */
interface CameraSkin {
    val id: Int
    val frame: Frame
    val scale: Float
    val overlayAlpha: Float

    /**
     * Drawable resource ids, one for each part of the camera body; skins override only these.
     */
    val albumCoverRes: Int
    val bgDownRes: Int
    val countBgRes: Int
    val dataBgRes: Int
    val filmWindowRes: Int
    val flashRes: Int
    val flashSelectorRes: Int
    val focusRes: Int
    val screenEffectRes: Int
    val scrollBgRes: Int
    val scrollBtnPreRes: Int
    val scrollBtnRes: Int
    val scrollCoverRes: Int
    val scrollSliceRes: Int
    val shutterBgRes: Int
    val shutterPreRes: Int
    val shutterRes: Int
    val sizeSwitchRes: Int
    val svgaSkinRes: Int
    val switchFrontRes: Int
    val switchIconRes: Int
    val switchRearRes: Int
    val switchSelectorRes: Int
    val timerCounterRes: Int
    val timerStickPreRes: Int
    val timerStickRes: Int

    /**
     * Lists of resource ids that the camera screen reads as its cover and center image lists.
     */
    val decorIds: List<Int>
    val frameIds: List<Int>
    val mockIds: List<Int>
    val overlayIds: List<Int>

    // camera screen
    val coverImages: List<Int> get() = frameIds
    val centerImages: List<Int> get() = mockIds
    val doubleCoverImages: List<Int> get() = decorIds
    val doubleCenterImages: List<Int> get() = overlayIds
    val dimAlpha: Float get() = overlayAlpha
    /**
     * maxAlpha is fixed at 1 for every skin and fullAlpha repeats it; only dimAlpha varies,
     * because it comes from overlayAlpha.
     */
    val maxAlpha: Float get() = 1f
    val fullAlpha: Float get() = maxAlpha
    /**
     * switchRealRes reads the rear image and switchRes the front one; cameraSwitchRes reads the
     * selector and switchCoverRes the icon.
     */
    val switchRealRes: Int get() = switchRearRes
    val switchRes: Int get() = switchFrontRes
    val cameraSwitchRes: Int get() = switchSelectorRes
    val switchCoverRes: Int get() = switchIconRes
    val dataCoverRes: Int get() = countBgRes
    val dataFlashRes: Int get() = flashSelectorRes
    val focusResId: Int get() = focusRes
    /**
     * The wheel names map to scroll resources: the background, scale and pointer come from
     * scrollBgRes, scrollBtnRes and scrollBtnPreRes.
     */
    val wheelBgRes: Int get() = scrollBgRes
    val slideBgRes: Int get() = scrollSliceRes
    val wheelScaleRes: Int get() = scrollBtnRes
    val wheelPointerRes: Int get() = scrollBtnPreRes
    val coverRes: Int get() = scrollCoverRes

    // film box front
    val cameraBg: Int get() = bgDownRes
    val cover: Int get() = timerCounterRes
    val windowBg: Int get() = filmWindowRes
    val albumCover: Int get() = albumCoverRes
    val shutterBg: Int get() = shutterBgRes
    val shutter: Int get() = shutterRes
    val shutterPress: Int get() = shutterPreRes
    val stick: Int get() = timerStickRes
    val stickPress: Int get() = timerStickPreRes

    /** The image the 120 film box animation draws on the film. */
    fun getPsdResId(): Int = svgaSkinRes
}
