/*
 * Concrete base for app screens: supplies an activity-bound loading controller, adjusts the bar
 * after the base setup, reports page start and end to StatisticsDispatcher on resume and pause,
 * and wires a toolbar as the action bar with back navigation.
 */
package com.ui.activity

import android.view.View
import androidx.appcompat.widget.Toolbar
import app.common.base.helper.NavigationUtils
import app.stats.StatisticsDispatcher
import app.loading.ActivityLoadingController
import app.loading.LoadingController
import h.o.a.e

abstract class BizBaseActivity : PermissionBaseActivity() {

    override fun createLoadingDialog(): LoadingController {
        return ActivityLoadingController(this)
    }

    override fun configImmersionBar(immersionBar: e) {
        immersionBar.h1(true).x0(false)
    }

    override fun onPause() {
        super.onPause()
        StatisticsDispatcher.getInstance().onPageEnd(this)
    }

    override fun onResume() {
        super.onResume()
        StatisticsDispatcher.getInstance().onResume(this)
    }

    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // NavigationUtils is told of the click before the activity finishes.
                NavigationUtils.onNavigationClick(this@BizBaseActivity)
                finish()
            }
        })

        // After setSupportActionBar this wraps the given toolbar; enabling home-as-up shows the
        // navigation icon that the listener above handles.
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }
}
