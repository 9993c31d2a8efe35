/*
 * Shows a single picture-and-text lock-screen push card with a cover image, title, subtitle and a
 * close button. initData reads the ScreenPushMsg that newInstance stored in the arguments and
 * fills the views from its picTextPushMsg part. restoreState makes the card as wide as the screen
 * minus 15 dp on each side. Tapping the cover runs the card's action, reports the click through
 * the host's message and finishes the host. Tapping close reports the close and finishes the host.
 */
package com.midaza.push.lockscreen.pictext

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.image.ImageLoaderFactory
import app.file.DisplayUtils
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import app.push.notification.PushPlaceholderColors
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.notifyClicked
import com.midaza.push.lockscreen.reportPushClick
import com.midaza.push.lockscreen.reportPushClose
import kotlinx.android.synthetic.main.fragment_screen_push_pictext.*
import tv.athena.klog.api.KLog

class ScreenPicTextFragment : BizBaseFragment(), View.OnClickListener {

    private var pushMsg: ScreenPushMsg? = null

    override val layoutId: Int
        get() = R.layout.fragment_screen_push_pictext

    override fun initData() {
        super.initData()
        val bundle = arguments
        pushMsg = bundle?.getSerializable(ARG_PUSH_MSG) as ScreenPushMsg?
        val pushMsg = pushMsg
        if (pushMsg != null) {
            val picTextPushMsg = pushMsg.picTextPushMsg
            // When the message has no picture-text part, the views keep their layout defaults and
            // the host stays open.
            if (picTextPushMsg != null) {
                ImageLoaderFactory.forFragment(this).load(coverIv, picTextPushMsg.coverPic ?: "", PushPlaceholderColors.randomColor())
                titleTv.text = picTextPushMsg.title
                subTitleTv.text = picTextPushMsg.subTitle
            }
        }
    }

    override fun initViews() {
        super.initViews()
        coverIv.setOnClickListener(this)
        closeIv.setOnClickListener(this)
    }

    override fun restoreState(state: Bundle?) {
        super.restoreState(state)
        val screenWidth = DisplayUtils.getScreenWidth()
        val margin = DisplayUtils.dpToPixels(15f)
        // For example, a 1080 px screen at density 3 has a 45 px margin, so the width is 1080 - 90
        // = 990 px.
        val width = screenWidth - margin * 2
        val layoutParams = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT)
        // The side margins equal the amount subtracted above, so the card sits centered within the
        // screen width.
        layoutParams.leftMargin = DisplayUtils.dpToPixels(15f)
        layoutParams.rightMargin = DisplayUtils.dpToPixels(15f)
        // The safe call skips resizing when the root view is absent.
        rootView?.layoutParams = layoutParams
    }

    override fun onClick(v: View?) {
        if (v == coverIv) {
            // The action comes from this fragment's own message, while the click below is reported
            // with the host activity's message.
            pushMsg?.picTextPushMsg?.action?.let { action -> PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(action)) }

            if(hostActivity() is ScreenPushActivity) {
                val hostAct = hostActivity() as ScreenPushActivity
                val msg = hostAct.pushMsg
                msg.reportPushClick()
                msg.notifyClicked()
            }
            // The host finishes whether or not it is a ScreenPushActivity.
            hostActivity()?.finish()
        } else if (v == closeIv) {
            KLog.i(TAG, "whs ScreenPushActivity closeIv ${pushMsg?.pushId}")
            // Called on the nullable field, so the close is reported even when no message was
            // read.
            pushMsg.reportPushClose()
            hostActivity()?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        const val TAG = "ScreenPicTextFragment"
        const val ARG_PUSH_MSG = "push_msg"

        /**
         * The message is stored in the arguments so initData can read it again after the fragment
         * is recreated.
         */
        fun newInstance(pushMsg: ScreenPushMsg): ScreenPicTextFragment {
            val fragment = ScreenPicTextFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_PUSH_MSG, pushMsg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
