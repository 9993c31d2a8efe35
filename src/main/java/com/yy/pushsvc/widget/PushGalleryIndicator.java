/*
 * A FrameLayout track with one child view that slides along it as a page indicator. setViewPager
 * splits the track width evenly among the pager's pages, sizing the child once layout has run,
 * then moves it by page position times its width while the pager scrolls. The other public methods
 * let callers size and move the child by hand.
 */
package com.yy.pushsvc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.yy.pushsvc.lock.R;

public class PushGalleryIndicator extends FrameLayout {

    public static final String TAG = "PushGalleryIndicator";

    public View indicatorView;

    public PushGalleryIndicator(Context context) {
        super(context);
        init(context);
    }

    public PushGalleryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PushGalleryIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The track background sits on the layout itself, and the moving part is a separate child
        // added over it.
        setBackgroundResource(R.drawable.shape_indicator_bg);
        indicatorView = new View(context);
        indicatorView.setBackgroundResource(R.drawable.shape_indicator_fore);
        this.addView(indicatorView);
    }


    public int getIndicatorWidth(){
        return indicatorView.getWidth();
    }

    public void setIndicatorTranslationX(float value) {
        indicatorView.setTranslationX(value);
    }

    public void setIndicatorWidth(int indicatorWidth){
        // The cast relies on the child already having FrameLayout params, which addView in init
        // gives it; a width change shows only after a new layout pass.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) indicatorView.getLayoutParams();
        layoutParams.gravity = Gravity.START;
        layoutParams.width = indicatorWidth;
    }

    /**
     * Shares the track among the pager's pages and moves the indicator as the pager scrolls, as
     * LockActivity does by hand. One page or none hides the indicator.
     */
    public void setViewPager(final ViewPager viewPager) {
        // A missing adapter counts as zero pages, so the indicator is hidden.
        final int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count <= 1) {
            setVisibility(View.INVISIBLE);
            return;
        }
        // Posted so getWidth reads the laid-out track width instead of 0; requestLayout applies
        // the new width. Example: a 300 px track and 3 pages give a 100 px indicator.
        post(() -> {
            setIndicatorWidth(getWidth() / count);
            indicatorView.requestLayout();
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: position 1, offset 0.5 and a 100 px indicator give a translation of 150
                // px. The modulo only matters if position reaches count or more.
                setIndicatorTranslationX((position % count + positionOffset) * getIndicatorWidth());
            }
        });
    }
}
