/*
 * Turns a ScreenPushMsg's video list into pager pages, one ScreenVideoPagerFragment per entry; a
 * null list gives zero pages.
 */
package com.midaza.push.lockscreen.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class ScreenVideoPagerAdapter(fragmentManager: FragmentManager, val pushMsg: ScreenPushMsg) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return pushMsg.videoPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // Each page gets the list entry at its own position, and getCount keeps positions inside
        // the list.
        return ScreenVideoPagerFragment.newInstance(pushMsg.videoPushMsgList?.get(position))
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "aa"
    }
}
