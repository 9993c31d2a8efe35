// What the kotlin-android-extensions plugin generated for layout store_activity: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("StoreActivityKt")

package kotlinx.android.synthetic.main.store_activity

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.norvino.ued.banner.JBannerView
import com.pririvia.camera.common.R

/**
 * app_bar, collapsing_toolbar and tabs are Material Components classes, so the layout must use
 * those exact classes or subclasses for the casts to pass.
 */
val Activity.app_bar: AppBarLayout get() = findViewById(R.id.app_bar)
val Activity.collapsing_toolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsing_toolbar)
val Activity.info: ImageView get() = findViewById(R.id.info)
val Activity.info_login: ImageView get() = findViewById(R.id.info_login)
val Activity.iv_vip_pro_subscribe: ImageView get() = findViewById(R.id.iv_vip_pro_subscribe)
val Activity.nav_back: ImageView get() = findViewById(R.id.nav_back)
val Activity.nav_safe_top: View get() = findViewById(R.id.nav_safe_top)
/**
 * JBannerView comes from a banner library; the read throws ClassCastException if the layout puts
 * another view at sample_entrance.
 */
val Activity.sample_entrance: JBannerView get() = findViewById(R.id.sample_entrance)
val Activity.search: ImageView get() = findViewById(R.id.search)
/**
 * tabs is the TabLayout itself and tabs_layout is the FrameLayout id; they are separate views.
 */
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.tabs_layout: FrameLayout get() = findViewById(R.id.tabs_layout)
/**
 * None of these is stored, so each read repeats the findViewById search.
 */
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
