/*
 * Pager adapter that serves a fixed list of album fragments by position; the page count is the
 * list size, and positions must be in range.
 */
package com.pririvia.camera.album.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pririvia.camera.album.app.BaseAlbumFragment

class AlbumPagerAdapter(fm: FragmentManager, private var fragments: ArrayList<BaseAlbumFragment>): FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): BaseAlbumFragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
