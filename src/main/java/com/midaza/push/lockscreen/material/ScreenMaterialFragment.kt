/*
 * Shows a lock-screen push whose material items are paged through a ViewPager with a page
 * indicator and a card page transformer, and lets the user close it. initData reads the
 * ScreenPushMsg that newInstance stored in the arguments and finishes the host when the message
 * has no material list. Otherwise it gives the message to ScreenMaterialPagerAdapter, which builds
 * one page fragment per item. restoreState sizes the pager from the screen width, and the close
 * button reports the close before finishing the host.
 */
package com.midaza.push.lockscreen.material

import android.os.Bundle
import android.view.View
import app.file.DisplayUtils
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.CardTransformer
import com.midaza.push.lockscreen.reportPushClose
import kotlinx.android.synthetic.main.fragment_screen_push_material.*
import tv.athena.klog.api.KLog

class ScreenMaterialFragment : BizBaseFragment(), View.OnClickListener {

    private var pushMsg: ScreenPushMsg? = null

    override val layoutId: Int
        get() = R.layout.fragment_screen_push_material


    override fun initData() {
        super.initData()
        val bundle = arguments
        // Arguments are set only by newInstance; without them pushMsg stays null, the list check
        // below sees null and the host is finished.
        pushMsg = bundle?.getSerializable(ARG_PUSH_MSG) as ScreenPushMsg?
        val materialPushMsgList = pushMsg?.materialPushMsgList
        // An empty list is not null, so it still gets an adapter, with zero pages.
        if (materialPushMsgList == null) {
            hostActivity()?.finish()
        } else {
            val fragmentManager = childFragmentManager
            if (fragmentManager != null) {
                contentVp.adapter = ScreenMaterialPagerAdapter(fragmentManager, pushMsg!!)
                // Keeps every page alive at once; with three items the limit is three.
                contentVp.offscreenPageLimit = materialPushMsgList.size
                indicatorView.setViewPager(contentVp)
                if (materialPushMsgList.size > 1) {
                    // Opens on index 1 without animation, so with three items the middle card
                    // shows first; a single item stays on index 0.
                    contentVp.setCurrentItem(1, false)
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        closeIv.setOnClickListener(this)
    }

    override fun restoreState(state: Bundle?) {
        super.restoreState(state)
        val width = DisplayUtils.getScreenWidth()
        val layoutParams = contentVp.layoutParams
        if (layoutParams != null) {
            // The pager height is 1.3 times the screen width, for example 1080 px wide gives 1404
            // px.
            val newHeight = (width * 1.3f).toInt()
            layoutParams.height = newHeight
            contentVp.layoutParams = layoutParams
        }
        contentVp.setPageTransformer(true, CardTransformer())
    }

    override fun onClick(v: View?) {
        if (v == closeIv) {
            KLog.i(TAG, "whs ScreenPushActivity closeIv ${pushMsg?.pushId}")
            pushMsg.reportPushClose()
            hostActivity()?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        const val TAG = "ScreenMaterial"
        const val ARG_PUSH_MSG = "push_msg"

        /**
         * Putting the message in the arguments Bundle lets initData read it back after the
         * fragment is recreated.
         */
        fun newInstance(pushMsg: ScreenPushMsg): ScreenMaterialFragment {
            val fragment = ScreenMaterialFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_PUSH_MSG, pushMsg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
