/*
 * Builds one LordeVoSelectFragment for each style string up front, giving each its list index and
 * style, and serves them to the pager by position.
 */
package com.pririvia.camera.lordevo.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pririvia.camera.lordevo.page.fragment.LordeVoSelectFragment

/**
 * 长图FragmentAdapter （长图分类界面）
 */
class LordeVoFragmentAdapter(fm: FragmentManager, styles: ArrayList<String>) : FragmentPagerAdapter(fm) {

    private val fragments: ArrayList<LordeVoSelectFragment> = ArrayList()

    init {
        var index = 0
        for (style in styles) {
            fragments.add(LordeVoSelectFragment.newInstance(index, style))
            index++
        }
    }


    /**
     * Position must be below the number of styles, or the list lookup throws.
     */
    override fun getItem(position: Int) = fragments[position]


    override fun getCount(): Int = fragments.size

}
