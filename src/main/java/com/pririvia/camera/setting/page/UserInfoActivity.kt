/*
 * Shows the signed-in user from UserCenterService's user LiveData, and opens the export dialog on
 * request. The observer is tied to this activity's lifecycle, so showUser runs with the current
 * value once the page starts, runs again on every change, and stops when the page is destroyed.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.setting.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import tv.athena.core.axis.Axis

/**
 * 个人信息页, opened from settings once logged in: the user's avatar, name, id and phone, and the
 * export of the personal data (ExportUserInfoDialog).
 */
class UserInfoActivity : FimoBaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    private val userObserver = Observer<User?> { showUser(it) }

    override fun getLayoutId(): Int = R.layout.setting_activity_user_info

    override fun onLayoutReady() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.user_info_export).setOnClickListener {
            ExportUserInfoDialog(this).show()
        }
        // With the safe calls, a missing service or a null user LiveData means nothing is
        // observed, and the fields stay as the layout leaves them.
        Axis.getService(UserCenterService::class.java)?.user?.observe(this, userObserver)
    }

    private fun showUser(user: User?) {
        // A null user, or a null field, blanks that text instead of showing "null".
        findViewById<TextView>(R.id.user_info_name).text = user?.name ?: ""
        findViewById<TextView>(R.id.user_info_id).text = user?.id ?: ""
        findViewById<TextView>(R.id.user_info_phone).text = user?.phone ?: ""
        val avatar = findViewById<ImageView>(R.id.user_info_avatar)
        // The avatar is loaded only when the user has one. Otherwise the ImageView is left as it
        // is, so a later user without an avatar does not clear an earlier picture.
        if (!user?.avatar.isNullOrEmpty()) {
            Glide.with(this).load(user?.avatar).into(avatar)
        }
    }
}
