/*
 * Shows a horizontal-style list of FilmWrapper cells (cover plus name) or, when the list is empty,
 * a single placeholder cell. Assigning items swaps the list and rebinds everything; each bind asks
 * the item for its status under the current editMode and sets the remove button from it. Remove
 * taps on removable cells go to listener with the bind-time position and item. The wave animation
 * starts when a cell attaches while editMode is on and stops on detach. editMode and selectAll
 * have no setter logic, so changing them shows only after the next bind.
 */
package com.pririvia.camera.person.view.personPage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.person.film.FilmItemHelper
import person.drag.FilmWrapper
import app.device.TextEllipsizer
import ui.toast.FimoToast as ToastHelper
import com.pririvia.camera.base.widget.WaveView
import com.pririvia.camera.person.R
import com.pririvia.camera.person.constants.FilmPorStatus
import tv.athena.util.common.SizeUtils
import java.lang.ref.WeakReference

class PortableAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_EMPTY = 2
        const val TYPE_ITEM = 1
        /**
         * Converted to pixels once, when the class loads. It is also the width budget for
         * ellipsizing names, so cell size and text fitting stay in step.
         */
        private val ITEM_SIZE: Int = SizeUtils.dp2px(62f)

        fun getItemSize(): Int {
            return ITEM_SIZE
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Held weakly for image loading, so get() can return null once the context is gone, and that
     * null is passed on as is.
     */
    private val contextRef = WeakReference(context)

    interface OnRemoveListener {
        /**
         * 移除item
         */
        fun onRemove(position: Int, film: FilmWrapper)
    }

    /**
     * Only SEL_UN_USE cells call this; when it is null a remove tap just cancels that cell's wave.
     */
    var listener: OnRemoveListener? = null

    /**
     * 我的胶片可编辑的胶片列表
     */
    var items: ArrayList<FilmWrapper> = ArrayList()
        set(value) {
            // Only a full reassignment triggers a refresh; changing the current list in place does
            // not notify.
            field = value
            notifyDataSetChanged()
        }

    /**
     * 选择的列表只有当前的胶片
     */
    var selectAll: Boolean = false

    /**
     * 是否处于编辑状态
     */
    var editMode: Boolean = false

    override fun getItemCount(): Int {
        // Never returns 0, so an empty list still yields one row for the placeholder: 0 items
        // gives 1, 3 items give 3.
        return if (items.size > 0) items.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        // Depends only on whether the list is empty, never on position, so all rows share one type
        // at a time.
        return if (items.size > 0) {
            TYPE_ITEM
        } else {
            TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            // Matches the literal values of TYPE_ITEM and TYPE_EMPTY; any other type falls back to
            // the empty layout.
            1 -> {
                val inflate = inflater.inflate(R.layout.person_portable_item, parent, false)
                viewHolder = PortableItemViewHolder(inflate)
            }

            2 -> {
                val inflate = inflater.inflate(R.layout.person_portable_item_empty, parent, false)
                viewHolder = PortableEmptyViewHolder(inflate)
            }

            else -> {
                val inflate = inflater.inflate(R.layout.person_portable_item_empty, parent, false)
                viewHolder = PortableEmptyViewHolder(inflate)
            }
        }
        return viewHolder
    }

    private fun bindItem(holder: PortableItemViewHolder, item: FilmWrapper, position: Int) {
        //默认显示wave
        holder.waveView?.visibility = View.VISIBLE

        FilmItemHelper.loadImage(contextRef.get(), holder.cover, item.getCoverImage(selectAll))
        holder.name?.text =
            TextEllipsizer.ellipsize(ITEM_SIZE, 9f, item.getDisplayName())

        //如果选中了则隐藏wave
        if (item.isSelected) {
            holder.waveView?.visibility = View.INVISIBLE
        }

        // Recycled holders keep their earlier visibility and click state, so each branch sets the
        // remove button and name again.
        item.getPorStatus(editMode).let { status ->
            //如果当前是普通状态,不需要显示可以删除的按钮
            if (status == FilmPorStatus.NORMAL) {
                holder.removeButton?.isClickable = false
                holder.removeButton?.visibility = View.GONE
                holder.name?.visibility = View.VISIBLE
            }
            //选取模式下，如果前选择的使用过的项目无法选取
            else if (status == FilmPorStatus.SEL_USING) {
                holder.removeButton?.visibility = View.VISIBLE
                holder.removeButton?.setImageResource(R.mipmap.person_icon_me_box_remove_disable)
                // A used item can't be removed; the tap only shows a toast and never reaches
                // listener.
                holder.removeButton?.setOnClickListener {
                    ToastHelper.show(R.string.person_portable_remove_disable)
                }
                holder.name?.visibility = View.INVISIBLE
            }
            //选取模式下，如果前选择的未使用过的项目可以选取
            else if (status == FilmPorStatus.SEL_UN_USE) {
                holder.removeButton?.visibility = View.VISIBLE
                holder.removeButton?.setImageResource(R.mipmap.person_icon_me_box_remove)
                holder.removeButton?.setOnClickListener {
                    // position is the index captured at bind time, not looked up at tap time.
                    listener?.onRemove(position, item)
                    //提前取消wave波
                    holder.waveView?.cancelWave()
                }
                holder.name?.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateWave(holder: RecyclerView.ViewHolder, showWave: Boolean) {
        if (holder is PortableItemViewHolder) {
            // RecyclerView reports -1 here when the holder is not tied to adapter data, so the
            // wave is left untouched.
            val position = holder.adapterPosition
            if (position < 0) return

            if (editMode && showWave) {
                holder.waveView?.apply {
                    // Neighbouring cells wave opposite ways: position 0 goes right to left,
                    // position 1 left to right.
                    this.direction = if (position % 2 == 0) {
                        WaveView.Direction.RIGHT_TO_LEFT
                    } else {
                        WaveView.Direction.LEFT_TO_RIGHT
                    }
                    this.startWave()
                }
            } else {
                holder.waveView?.cancelWave()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PortableItemViewHolder -> {
                // Only item holders read items, and the empty holder exists only when the list is
                // empty, so this index stays within the list.
                val item = items[position]
                bindItem(holder, item, position)
            }

            else -> {
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Starts the wave only when editMode is on; otherwise updateWave cancels it.
        updateWave(holder, true)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        // Stops the animation for cells scrolled off screen.
        updateWave(holder, false)
    }

    class PortableItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cell's root view is the WaveView, so the wave moves the whole cell.
         */
        var waveView: WaveView? = itemView.findViewById(R.id.root)
        var cover: ImageView? = itemView.findViewById(R.id.cover)
        var name: TextView? = itemView.findViewById(R.id.name)
        var removeButton: ImageView? = itemView.findViewById(R.id.remove)
    }

    class PortableEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
