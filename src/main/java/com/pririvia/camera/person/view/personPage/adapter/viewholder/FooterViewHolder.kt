package com.pririvia.camera.person.view.personPage.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 个人中心尾部
 */
class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
