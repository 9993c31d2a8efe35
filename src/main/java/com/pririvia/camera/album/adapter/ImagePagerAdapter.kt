/*
 * Pages Image items as ImageFragments, resuming only the current page. setPrimaryItem records the
 * shown fragment and position, and getItemPosition returns POSITION_NONE so each
 * notifyDataSetChanged rebuilds every page.
 */
package com.pririvia.camera.album.adapter

import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.ui.fragment.ImageFragment
import com.pririvia.camera.base.fragment.BaseFragment

class ImagePagerAdapter(fm: FragmentManager,var dragViewDataKey: Int,var type: ImagePreviewType) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var currentFragment : BaseFragment? = null
    var currentPosition = 0
    private val itemList = ArrayList<Image>()

    /**
     * A null or empty list is ignored, so clear takes effect only together with new items.
     */
    fun setItems(list :List<Image>? ,clear:Boolean){
        list?.let {
            if (it.isEmpty()) return
            if (clear){itemList.clear()}
            itemList.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    fun getItemList(): ArrayList<Image>? {
        return itemList
    }

    override fun getItem(position: Int): BaseFragment {
        if (itemList.size <= 0) {
            throw IllegalStateException("itemList must be set before this.")
        }
        val image = itemList[position]
        return ImageFragment.newInstance(image,position,dragViewDataKey,type)
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentPosition = position
         currentFragment =  `object` as BaseFragment?
    }

    /**
     * POSITION_NONE makes the pager treat every existing page as stale after a data change.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
