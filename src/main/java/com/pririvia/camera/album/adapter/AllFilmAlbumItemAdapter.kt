/*
 * Shows a list of film rolls as horizontal strips, one row per FilmPhotoBean in data, each with a
 * cover and up to three photo thumbnails laid on film-base pieces. getItemViewType turns a roll's
 * album style into a view type. onCreateViewHolder uses that type to pick one of four row layouts,
 * and onBindViewHolder uses it again to choose the row height, the base artwork and how many
 * frames to show. Taps on the cover, base pieces and thumbnails are passed by position to the
 * ItemClickListener, which must be set through setOnItemClickListener before anyone taps a row.
 * Assigning a new list to data redraws every row.
 */
package com.pririvia.camera.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.FilmPhotoBean

/**
 * The context inflates the row layouts and converts dp row heights into pixels.
 */
class AllFilmAlbumItemAdapter constructor(private var context: Context) : RecyclerView.Adapter<AllFilmAlbumItemAdapter.ViewHolder>() {

    /**
     * The click lambdas read this only when tapped, so a tap before setOnItemClickListener has
     * been called throws UninitializedPropertyAccessException.
     */
    lateinit var mOnItemClickListener: ItemClickListener
    /**
     * Only assigning a new list runs this setter and notifyDataSetChanged; adding to or removing
     * from the current list in place does not refresh the view.
     */
    var data = arrayListOf<FilmPhotoBean>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * XPAN and KDCHROME each get their own layout, 120 and IMAX67 share one, and every other
     * ordinal falls back to album_all_film_item, including the STYLE_135 default from
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == AlbumStyle.STYLE_XPAN.ordinal) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.album_all_film_xpan_item, parent, false))
        } else if (viewType == AlbumStyle.STYLE_KDCHROME.ordinal) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.album_all_film_kdchrome_item, parent, false))
        } else if (viewType == AlbumStyle.STYLE_120.ordinal || viewType == AlbumStyle.STYLE_IMAX67.ordinal) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.album_all_film120_item, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.album_all_film_item, parent, false))
        }
    }


    /**
     * Binds in three stages: click handlers, then row height and base artwork chosen by style and
     * base type, then frame visibility and thumbnails chosen by photo count. Every branch sets the
     * visibility of each view it uses, so a recycled row does not keep the layout of the roll it
     * showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.apply {
            // The cover alone goes to onCoverClick, and each other piece goes to onItemClick. Both
            // receive the position this row had when it was bound.
            holder.cover.setOnClickListener {
                mOnItemClickListener.onCoverClick(position)
            }
            holder.baseHeader.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            holder.base1.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            holder.base2.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            holder.base3.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            holder.image1.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            holder.image2.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            holder.image3.setOnClickListener {
                mOnItemClickListener.onItemClick(position)
            }
            val coverUrl = bean.film?.cover2d
            // The cover loads only when cover2d is non-null and non-empty, and only its first
            // entry is used. Otherwise no load is started for this row.
            if (coverUrl?.isNotEmpty() == true) {
                ImageLoaderFactory.forView(holder.cover)
                        .setUrl(bean.film?.cover2d?.get(0))
                        .into(holder.cover)

            }

            // 120 and IMAX67 rows are 150dp tall and all other rows are 130dp. The cast works
            // because a RecyclerView child's layout params extend MarginLayoutParams.
            if (getItemViewType(position) == AlbumStyle.STYLE_120.ordinal || getItemViewType(position) == AlbumStyle.STYLE_IMAX67.ordinal) {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.height = ScreenUtils.dpToPxWithContext(this@AllFilmAlbumItemAdapter.context, 150f)
                // Only a base type of exactly 4 picks the _positive 120 artwork; any other value,
                // or a missing film, gets the plain 120 set.
                if (bean.film?.filmBaseType == 4) {
                    //正片片基
                    holder.baseStart.setImageResource(R.mipmap.album_filmroll_begin_120_positive)
                    holder.base1.setImageResource(R.mipmap.album_filmroll_base_120_positive)
                    holder.base2.setImageResource(R.mipmap.album_filmroll_base_120_positive)
                    holder.base3.setImageResource(R.mipmap.album_filmroll_base_120_positive)
                    holder.baseHeader.setImageResource(R.mipmap.album_filmroll_end_120_positive)
                } else {
                    holder.baseStart.setImageResource(R.mipmap.album_filmroll_begin_120)
                    holder.base1.setImageResource(R.mipmap.album_filmroll_base_120)
                    holder.base2.setImageResource(R.mipmap.album_filmroll_base_120)
                    holder.base3.setImageResource(R.mipmap.album_filmroll_base_120)
                    holder.baseHeader.setImageResource(R.mipmap.album_filmroll_end_120)
                }
            } else {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.height = ScreenUtils.dpToPxWithContext(this@AllFilmAlbumItemAdapter.context, 130f)
                //负片
                if (bean.film?.filmBaseType == 0) {
                    holder.baseStart.setImageResource(R.mipmap.album_filmroll_base_link)
                    holder.base1.setImageResource(R.mipmap.album_filmroll_base_middle)
                    holder.base2.setImageResource(R.mipmap.album_filmroll_base_middle)
                    holder.base3.setImageResource(R.mipmap.album_filmroll_base_middle)
                    holder.baseHeader.setImageResource(R.mipmap.album_filmroll_begin)
                } else { //正片
                    holder.baseStart.setImageResource(R.mipmap.album_filmroll_base_link_positive_link)
                    holder.base1.setImageResource(R.mipmap.album_filmroll_base_link_positive_middle)
                    holder.base2.setImageResource(R.mipmap.album_filmroll_base_link_positive_middle)
                    holder.base3.setImageResource(R.mipmap.album_filmroll_base_link_positive_middle)
                    holder.baseHeader.setImageResource(R.mipmap.album_roll_begin_positive_begin)
                }
            }

            // XPAN rows load at most two thumbnails, while the other styles load up to three.
            if (getItemViewType(position) == AlbumStyle.STYLE_XPAN.ordinal) {
                // Traced by photo count: 0 shows one base with image1 hidden, 1 shows two bases
                // and loads photos[0] into image1, and 2 or more shows three bases, hides the
                // header and loads photos[0] and photos[1].
                when (bean.photos?.size) {
                    0 -> {
                        holder.base1.visibility = View.VISIBLE
                        holder.base2.visibility = View.GONE
                        holder.base3.visibility = View.GONE
                        holder.image2.visibility = View.GONE
                        holder.image3.visibility = View.GONE
                        holder.baseHeader.visibility = View.VISIBLE
                        holder.mask2.visibility = View.GONE
                        holder.mask1.visibility = View.VISIBLE
                        // INVISIBLE rather than GONE keeps the empty frame's space, so the strip
                        // keeps the same width as a strip with one photo.
                        holder.image1.visibility = View.INVISIBLE
                    }
                    1 -> {
                        holder.base1.visibility = View.VISIBLE
                        holder.base2.visibility = View.VISIBLE
                        holder.base3.visibility = View.GONE
                        holder.image1.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        holder.image3.visibility = View.GONE
                        holder.baseHeader.visibility = View.VISIBLE
                        holder.mask2.visibility = View.GONE
                        holder.mask1.visibility = View.VISIBLE
                        holder.image1.visibility = View.VISIBLE

                        loadImage(holder.image1, bean.photos!![0].effect!!)
                    }
                    else -> {
                        holder.base1.visibility = View.VISIBLE
                        holder.base2.visibility = View.VISIBLE
                        holder.base3.visibility = View.VISIBLE
                        holder.image1.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        holder.image3.visibility = View.VISIBLE
                        holder.baseHeader.visibility = View.GONE
                        holder.mask1.visibility = View.VISIBLE
                        holder.mask2.visibility = View.VISIBLE
                        loadImage(holder.image1, bean.photos!![0].effect!!)
                        loadImage(holder.image2, bean.photos!![1].effect!!)
                    }
                }
            } else {
                // For non-XPAN rows, 0 or 1 photo shows one base, 2 photos show two, and 3 or more
                // show three with the header hidden. For example, a roll with five photos shows
                // only photos[0] to photos[2].
                when (bean.photos?.size) {
                    0, 1 -> {
                        holder.base1.visibility = View.VISIBLE
                        holder.base2.visibility = View.GONE
                        holder.base3.visibility = View.GONE
                        holder.image2.visibility = View.GONE
                        holder.image3.visibility = View.GONE
                        holder.baseHeader.visibility = View.VISIBLE
                        holder.mask2.visibility = View.GONE
                        holder.mask1.visibility = View.VISIBLE
                        // The elvis operator binds tighter than >, so this reads (size ?: 0) > 0.
                        // With one photo, 1 > 0 loads photos[0]; with zero, image1 turns
                        // INVISIBLE.
                        if (bean.photos?.size ?: 0 > 0) {
                            holder.image1.visibility = View.VISIBLE
                            loadImage(holder.image1, bean.photos!![0].effect!!)
                        } else {
                            holder.image1.visibility = View.INVISIBLE
                        }
                    }
                    2 -> {
                        holder.base1.visibility = View.VISIBLE
                        holder.base2.visibility = View.VISIBLE
                        holder.base3.visibility = View.GONE
                        holder.image1.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        holder.image3.visibility = View.GONE
                        holder.baseHeader.visibility = View.VISIBLE
                        holder.mask2.visibility = View.GONE
                        holder.mask1.visibility = View.VISIBLE
                        loadImage(holder.image2, bean.photos!![1].effect!!)
                        loadImage(holder.image1, bean.photos!![0].effect!!)
                    }
                    else -> {
                        holder.base1.visibility = View.VISIBLE
                        holder.base2.visibility = View.VISIBLE
                        holder.base3.visibility = View.VISIBLE
                        holder.image1.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        holder.image3.visibility = View.VISIBLE
                        holder.baseHeader.visibility = View.GONE
                        holder.mask1.visibility = View.VISIBLE
                        holder.mask2.visibility = View.VISIBLE
                        loadImage(holder.image1, bean.photos!![0].effect!!)
                        loadImage(holder.image2, bean.photos!![1].effect!!)
                        loadImage(holder.image3, bean.photos!![2].effect!!)
                    }
                }
            }
        }
    }


    /**
     * Every photo thumbnail is loaded with the same horizontal(-90F) call, while the cover is
     * loaded without it.
     */
    private fun loadImage(imageView: ImageView, url: String) {
        ImageLoaderFactory.forView(imageView)
                .setUrl(url)
                .horizontal(-90F)
                .into(imageView)
    }


    /**
     * data is only replaced through its notifying setter, so this count and the rows on screen are
     * updated together.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The view type is the ordinal of the roll's albumStyle. A missing film or style falls back to
     * the STYLE_135 ordinal. Because onCreateViewHolder and onBindViewHolder compare against
     * ordinals of the same enum, all three methods must keep using ordinal for the types to match.
     */
    override fun getItemViewType(position: Int): Int {
        val styleType = data[position].film?.albumStyle?.ordinal
        return styleType ?: AlbumStyle.STYLE_135.ordinal
    }

    /**
     * Both callbacks have empty default bodies, so an implementer can override just the one it
     * needs.
     */
    interface ItemClickListener {
        fun onCoverClick(position: Int) {}
        fun onItemClick(position: Int) {}
    }

    /**
     * Looks up the eleven child views once per inflated row. Every row layout must define all of
     * these ids, because each result is stored in a non-null ImageView property and a missing id
     * throws when the holder is built.
     */
    inner class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.cover)
        val baseStart: ImageView = view.findViewById(R.id.base_start)
        val base1: ImageView = view.findViewById(R.id.base_1)
        val base2: ImageView = view.findViewById(R.id.base_2)
        val base3: ImageView = view.findViewById(R.id.base_3)
        val baseHeader: ImageView = view.findViewById(R.id.base_header)
        val mask1: ImageView = view.findViewById(R.id.mask1)
        val mask2: ImageView = view.findViewById(R.id.mask2)
        val image1: ImageView = view.findViewById(R.id.image1)
        val image2: ImageView = view.findViewById(R.id.image2)
        val image3: ImageView = view.findViewById(R.id.image3)
    }

    /**
     * The click lambdas read the property when tapped, so setting a new listener also takes effect
     * for rows that were bound earlier.
     */
    fun setOnItemClickListener(mOnItemClickListener: ItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }
}
