/*
 * Renders one material card of a paged lock-screen push: cover image, title, subtitle and button
 * text, all from a MaterialPushMsg read from the arguments. restoreState sets the card height from
 * the screen width, so the card scales with the device. Only the cover image gets a click listener
 * here. A tap on it dispatches the item's action through the push callback, reports the click
 * through the host ScreenPushActivity's message and then finishes the host.
 */
package com.midaza.push.lockscreen.material

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.image.ImageLoaderFactory
import app.file.DisplayUtils
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import app.push.notification.PushPlaceholderColors
import com.melvirex.vfly.bean.MaterialPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.notifyClicked
import com.midaza.push.lockscreen.reportPushClick
import kotlinx.android.synthetic.main.fragment_screen_push_material_pager.*

class ScreenMaterialPagerFragment : BizBaseFragment(), View.OnClickListener {

    private var materialMsg: MaterialPushMsg? = null

    override val layoutId: Int
        get() = R.layout.fragment_screen_push_material_pager


    override fun initData() {
        super.initData()
        val bundle = arguments
        // newInstance accepts null, so this can be null; then the views keep their layout
        // defaults.
        materialMsg = bundle?.getSerializable(ARG_MATERIAL_MSG) as MaterialPushMsg?
        val materialPushMsg = materialMsg
        if (materialPushMsg != null) {
            ImageLoaderFactory.forFragment(this)
                .load(coverIv, materialPushMsg.coverPic ?: "", PushPlaceholderColors.randomColor())
            titleTv.text = materialPushMsg.title
            subTitleTv.text = materialPushMsg.subTitle
            makeBtn.text = materialPushMsg.btnText
        }
    }

    override fun initViews() {
        super.initViews()
        coverIv.setOnClickListener(this)
    }

    override fun restoreState(state: Bundle?) {
        super.restoreState(state)
        val padding = DisplayUtils.dpToPixels(45f)
        val ratio = 1.25f
        val width = DisplayUtils.getScreenWidth() - padding * 2
        // Height comes from the padded width, for example 1080 px screen at density 3: 1080 - 2 *
        // 135 = 810, times 1.25 = 1012 px.
        val height = (width * ratio).toInt()

        // Width is the full screen width, not the padded width used for the height.
        val params = RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), height)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        cardView?.layoutParams = params
    }

    override fun onClick(v: View?) {
        if (v == coverIv) {
            // The action is tagged by appendPushActionTag before dispatch; nothing runs if the
            // item has no action or no callback is registered.
            materialMsg?.action?.let { PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(it)) }
            // The click is reported with the host's whole push message, not this item, and only
            // when the host is a ScreenPushActivity; the host is finished in either case.
            if(hostActivity() is ScreenPushActivity) {
                val hostAct = hostActivity() as ScreenPushActivity
                val msg = hostAct.pushMsg
                msg.reportPushClick()
                msg.notifyClicked()
            }
            hostActivity()?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        const val ARG_MATERIAL_MSG = "push_material_msg"

        fun newInstance(msg: MaterialPushMsg?): ScreenMaterialPagerFragment {
            val fragment = ScreenMaterialPagerFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_MATERIAL_MSG, msg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
