/*
 * Shows the bound phone number in masked form and lets the user go on to verify it, either to
 * change or to remove the binding. Both choices start VerifyPhoneActivity with a VerifyPhoneType
 * and close this screen, while Back only closes it. The activity subscribes itself to Sly in
 * onCreate and unsubscribes in onDestroy, so a VerifyForUnbindEvent or VerifyForChangeEvent
 * delivered through its binder also finishes it.
 */
package com.pririvia.camera.person.view.bindPhone

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.camera.util.StatusBarUtils
import app.person.film.PhoneMasker
import com.pririvia.camera.person.R
import com.pririvia.camera.person.VerifyForChangeEvent
import com.pririvia.camera.person.VerifyForUnbindEvent
import com.pririvia.camera.person.constants.VerifyPhoneType
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import drag.util.LogHelper
import app.camera.util.ScreenUtils
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * 进入换绑渠道
 */
class ChangeBindingActivity : FimoBaseUserActivity() {
    companion object {
        const val EXTRA_PHONE_NUMBER = "PHONE_NUMBER"
        /**
         * Passes the raw number under EXTRA_PHONE_NUMBER, which onInitData reads back.
         */
        fun start(activity: FragmentActivity, phoneNumber: String) {
            val intent = Intent(activity, ChangeBindingActivity::class.java)
            intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
            activity.startActivity(intent)
        }
    }

    private var phoneNumber: String = ""

    override fun getLayoutId() = R.layout.person_activity_change_binding

    override fun onLayoutReady() {

    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)

        /** 修改状态栏高度 */
        findViewById<ImageView?>(R.id.status_bar_replace)?.let {
            // Existing layout params are resized in place and reassigned so the view lays out
            // again; if the view has none, new params of screen width by status bar height are
            // created.
            it.layoutParams = it.layoutParams?.apply {
                width = ScreenUtils.getScreenWidth()
                height = StatusBarUtils.getStatusBarHeight()
            } ?: run { ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), StatusBarUtils.getStatusBarHeight()) }
        }
        // A missing extra leaves an empty string, which is still masked and passed on to the
        // verify screen.
        phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER) ?: ""
        findViewById<TextView>(R.id.phone)?.let {
            val phoneFormat = getString(R.string.person_phone)
            // The masked number fills the placeholder in the person_phone format string.
            val phoneText = String.format(phoneFormat, PhoneMasker.maskPhone(phoneNumber))
            it.text = phoneText
        }
        findViewById<ImageView>(R.id.back)?.setOnClickListener(::onBackClick)
        findViewById<TextView>(R.id.next)?.setOnClickListener(::onNextClick)
        findViewById<TextView>(R.id.unbind)?.setOnClickListener(::onUnbindClick)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // slyEnabled is set before super.onCreate runs, and this class then subscribes itself
        // explicitly right after.
        slyEnabled = false
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
        LogHelper.logInfo("进入ChangeBindingActivity界面")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the subscribe in onCreate, so events stop reaching a destroyed activity.
        Sly.unSubscribe(this)
        LogHelper.logInfo("退出ChangeBindingActivity界面")
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * 更换
     */
    private fun onNextClick(view: View) {
        // The raw, unmasked number is passed on. Finishing right away removes this screen from the
        // back stack, so Back from verification does not return here.
        VerifyPhoneActivity.start(this, phoneNumber,VerifyPhoneType.CHANGE)
        finish()
    }

    /**
     * 解绑
     */
    private fun onUnbindClick(view: View) {
        VerifyPhoneActivity.start(this, phoneNumber,VerifyPhoneType.UNBIND)
        finish()
    }


    /**
     * Reached through the binder when an unbind verification event arrives, and it only closes the
     * screen.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: VerifyForUnbindEvent) {
        finish()
    }

    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: VerifyForChangeEvent) {
        finish()
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
    }

}
