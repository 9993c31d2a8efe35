/*
 * Lists four permission groups and shows each one as granted or denied. onCreate only wires the
 * clicks, and every row leads to the same settings call. The status text and colour are filled in
 * onResume, so they are read again each time the page comes back to the front, including after the
 * user returns from the system settings.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pririvia.camera.common.api.bean.PermissionRequestType
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.setting.R

/**
 * 权限管理页: shows whether camera, photos, location and microphone are granted; a tap on a row
 * opens the app's system permission settings, and the rows are read again on return.
 */
class PermissionManageActivity : FimoBaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PermissionManageActivity::class.java))
        }
    }

    /**
     * Pairs each row's TextView id with the group that row reports. The same list drives both the
     * click wiring and the status refresh, so adding a row here covers both.
     */
    private val rows by lazy {
        listOf(
            R.id.permission_camera to PermissionRequestType.CAMERA,
            R.id.permission_storage to PermissionRequestType.STORAGE,
            R.id.permission_location to PermissionRequestType.LOCATION,
            R.id.permission_microphone to PermissionRequestType.MICROPHONE
        )
    }

    override fun getLayoutId(): Int = R.layout.setting_activity_permission_manage

    /**
     * Left empty: all setup happens in onCreate and onResume.
     */
    override fun onLayoutReady() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { finish() }
        // The permission type is ignored here, because every row opens the same settings page.
        rows.forEach { (id, _) ->
            findViewById<TextView>(id).setOnClickListener { showPermissionSettings() }
        }
    }

    override fun onResume() {
        super.onResume()
        rows.forEach { (id, type) ->
            // A group counts as granted only when every permission in it is.
            val granted = type.permissions.all { hasPermission(it) }
            // all() on an empty permission list is true, so a group with no permissions would read
            // as granted. The text and its colour both switch on the same granted flag.
            findViewById<TextView>(id).apply {
                setText(if (granted) R.string.setting_permission_granted else R.string.setting_permission_denied)
                setTextColor(Color.parseColor(if (granted) "#AB8E4E" else "#666666"))
            }
        }
    }
}
