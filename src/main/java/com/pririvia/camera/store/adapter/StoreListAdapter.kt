/*
 * Binds a list of Film entries into store cards in a RecyclerView, choosing a layout per row from
 * the film's storeStyle. Content cards are filled with the name, scene tags, cover, sample and
 * theme images. Each card gets debounced click listeners that pass the film's tip to the
 * OnItemClickListener. Which buttons show is driven by buttonConfigs, looked up by the same tip.
 * HolidayActivityController then gets a final pass over the try-use and price buttons. films and
 * buttonConfigs are only read during binding, so callers set them before telling the adapter the
 * data changed.
 */
package com.pririvia.camera.store.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.DebouncedClickListener
import app.camera.util.LocaleHelper
import app.image.ImageLoaderFactory
import app.view.visibility.applyVisibility
import com.bumptech.glide.Glide
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.StoreItemStyle
import com.pririvia.camera.ovo.activity.HolidayActivityController
import com.pririvia.camera.store.R
import com.pririvia.camera.web.api.WebService
import com.makeramen.roundedimageview.RoundedImageView
import tv.athena.core.axis.Axis

class StoreListAdapter(
    private var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row source. A null list counts as zero rows in getItemCount, and getItemViewType treats it
     * as the default style.
     */
    var films: List<Film>? = null

    /**
     * Button flags per film, keyed by the film's tip. Each inner map holds string flags such as
     * "true" or "false" under keys like storeUseButton, plus storePayButtonTextString for the
     * price label.
     */
    var buttonConfigs: Map<String, Map<String, String>>? = null
    /**
     * Each click reports the bound film's tip here; while this is null, clicks do nothing.
     */
    var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.itemClickListener = onItemClickListener
    }

    /**
     * Passes the film and the holder's try-use and price buttons to HolidayActivityController. Its
     * URL callback opens a web view through the WebService from Axis, and does nothing if no such
     * service is returned.
     */
    private fun handleForHolidayActivity(film: Film, holder: ContentViewHolder) {
        context?.let { ctx ->
            HolidayActivityController.bindButtons(ctx, film, holder.tryUseButton, holder.priceButton) { url ->
                Axis.getService(WebService::class.java)?.toWebView(ctx, url)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.films?.size ?: 0
    }

    /**
     * Every callback gets the film's tip rather than a position. onPayClick is shared by the
     * price, free and limited-free buttons.
     */
    interface OnItemClickListener {
        fun onItemClick(itemTip: String)
        fun onUseClick(itemTip: String)
        fun onProClick(itemTip: String)
        fun onPayClick(itemTip: String)
        fun onTryUseClick(itemTip: String)
    }

    /**
     * Holds the children of every non-VIP card layout, so each of those layouts must contain all
     * of these ids. A missing id fails as soon as the holder is built, because findViewById's
     * result is assigned to non-null properties.
     */
    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)
        val coverView: ImageView = view.findViewById(R.id.cover)
        val sample1View: ImageView = view.findViewById(R.id.sample1)
        val sample2View: ImageView = view.findViewById(R.id.sample2)
        val sample3View: ImageView = view.findViewById(R.id.sample3)
        val useButton: FimoButton = view.findViewById(R.id.btn_use)
        val proButton: FimoButton = view.findViewById(R.id.btn_pro)
        val usingButton: FimoButton = view.findViewById(R.id.btn_using)
        val priceButton: FimoButton = view.findViewById(R.id.btn_price)
        val tryUseButton: FimoButton = view.findViewById(R.id.btn_try_use)
        val priceNullButton: FimoButton = view.findViewById(R.id.btn_price_null)
        val freeButton: FimoButton = view.findViewById(R.id.btn_free)
        val limitFreeButton: FimoButton = view.findViewById(R.id.btn_limit_free)
        val comingSoonButton: FimoButton = view.findViewById(R.id.btn_coming_soon)
        val limitedCloseButton: FimoButton = view.findViewById(R.id.btn_limited_close)
        val activityButton: FimoButton = view.findViewById(R.id.btn_activity)
        val coverBox: ImageView = view.findViewById(R.id.cover_box)
        val backgroundView: RoundedImageView = view.findViewById(R.id.background)
        val tag1View: TextView = view.findViewById(R.id.tag1)
        val tag2View: TextView = view.findViewById(R.id.tag2)
        val tag3View: TextView = view.findViewById(R.id.tag3)

        /**
         * Tag text shrinks to 9sp outside simplified Chinese. This runs once per holder, so only
         * holders created after a locale change pick up the new size.
         */
        init {
            if (!LocaleHelper.isSimplifiedChinese()) {
                tag1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                tag2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                tag3View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            }
        }
    }

    /**
     * The VIP card only caches its subscribe icon; onBindViewHolder does not touch it.
     */
    inner class VIPViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val subscribeIcon: ImageView = view.findViewById(R.id.iv_vip_pro_subscribe)
    }

    /**
     * The view type is the enum ordinal, and onCreateViewHolder compares against ordinals. A film
     * without a style maps to STYLE_135, which uses the default layout.
     */
    override fun getItemViewType(position: Int): Int {
        val film = this.films?.get(position)
        return film?.storeStyle?.ordinal ?: StoreItemStyle.STYLE_135.ordinal
    }

    /**
     * VIP gets store_list_vip with a VIPViewHolder. KDCHROME, 120, IMAX67 and XPAN each get their
     * own layout. Every other type, STYLE_135 included, falls through to store_list_item. Views
     * are inflated with attachToRoot false because the RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == StoreItemStyle.STYLE_VIP.ordinal) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.store_list_vip,
                parent,
                false
            )
            return VIPViewHolder(view)
        } else if (viewType == StoreItemStyle.STYLE_KDCHROME.ordinal) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.store_list_item_kdchrome,
                parent,
                false
            )
            return ContentViewHolder(view)
        } else if (viewType == StoreItemStyle.STYLE_120.ordinal) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.store_list_item_120,
                parent,
                false
            )
            return ContentViewHolder(view)
        } else if (viewType == StoreItemStyle.STYLE_IMAX67.ordinal) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.store_list_item_imax67,
                parent,
                false
            )
            return ContentViewHolder(view)
        } else if (viewType == StoreItemStyle.STYLE_XPAN.ordinal) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.store_list_item_xpan,
                parent,
                false
            )
            return ContentViewHolder(view)
        }
        val view = LayoutInflater.from(context).inflate(
            R.layout.store_list_item,
            parent,
            false
        )
        return ContentViewHolder(view)
    }

    /**
     * VIP rows have nothing to bind. The cast below works because onCreateViewHolder only ever
     * creates VIPViewHolder or ContentViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VIPViewHolder) {
            return
        }
        (holder as ContentViewHolder).let { holder ->
            val film = this.films?.get(position) ?: return
            val itemView = holder.itemView
            holder.nameView.text = film.name

            // Shows up to three scene tags. Each scene entry must contain "|", and the text after
            // the first "|" is shown with a "#" prefix: "x|Portrait" becomes "#Portrait". Unused
            // tag views are set to GONE so a recycled card drops the previous film's tags; with
            // two scenes, tag1 and tag2 show and tag3 is hidden.
            when {
                film.scene.size > 2 -> {
                    holder.tag1View.text = "#${film.scene[0].split("|")[1]}"
                    holder.tag1View.visibility = View.VISIBLE

                    holder.tag2View.text = "#${film.scene[1].split("|")[1]}"
                    holder.tag2View.visibility = View.VISIBLE

                    holder.tag3View.text = "#${film.scene[2].split("|")[1]}"
                    holder.tag3View.visibility = View.VISIBLE
                }
                film.scene.size > 1 -> {
                    holder.tag1View.text = "#${film.scene[0].split("|")[1]}"
                    holder.tag1View.visibility = View.VISIBLE

                    holder.tag2View.text = "#${film.scene[1].split("|")[1]}"
                    holder.tag2View.visibility = View.VISIBLE

                    holder.tag3View.visibility = View.GONE
                }
                film.scene.size > 0 -> {
                    holder.tag1View.text = "#${film.scene[0].split("|")[1]}"
                    holder.tag1View.visibility = View.VISIBLE

                    holder.tag2View.visibility = View.GONE

                    holder.tag3View.visibility = View.GONE
                }
                else -> {
                    holder.tag1View.visibility = View.GONE
                    holder.tag2View.visibility = View.GONE
                    holder.tag3View.visibility = View.GONE
                }
            }

            // cover2d[0] is the cover and cover2d[1] the roll box. A missing cover is cleared and
            // a missing box falls back to store_empty_roll, so recycled cards never show an old
            // film's art.
            if (film.cover2d.size > 0) {
                ImageLoaderFactory.forView(holder.coverView).setUrl(film.cover2d[0]).into(holder.coverView)
            } else {
                holder.coverView.setImageDrawable(null)
            }
            if (film.cover2d.size > 1) {
                ImageLoaderFactory.forView(holder.coverBox).setUrl(film.cover2d[1]).into(holder.coverBox)
            } else {
                holder.coverBox.setImageResource(R.mipmap.store_empty_roll)
            }

            // Fills up to three sample slots from previewImage and clears any slot without an
            // image.
            if (film.previewImage.size > 0) {
                ImageLoaderFactory.forView(holder.sample1View).setUrl(film.previewImage[0]).into(holder.sample1View)
            } else {
                holder.sample1View.setImageBitmap(null)
            }
            if (film.previewImage.size > 1) {
                ImageLoaderFactory.forView(holder.sample2View).setUrl(film.previewImage[1]).into(holder.sample2View)
            } else {
                holder.sample2View.setImageBitmap(null)
            }
            if (film.previewImage.size > 2) {
                ImageLoaderFactory.forView(holder.sample3View).setUrl(film.previewImage[2]).into(holder.sample3View)
            } else {
                holder.sample3View.setImageBitmap(null)
            }
            // theme[0] is loaded into the rounded background with Glide. Without a theme, the
            // bundled store_card_bg is decoded on every bind.
            if (film.theme.size > 0) {
                Glide.with(context).load(film.theme[0]).into(holder.backgroundView)
            } else {
                val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.store_card_bg)
                holder.backgroundView.setImageBitmap(bitmap)
            }
            // Listeners are replaced on every bind, so each one reports the tip of the film
            // currently bound to this holder.
            val e = film
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onItemClick(e.tip)
                }
            })
            holder.useButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onUseClick(e.tip)
                }
            })
            holder.proButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onProClick(e.tip)
                }
            })
            holder.priceButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onPayClick(e.tip)
                }
            })
            holder.tryUseButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onTryUseClick(e.tip)
                }
            })
            // Limited-free and free clicks go to onPayClick, the same callback as the price
            // button.
            holder.limitFreeButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onPayClick(e.tip)
                }
            })
            holder.freeButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    this@StoreListAdapter.itemClickListener?.onPayClick(e.tip)
                }
            })

            // With no config for this tip, only the price-null button is turned on here; the other
            // buttons keep whatever state the view already had. Polaroid and Tear films hide the
            // roll box with INVISIBLE, which keeps its layout space.
            val buttonGroup = buttonConfigs?.get(film.tip)
            if (buttonGroup == null) {
                holder.priceNullButton.applyVisibility("true")
                if (FilmUtil.isPolaroid(film.tip) || FilmUtil.isTear(film.tip)) {
                    holder.coverBox.setVisibility(View.INVISIBLE)
                } else {
                    holder.coverBox.setVisibility(View.VISIBLE)
                }
            } else {
                // The roll box is also hidden when storeUseButton is "true". The later in-use
                // override does not recompute it.
                var tempBC:Map<String, String> = buttonGroup
                if (FilmUtil.isPolaroid(film.tip) || FilmUtil.isTear(film.tip) || tempBC["storeUseButton"]=="true") {
                    // 拍立得、Tear 类胶片或已可使用时不展示胶卷盒
                    holder.coverBox.setVisibility(View.INVISIBLE)
                } else {
                    holder.coverBox.setVisibility(View.VISIBLE)
                }
                // Each button takes its visibility from its own string flag. A missing key passes
                // null to applyVisibility.
                holder.tryUseButton.applyVisibility(tempBC["storeTryButton"])
                holder.useButton.applyVisibility(tempBC["storeUseButton"])
                holder.proButton.applyVisibility(tempBC["storeProButton"])
                holder.freeButton.applyVisibility(tempBC["storeFreeButton"])
                holder.limitFreeButton.applyVisibility(tempBC["storeLimitedFreeButton"])
                holder.priceButton.applyVisibility(tempBC["storePayButton"])
                // The price label comes from the config too, and is null when the key is absent.
                holder.priceButton.setText(tempBC["storePayButtonTextString"])
                holder.comingSoonButton.applyVisibility(
                    tempBC["storeComingButton"],
                    false
                )
                holder.limitedCloseButton.applyVisibility(
                    tempBC["storeCloseButton"],
                    false
                )
                holder.activityButton.applyVisibility(
                    tempBC["storeActivityButton"],
                    false
                )
                holder.priceNullButton.applyVisibility(tempBC["storeNullButton"])
                // The in-use button is reset on every bind. It then replaces the use button only
                // when the film is both in use and bought, overriding the storeUseButton flag.
                holder.usingButton.applyVisibility("false", false)

                if (film.isUse && film.isBuy) {
                    holder.usingButton.applyVisibility("true", false)
                    holder.useButton.applyVisibility("false")
                }
            }

            // Runs after all the config-driven settings, so the holiday controller has the final
            // word on the try-use and price buttons.
            handleForHolidayActivity(film, holder)
            return
        }
    }
}
