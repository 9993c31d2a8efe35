/*
 * Builds an image page for every URL up front, loading each with Glide, and hands those cached
 * views to ViewPager. ViewPager adds a page to the container or removes it by its position in the
 * views list. The list given to the constructor is changed in place by the padding step.
 */
package com.norvino.ued.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * Pager adapter for a looping banner: when there is more than one item, the last item is
 * prepended and the first item appended to the given list.
 */
class JBannerAdapter(context: Context, data: ArrayList<String>) : PagerAdapter() {


    private val views = ArrayList<View>()

    private var listener: OnItemClickListener? = null

    init {
        // Example: [A, B, C] becomes [C, A, B, C] after the insert, then data[1] is A, giving [C,
        // A, B, C, A]; a single item is left unpadded.
        if (data.size > 1) {
            data.add(0, data[data.size - 1])
            data.add(data[1])
        }

        for (index in data.indices) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.j_banner_item, null)
            val image = itemView.findViewById<ImageView>(R.id.image)
            Glide.with(image)
                .load(data[index])
                .into(image)
            itemView.setOnClickListener {
                // index is the position in the padded list, so in the example above a tap on the
                // first real item reports 1, not 0.
                listener?.onItemClick(index)
            }
            views.add(itemView)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }


    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(views[position])
    }

    interface OnItemClickListener {
        fun onItemClick(pos:Int)
    }

}
