/*
 * Pages the store tabs through a FragmentPagerAdapter. Each page is a StoreTabFragment built from
 * its position and titled with that tab's name. Only the visible page's fragment is resumed.
 */
package com.pririvia.camera.store.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pririvia.camera.netcenter.api.bean.StoreTab
import com.pririvia.camera.store.ui.fragment.StoreTabFragment

class StoreTabsAdapter(
    supportFragmentManager: FragmentManager,
    data: List<StoreTab>
) : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val tabs = data

    override fun getCount() = tabs.size

    override fun getItem(position: Int): Fragment {
        return StoreTabFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].name
    }
}
