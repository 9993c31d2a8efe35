/*
 * Shows the long-picture types as selectable cards in a RecyclerView. The constructor turns each
 * class name into a wrapper: it reads a static cover field by reflection and marks a type as pro
 * when its lowercased name contains the VIP state's type text. A tap calls updateSelection to
 * rebind the old and new positions, then tells the listener. Binding and the attach and detach
 * callbacks keep each card's background selected flag and image scale in step with
 * typeSelectedIndex.
 */
package com.pririvia.camera.lordevo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.animateScale
import app.device.clearScaleAnimation
import app.lordevo.LordeVoTypeWrapper
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.lordevo.R
import java.lang.reflect.Field
import java.util.Locale

/**
 * 长图类型adapter
 */
class LordeVoTypeAdapter(data: ArrayList<String>, listener: OnTypeSelectedListener) :
    RecyclerView.Adapter<LordeVoTypeAdapter.VH>() {

    val data: ArrayList<LordeVoTypeWrapper> = ArrayList()

    /**
     * Index into data of the highlighted card; it starts at the first item, so selectedType needs
     * a non-empty list.
     */
    private var typeSelectedIndex = 0

    var listener: OnTypeSelectedListener? = null

    companion object {
        /**
         * Scale the selected card's image animates to; it is also set directly when the card is
         * already flagged.
         */
        const val SELECTED_SCALE = 0.88F
    }

    init {
        this.data.clear()
        for (type in data) {
            // Class.forName is outside the try, so a name with no matching class throws from the
            // constructor instead of falling back.
            val cls = Class.forName(type)
            try {
                val coverField: Field = cls.getDeclaredField("cover")
                coverField.isAccessible = true
                // Passing the Class object as receiver works only for a static int field; an
                // instance field makes getInt throw, which the catch below handles.
                val coverResId = coverField.getInt(cls)
                this.data.add(
                    LordeVoTypeWrapper(
                        type,
                        coverResId,
                        type.lowercase(Locale.getDefault()).contains(Good.State.VIP.type)
                    )
                )

            } catch (e: Exception) {
                // Any reflection failure, such as a missing, non-int or instance field, gives
                // cover 0, which onBindViewHolder treats as no image.
                this.data.add(
                    LordeVoTypeWrapper(
                        type,
                        0, type.lowercase(Locale.getDefault()).contains(Good.State.VIP.type)
                    )
                ) // no cover field
            }
        }
        this.listener = listener
    }

    /**
     * 获取选中的类型
     *
     * @return type
     */
    val selectedType: LordeVoTypeWrapper
        get() = data[typeSelectedIndex]

    /**
     * 选中的类型
     *
     * @return type index
     */
    val selectedIndex: Int
        get() = typeSelectedIndex

    private fun highlight(vh: VH) {
        vh.background.isSelected = true
        vh.typeImage.animateScale(SELECTED_SCALE)
    }

    private fun clearHighlight(vh: VH) {
        vh.background.isSelected = false
        vh.typeImage.clearScaleAnimation()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The listener captures the position at bind time and updates the selection before
        // notifying the listener.
        holder.itemView.setOnClickListener {
            updateSelection(position)
            listener?.onTypeSelected(position)
        }
        val typeWrapper = data[position]
        val cover = typeWrapper.coverResId

        // Puts a zero before the 1-based position: position 0 shows "01", and position 11 shows
        // "012".
        holder.indexText.text = "0${position.plus(1)}"

        // With cover 0 no image is set, so a recycled holder keeps the image it showed before.
        if (cover != 0) {
            holder.typeImage.setImageResource(cover)
        }

        // A selected holder that is already flagged gets its scale set directly, with no new
        // animation. Otherwise the animation runs. A holder that is no longer selected but still
        // flagged from recycling has its highlight cleared.
        if (typeSelectedIndex == position) {
            if (holder.background!!.isSelected) {
                holder.typeImage.scaleX = SELECTED_SCALE
                holder.typeImage.scaleY = SELECTED_SCALE
            } else {
                highlight(holder)
            }
        } else {
            if (holder.background!!.isSelected) {
                clearHighlight(holder)
            } else {
                holder.typeImage.scaleX = 1f
                holder.typeImage.scaleY = 1f
            }
        }

        holder.vipIcon.visibility = if (typeWrapper.isPro) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.longpic_item_long_picture_select_type, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Detach clears the animation but keeps the flag, so the selected scale is set again here
        // without animating.
        if (holder.adapterPosition == typeSelectedIndex && holder.background!!.isSelected) {
            holder.typeImage.scaleX = SELECTED_SCALE
            holder.typeImage.scaleY = SELECTED_SCALE
        }
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        // clearHighlight resets the flag, so the flag is set back to true. This lets attach and
        // bind see that the holder was highlighted.
        if (holder.background!!.isSelected) {
            clearHighlight(holder)
            holder.background!!.isSelected = true
        }
    }

    /**
     * Tapping the current item does nothing. Both positions are rebound on a later layout pass, so
     * they read the index stored afterwards.
     */
    fun updateSelection(position: Int) {
        val preIndex = typeSelectedIndex
        if (preIndex != position) {
            notifyItemChanged(preIndex)
            notifyItemChanged(position)
            typeSelectedIndex = position
        }
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val background: View = itemView.findViewById(R.id.long_picture_item_img_bg)
        val typeImage: ImageView = itemView.findViewById(R.id.long_picture_item_img_type)
        val indexText: TextView = itemView.findViewById(R.id.index)
        val vipIcon: ImageView = itemView.findViewById(R.id.iv_vip_pro_icon)
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(index: Int)
    }
}
