/*
 * Backs a fragment pager whose page count and titles come from the store tabs and whose pages come
 * from the parallel fragments list, so both lists must match by index; only the visible fragment
 * is resumed.
 */
package com.pririvia.camera.gallery.crop.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pririvia.camera.gallery.crop.CropPreviewFagment
import com.pririvia.camera.netcenter.api.bean.StoreTab

import app.camera.util.LocaleHelper

class AlbumPreviewAdapter(supportFragmentManager: FragmentManager, data: List<StoreTab>, val fragments: List<CropPreviewFagment>) :
    FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val tabs = data
    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position);
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val store: StoreTab = tabs.get(position);
        // An explicit name wins; otherwise the English or Chinese name is picked by the current
        // locale.
        return  if (store.name != null) {
            store.name
        } else  if(LocaleHelper.isNotChineseLocale()) store.nemeEn else store.nemeZh;
    }
}
