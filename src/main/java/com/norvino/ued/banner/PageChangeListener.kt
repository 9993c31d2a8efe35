/*
 * Keeps JBannerView's current pager index and indicator in step with page changes, and makes the
 * edge pages loop by swapping to the matching real page once scrolling settles.
 */
package com.norvino.ued.banner

import androidx.viewpager.widget.ViewPager

internal class PageChangeListener(private val bannerView: JBannerView) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_IDLE     -> {

                //停在首尾的占位页时，无动画跳到对应的真实页
                if (bannerView.mCurrentPosition == 0) {
                    // With 3 items (5 pages), page 0 jumps to 3 and page 4 jumps to 1; the
                    // unanimated jump fires onPageSelected, which updates mCurrentPosition.
                    bannerView.mViewPager?.setCurrentItem(bannerView.getBannerSize() - 2, false)
                } else if (bannerView.mCurrentPosition == bannerView.getBannerSize() - 1) {
                    bannerView.mViewPager?.setCurrentItem(1, false)
                }

            }
            else                            -> {
            }
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        bannerView.mCurrentPosition = position
        val dataPosition = bannerView.bannerIndexToDataIndex(position)
        bannerView.selectIndicator(dataPosition)
    }

}
