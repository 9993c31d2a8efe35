/*
 * Turns the material list of one ScreenPushMsg into pager pages, one ScreenMaterialPagerFragment
 * per item.
 */
package com.midaza.push.lockscreen.material

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class ScreenMaterialPagerAdapter(fm: FragmentManager, val pushMsg: ScreenPushMsg) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        // A null list yields zero pages, so getItem is not asked for any position.
        return pushMsg.materialPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // Each page receives only its own MaterialPushMsg; the whole message is not passed down.
        return ScreenMaterialPagerFragment.newInstance(pushMsg.materialPushMsgList?.get(position))
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "aa"
    }
}
