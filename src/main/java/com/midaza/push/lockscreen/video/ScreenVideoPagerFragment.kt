/*
 * Renders one video push card from a VideoPushMsg in the fragment arguments and handles a tap on
 * it. initData binds the cover image, title, subtitle and button text, and restoreState sizes the
 * card. A card click runs the message action through the push callback. It then reports the click
 * when the host is a ScreenPushActivity and finishes the host.
 */
package com.midaza.push.lockscreen.video

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.melvirex.vfly.bean.VideoPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.notifyClicked
import com.midaza.push.lockscreen.reportPushClick
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import app.push.notification.PushNotificationHelper
import app.push.notification.PushPlaceholderColors
import app.push.delegate.PushDelegate
import kotlinx.android.synthetic.main.fragment_screen_push_video_pager.*

class ScreenVideoPagerFragment : BizBaseFragment(), View.OnClickListener {

    companion object {
        const val VIDEO_MSG_KEY = "push_video_msg"
        fun newInstance(videoPushMsg: VideoPushMsg?): ScreenVideoPagerFragment {
            return ScreenVideoPagerFragment().apply {
                this.arguments = Bundle().apply {
                    this.putSerializable(VIDEO_MSG_KEY, videoPushMsg)
                }
            }
        }
    }

    private var videoMsg: VideoPushMsg? = null

    override val layoutId: Int get() {
        return R.layout.fragment_screen_push_video_pager
    }

    override fun initData() {
        super.initData()
        // A null argument leaves the views unbound; unlike ScreenVideoFragment, the host is not
        // finished here.
        videoMsg = arguments?.getSerializable(VIDEO_MSG_KEY) as VideoPushMsg?
        videoMsg?.let {
            ImageLoaderFactory.forFragment(this).load(coverIv, it.coverPic ?: "", PushPlaceholderColors.randomColor())
            titleTv.text = it.title
            subTitleTv.text = it.subTitle
            makeBtn.text = it.btnText
        }
    }

    override fun initViews() {
        super.initViews()
        cardView.setOnClickListener(this)
    }

    override fun restoreState(state: Bundle?) {
        super.restoreState(state)
        val itemPadding = ScreenUtils.dp2px(45f)
        val itemWidth = ScreenUtils.getScreenWidth()
        // The card keeps the full screen width, but its height is 1.25 times the width less 45 dp
        // on each side. For example, 1080 px with 45 dp at 135 px gives (1080 - 270) * 1.25 =
        // 1012.5, truncated to 1012.
        val itemHeight = ((itemWidth - 2 * itemPadding) * 1.25f).toInt()
        val params = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        cardView?.layoutParams = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        if (v == cardView) {
            videoMsg?.action?.let {
                // PushNotificationHelper tags the action string before the push callback handles
                // it; without a callback or an action nothing runs.
                PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(it))
            }
            // The full push message for reporting is read from the ScreenPushActivity host, so any
            // other host gets only the action and the finish.
            if (hostActivity() is ScreenPushActivity) {
                val pushMsg = (hostActivity() as ScreenPushActivity).pushMsg
                reportPushClick(pushMsg)
                notifyClicked(pushMsg)
            }
            hostActivity()?.let {
                it.finish()
            }
        }
    }
}
