/*
 * Shows the app's version name and an adjusted version code, and opens the privacy policy and
 * terms pages through the WebService found with Axis. The version-code line is revealed only by a
 * long press on the version row. All views are looked up and wired in onCreate after
 * super.onCreate returns.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.camera.util.StatusBarUtils
import com.blankj.utilcode.util.AppUtils
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.setting.R
import com.pririvia.camera.web.api.WebService
import tv.athena.core.axis.Axis

/**
 * 关于页面
 */
class AboutActivity : FimoBaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.setting_activity_about
    override fun onLayoutReady() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = findViewById<TextView>(R.id.about_version)
        version.text = "VERSION ${AppUtils.getAppVersionName()}(GM)"
        val versionCode = findViewById<TextView>(R.id.about_versioncode)
        // The shown code is the real version code minus 30002, so a code of 30105 shows as 103.
        // Codes of 30002 or below show as zero or negative.
        versionCode.text = "VERSIONCODE ${AppUtils.getAppVersionCode() - 30002}"
        // A long press only reveals the code line, and nothing hides it again. Returning true
        // consumes the event, so no click follows the long press.
        findViewById<RelativeLayout>(R.id.rl_version).setOnLongClickListener {
            versionCode.visibility = View.VISIBLE
            return@setOnLongClickListener true
        }
        val navBackIv = findViewById<ImageView>(R.id.nav_back)
        navBackIv.setOnClickListener { closeActivity(it) }
        StatusBarUtils.addTopMargin(navBackIv)

        findViewById<TextView>(R.id.about_privacy).setOnClickListener { openPrivacyPolicy(it) }
        findViewById<TextView>(R.id.about_terms).setOnClickListener { openTermsOfUse(it) }
    }

    private fun closeActivity(v: View) = finish()
    /**
     * Both links do nothing when Axis returns no WebService, because the call is made through ?.
     */
    private fun openPrivacyPolicy(v: View) =
        Axis.getService(WebService::class.java)?.toPrivacyPolicy(this)

    private fun openTermsOfUse(v: View) =
        Axis.getService(WebService::class.java)?.toTermsOfUse(this)
}
