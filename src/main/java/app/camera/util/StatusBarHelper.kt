/*
 * Helpers for an Activity window's status and navigation bars: status bar icon mode through
 * BarUtils, plus navigation bar height, colour and visibility. Presence of a navigation bar is
 * detected two ways: hasNavigationBarView looks for a visible decor child whose resource entry
 * name is navigationBarBackground, while hasNavigationBar compares the display's usable and real
 * sizes. getActivityNavigationBarHeight pairs the first test with the platform
 * navigation_bar_height dimension, and setNavigationBarVisible toggles that same decor child
 * together with the system UI hide flags.
 */
package app.camera.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

object StatusBarHelper : Any() {
    /**
     * darkIcons true gives dark status bar icons (light mode), false light icons.
     */
    fun setStatusBarMode(activity: Activity, darkIcons: Boolean) {
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(activity, darkIcons)
    }

    /**
     * 获得手机的导航栏高度
     * 有虚拟按键返回高度 没有显示0
     */
    fun getActivityNavigationBarHeight(activity: Activity): Int {
        // With no visible navigation bar view this returns 0 without reading the dimension; a
        // missing dimension also gives 0.
        if (!hasNavigationBarView(activity)) {
            return 0
        }
        val resources = activity.resources
        val res = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (res != 0) resources.getDimensionPixelSize(res) else 0
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun getActivityNavigationBarColor(activity: Activity): Int {
        val window = activity.window
        return getNavigationBarColor(window)
    }

    /**
     * 探测是否显示了虚拟导航栏
     */
    fun hasNavigationBarView(activity: Activity): Boolean {
        val decorView = activity.window.decorView as ViewGroup
        val childCount = decorView.childCount
        for (i in 0..<childCount) {
            val child = decorView.getChildAt(i)
            val id = child.id
            // Children without an id are skipped, since only a resource id has an entry name to
            // compare.
            if (id == View.NO_ID) {
                continue
            }
            val ResName = activity.resources.getResourceEntryName(id)
            if ("navigationBarBackground" == ResName && child.visibility == View.VISIBLE) {
                // The first matching child decides: a visible background still counts as absent
                // when SYSTEM_UI_FLAG_HIDE_NAVIGATION is set on the decor view.
                return (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
            }
        }
        return false
    }

    /**
     * Android 5.0以上设置导航栏颜色
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setActivityNavigationBarColor(activity: Activity, @ColorInt color: Int) {
        val window = activity.window
        setNavigationBarColor(window, color)
    }

    /**
     * 获得系统定义的导航栏高度
     * 未定义时返回0
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // Unlike getActivityNavigationBarHeight, this returns the platform dimension whether or
        // not a bar is shown.
        val res = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (res != 0) resources.getDimensionPixelSize(res) else 0
    }

    /**
     * 判断是否有虚拟导航框
     * 通过计算屏幕真实高度与可用高度（有虚拟导航栏的高度小于实际高度）
     */
    fun hasNavigationBar(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val d = windowManager.defaultDisplay

            val realDisplayMetrics = Point()
            val displayMetrics = Point()

            d.getSize(displayMetrics) // 此处获得的是可用区域大小，不包括导航栏所占高度
            d.getRealSize(realDisplayMetrics) // 此处获得的是屏幕实际大小，包括导航栏所占高度

            // A difference on either axis counts, so a real size of 1080x2340 against a usable
            // 1080x2214 gives true, as does a bar at the side in landscape.
            return !(realDisplayMetrics.y == displayMetrics.y && realDisplayMetrics.x == displayMetrics.x)
        } else {
            // Before API 17 there is no real-size query, so a bar is assumed only when neither a
            // permanent menu key nor a back key is reported.
            val menu = ViewConfiguration.get(context).hasPermanentMenuKey() // 是否有物理菜单键！
            val back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) // 有些设备是物理返回键
            return !(menu || back)
        }
    }

    fun setNavigationBarVisible(activity: Activity, visible: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        val decorView = activity.window.decorView as ViewGroup
        val childCount = decorView.childCount
        for (i in 0..<childCount) {
            val child = decorView.getChildAt(i)
            val id = child.id
            if (id == View.NO_ID) {
                continue
            }
            val ResName = activity.resources.getResourceEntryName(id)
            if ("navigationBarBackground" == ResName) {
                // INVISIBLE hides the background view but keeps its place in the layout.
                child.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }

        if (visible) {
            // Showing clears the three hide flags by AND with their complement, leaving other
            // system UI bits as they were; hiding below ORs the same three in.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY).inv()
        } else {
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Android 5.0以上设置导航栏颜色
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationBarColor(window: Window, @ColorInt color: Int) {
        // The window must draw system bar backgrounds for navigationBarColor to take effect, so
        // the flag is added before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = color
    }

    /**
     * Android 5.0以上获取导航栏颜色
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun getNavigationBarColor(window: Window): Int {
        return window.navigationBarColor
    }

    private fun findActivity(view: View): Activity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

}
