/*
 * Shows an app-update prompt as soon as it is constructed. It fills in a version subtitle, an
 * optional cover image and one row for each non-empty '#'-separated description line, then wires
 * up the two buttons. Cancel closes the host Activity for a forced update, or else records the
 * version as ignored. Download opens the configured store link.
 */
package com.pririvia.camera.ovo.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.camera.util.DeviceUtils
import app.camera.util.LocaleHelper
import app.camera.util.ScreenUtils
import app.config2.ConfigConstants
import app.device.AppPreferences
import com.bumptech.glide.Glide
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.netcenter.api.bean.UpdateVersion
import com.pririvia.camera.ovo.R

class UpdateDialog(context: Context, update: UpdateVersion) :
    BaseDialog(context, R.layout.ovo_update_view_dialog) {
    init {
        setBackgroundAlpha(0.75f)
        // A null or empty cover skips loading, so the layout's default image stays.
        update.cover?.takeIf { it.isNotEmpty() }?.let { loadCover(it) }
        val itemLayout = mRootView.findViewById<LinearLayout>(R.id.item_layout)
        val cancelBtn = mRootView.findViewById<TextView>(R.id.cancel)
        val downloadBtn = mRootView.findViewById<TextView>(R.id.download)
        val subTitleView = mRootView.findViewById<TextView>(R.id.sub_title)
        subTitleView.text = "v${update.version}"
        // Description lines are separated by '#'. A null desc adds no rows, and empty pieces, such
        // as one after a trailing '#', are skipped below.
        val items = if (LocaleHelper.isChineseLocale()) {
            update.desc?.split("#")
        } else {
            update.desc?.split("#")
        }
        items?.forEach {
            if (it.isNotEmpty()) {
                val itemView = View.inflate(context, R.layout.ovo_update_item, null)
                val textView = itemView.findViewById<TextView>(R.id.text)
                textView.text = it
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = ScreenUtils.dpToPx(14.5f)
                }
                itemLayout.addView(itemView, params)
            }
        }
        cancelBtn.setOnClickListener { view ->
            dismiss()
            // Cancelling finishes the host only for a forced update when the context is an
            // Activity. In every other case the version, or "1.0.0" when it is null, is stored as
            // ignored.
            if (DeviceUtils.isPositive(update.forceUpdate) && context is Activity) {
                context.finish()
            } else {
                AppPreferences.instance.ignoreVersionUpdate = update.version ?: "1.0.0"
            }
        }
        downloadBtn.setOnClickListener { view ->
            try {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(ConfigConstants.appStoreUrl))
                // This flag is needed because the intent is started from the application context,
                // which has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.applicationContext.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Constructing the dialog displays it at once, so callers never call show themselves.
        show()
    }

    private fun loadCover(url: String) {
        val film = mRootView.findViewById<ImageView>(R.id.film_cover)
        Glide.with(film).asBitmap()
            .load(url)
            .placeholder(film.drawable)
            .into(film)
    }
}
