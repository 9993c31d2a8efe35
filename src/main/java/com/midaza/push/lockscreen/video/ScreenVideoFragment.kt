/*
 * Shows a horizontally paged set of video push cards for one ScreenPushMsg read from the fragment
 * arguments, and finishes the host activity when the message or its video list is missing.
 * initData fills a ScreenVideoPagerAdapter through the child fragment manager. restoreState sizes
 * the pager and installs CardTransformer. The close button reports the close and then finishes the
 * host.
 */
package com.midaza.push.lockscreen.video

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.camera.util.ScreenUtils
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.CardTransformer
import com.midaza.push.lockscreen.reportPushClose
import kotlinx.android.synthetic.main.fragment_screen_push_video.*
import tv.athena.klog.api.KLog

class ScreenVideoFragment : BizBaseFragment(), View.OnClickListener {
    private var pushMsg: ScreenPushMsg? = null

    override val layoutId: Int get() {
        return R.layout.fragment_screen_push_video
    }

    override fun initData() {
        super.initData()
        // The arguments are set only by newInstance, so a fragment created another way reads null
        // here and the host gets finished.
        pushMsg = arguments?.getSerializable(PUSH_MSG_KEY) as ScreenPushMsg?
        pushMsg?.videoPushMsgList?.let {
            val fragmentManager = childFragmentManager
            if (fragmentManager != null) {
                contentVp.adapter = ScreenVideoPagerAdapter(fragmentManager, pushMsg!!)
                // The offscreen limit equals the number of messages, so every card fragment is
                // kept while paging.
                contentVp.offscreenPageLimit = it.size
                if (it.size > 1) {
                    // With two or more cards the pager opens on the second one without animation,
                    // which leaves one card to its left.
                    contentVp.setCurrentItem(1, false)
                }
            }
        } ?: hostActivity()?.finish()
    }

    override fun initViews() {
        super.initViews()
        closeIv.setOnClickListener(this)
    }

    override fun restoreState(state: Bundle?) {
        super.restoreState(state)
        val itemWidth = ScreenUtils.getScreenWidth()
        (contentVp.layoutParams as? ViewGroup.LayoutParams)?.let {
            // The height is 1.25 times the screen width, e.g. a 1080 px wide screen gives 1350 px.
            it.height = (1.25f * itemWidth).toInt()
            contentVp.layoutParams = it
        }
        contentVp.setPageTransformer(true, CardTransformer())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        if (v == closeIv) {
            KLog.i(
                FRAGMENT_TAG,
                "dev ScreenPushActivity closeIv ${pushMsg?.pushId}"
            )
            reportPushClose(pushMsg)
            hostActivity()?.finish()
        }
    }

    companion object {
        const val PUSH_MSG_KEY = "push_msg"
        const val FRAGMENT_TAG = "ScreenVideoFragment"
        fun newInstance(pushMsg: ScreenPushMsg): ScreenVideoFragment {
            return ScreenVideoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(PUSH_MSG_KEY, pushMsg)
                }
            }
        }
    }
}
