/*
 * Holds the profile header views: avatar, name, restore and gallery buttons and the VIP icons. The
 * only setup done here is choosing the VIP subscribe image by app language, once per holder, when
 * it is created.
 */
package com.pririvia.camera.person.view.personPage.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.LocaleHelper
import com.pririvia.camera.base.util.LanguageType
import com.pririvia.camera.person.R

/**
 * 个人中心头像与按钮部分
 */
class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var rootLayout: ConstraintLayout? = itemView.findViewById(R.id.root)
    var infoLayout: ConstraintLayout? = itemView.findViewById(R.id.info)
    var avatar: ImageView? = itemView.findViewById(R.id.avatar)
    var name: TextView? = itemView.findViewById(R.id.name)
    var restoreButton: TextView? = itemView.findViewById(R.id.restore)
    var galleryButton: TextView? = itemView.findViewById(R.id.gallery)
    var vipSubscribeIcon: ImageView? = itemView.findViewById(R.id.iv_vip_pro_subscribe)
    var vipLogo: ImageView? = itemView.findViewById(R.id.iv_vip_logo)

    init {
        //设置vip特权样式
        vipSubscribeIcon?.apply {
            // LanguageType.ZH gets person_vip_pro_subscribe; every other language type falls to
            // the _en image.
            val resId = when (LocaleHelper.getLanguageType()) {
                LanguageType.ZH -> R.mipmap.person_vip_pro_subscribe
                else -> R.mipmap.person_vip_pro_subscribe_en
            }
            this.setImageResource(resId)
        }
    }
}
