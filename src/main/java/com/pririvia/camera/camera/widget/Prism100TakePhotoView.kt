/*
 * Inflates a camera control panel and offers setters that attach click listeners to, or swap
 * backgrounds on, its shutter, color switch, link and background images. It also tracks a color
 * tag: setColor stores the tag and shows the matching image, and switchColor moves to the next
 * entry of colorTagArr, wrapping at the end.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pririvia.camera.camera.R

class Prism100TakePhotoView : ConstraintLayout {

    // Color tags: 0 red, 1 yellow, 2 green, 3 blue
    var colorTagArr = intArrayOf(0, 1, 2, 3)

    constructor(ctx: Context) : super(ctx) {
        init(ctx)
    }

    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr) {
        init(ctx)
    }

    constructor(ctx: Context, attr: AttributeSet?, defStyleAttr: Int) : super(ctx, attr, defStyleAttr) {
        init(ctx)
    }

    private fun init(ctx: Context) {
        LayoutInflater.from(ctx).inflate(R.layout.camera_film_take_photo_layout, this)
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // background are consumed instead of reaching views behind it.
        findViewById<ImageView>(R.id.cameraBgView).setOnClickListener(null)
    }

    private fun nextColor(currColorTag: Int): Int {
        val size = colorTagArr.size
        return colorTagArr[(currColorTag + 1) % size]
    }

    private var currColorTag = 0

    fun getCurrentColor(): Int {
        return currColorTag
    }

    /**
     * Tags 0 to 3 each pick an image; any other tag clears the image but is still stored as the
     * current tag.
     */
    fun setColor(colorTag: Int) {
        currColorTag = colorTag
        when (colorTag) {
            0 -> {
                findViewById<ImageView>(R.id.colorIv).setImageResource(R.mipmap.camera_prism100_red)
            }
            2 -> {
                findViewById<ImageView>(R.id.colorIv).setImageResource(R.mipmap.camera_prism100_green)
            }
            3 -> {
                findViewById<ImageView>(R.id.colorIv).setImageResource(R.mipmap.camera_prism100_blue)
            }
            1 -> {
                findViewById<ImageView>(R.id.colorIv).setImageResource(R.mipmap.camera_prism100_yellow)
            }
            else -> {
                findViewById<ImageView>(R.id.colorIv).setImageResource(0)
            }
        }
    }

    /**
     * The current tag serves as an index into colorTagArr, so with the default array the tags
     * cycle 0, 1, 2, 3, 0; a stored tag of 7 gives index (7+1) % 4 = 0, which is red.
     */
    fun switchColor() {
        val size = colorTagArr.size
        setColor(colorTagArr[(currColorTag + 1) % size])
    }

    fun setColorSwitchClickListener(clickListener: OnClickListener) {
        findViewById<ImageView>(R.id.colorSwitchIv).setOnClickListener(clickListener)
    }

    fun setTakePhotoClickListener(clickListener: OnClickListener) {
        findViewById<ImageView>(R.id.shutterIv).setOnClickListener(clickListener)
    }

    fun setTakePhotoBtnBg(resId: Int) {
        findViewById<ImageView>(R.id.shutterIv).setBackgroundResource(resId)
    }

    fun setCameraLinkView(resId: Int) {
        findViewById<ImageView>(R.id.cameraLinkIv).setBackgroundResource(resId)
    }

    fun setCameraBgView(resId: Int) {
        findViewById<ImageView>(R.id.cameraBgView).setBackgroundResource(resId)
    }

    /**
     * With no params yet, this starts from match-parent on both axes (-1, -1); assigning
     * layoutParams again makes the new margin take effect.
     */
    fun setCameraBgViewMarginTop(marginTop: Int) {
        var layoutParams = findViewById<ImageView>(R.id.cameraBgView).layoutParams as LayoutParams?
        if (layoutParams == null) {
            layoutParams = LayoutParams(-1, -1)
        }
        layoutParams.topMargin = marginTop
        findViewById<ImageView>(R.id.cameraBgView).layoutParams = layoutParams
    }

}
