/*
 * Lays out a film album as a RecyclerView adapter whose cells are sized in pixels from the screen
 * width and dp constants. A Builder is filled by one of five companion factories, each of which
 * picks a set of sizes and backgrounds and computes the base cell height. build() passes the
 * Builder to the adapter, whose init copies every value into its own fields. Position 0 is the
 * header with the film cover, position 1 is the import cell, and photo cells follow; depending on
 * the mode, the last slot may be a footer. Views are styled once in onCreateViewHolder from those
 * fields and the film's album style, while onBindViewHolder sets sizes, margins, images and click
 * handling for each position.
 */
package com.pririvia.camera.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.album.film.FilmSizeCalc
import app.camera.util.ScreenUtils
import app.camera.util.getResourceId
import app.image.ImageLoaderFactory
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Takes all sizes and resources from the Builder and hands the FilmPhotoBean it carries to the
 * superclass constructor.
 */
class FilmAlbumBaseItemAdapter (
    builder: Builder
) : FilmSelectAdapter(builder.filmPhotoBean) {

    /**
     * Holds the pixel dimensions and drawable resource ids for one album look. A
     * headerBackgroundRes of 0 means the header shows no image.
     */
    class Builder(
        var photoWidth: Float,
        var cellGap: Float,
        var verticalPadding: Float,
        var horizontalPadding: Float,
        var gutter: Float,
        var headerPaddingBottom: Float,
        var coverWidth: Float,
        var coverHeight: Float,
        var coverMarginStart: Float,
        var maskWidth: Float,
        var sideMargin: Float,
        var backgroundRes: Int,
        var headerBackgroundRes: Int,
        var footerBackgroundRes: Int,
        var cornerRadius: Float = 0f,
        var filmPhotoBean: FilmPhotoBean
    ) {
        /**
         * Height of a cell before the gap is added. Only the factories set it, so a Builder made
         * directly leaves it at 0, and the adapter's itemHeight then equals cellGap alone.
         */
        var baseItemHeight = 0f

        companion object {
            /**
             * Screen width in pixels, read once when the companion is first used. Every
             * screen-relative size below is a fraction of this one value.
             */
            private val DEFAULT_SCALE: Float = ScreenUtils.getScreenWidth().toFloat()

            /**
             * Preset with the 120 background and footer. The cover size scales with the screen
             * width, while the cover margin, mask width and side margin are fixed dp values.
             */
            fun create120(
                filmPhotoBean: FilmPhotoBean,
                backgroundRes: Int = R.mipmap.album_film_120_bg,
                headerBackgroundRes: Int = 0,
                footerBackgroundRes: Int = R.mipmap.album_film_120_footer
            ): Builder {
                return Builder(
                    photoWidth = ScreenUtils.dpToPx(27f).toFloat(),
                    cellGap = ScreenUtils.dpToPx(25f).toFloat(),
                    verticalPadding = ScreenUtils.dpToPx(8f).toFloat(),
                    horizontalPadding = ScreenUtils.dpToPx(4f).toFloat(),
                    gutter = FilmSizeCalc.getFilmWidth(filmPhotoBean.film),
                    headerPaddingBottom = ScreenUtils.dpToPx(2f).toFloat(),
                    backgroundRes = backgroundRes,
                    headerBackgroundRes = headerBackgroundRes,
                    footerBackgroundRes = footerBackgroundRes,
                    coverWidth = DEFAULT_SCALE * 0.3173f,
                    coverHeight = DEFAULT_SCALE * 0.5f,
                    coverMarginStart = ScreenUtils.dpToPx(26f).toFloat(),
                    maskWidth = ScreenUtils.dpToPx(90f).toFloat(),
                    sideMargin = ScreenUtils.dpToPx(40f).toFloat(),
                    filmPhotoBean = filmPhotoBean,
                ).apply {
                    // A third of the width, minus horizontalPadding on both sides, plus
                    // verticalPadding on both sides. For example, with a 1080 px width and dpToPx
                    // giving 12 and 24 for 4 and 8 dp, this is 360 - 24 + 48 = 384. With a 75 px
                    // cellGap, the adapter's itemHeight becomes 459.
                    baseItemHeight = (DEFAULT_SCALE/3) - horizontalPadding * 2 + verticalPadding * 2
                }
            }

            /**
             * Uses the special backgrounds, with the footer reusing the body background. The
             * cover, mask and side margin are all fractions of the screen width.
             */
            fun createSpecial(
                filmPhotoBean: FilmPhotoBean,
                backgroundRes: Int = R.mipmap.album_special_bg,
                headerBackgroundRes: Int = R.mipmap.album_special_header,
                footerBackgroundRes: Int = R.mipmap.album_special_bg
            ): Builder {
                return Builder(
                    photoWidth = ScreenUtils.dpToPx(20f).toFloat(),
                    cellGap = ScreenUtils.dpToPx(20f).toFloat(),
                    verticalPadding = ScreenUtils.dpToPx(22.5f).toFloat(),
                    horizontalPadding = ScreenUtils.dpToPx(2.5f).toFloat(),
                    gutter = FilmSizeCalc.getFilmWidth(filmPhotoBean.film),
                    headerPaddingBottom = ScreenUtils.dpToPx(4.5f).toFloat(),
                    backgroundRes = backgroundRes,
                    headerBackgroundRes = headerBackgroundRes,
                    footerBackgroundRes = footerBackgroundRes,
                    coverWidth = DEFAULT_SCALE * 0.328f,
                    coverHeight = DEFAULT_SCALE * 0.4636608f,
                    coverMarginStart = 0f,
                    maskWidth = DEFAULT_SCALE / 2.7f,
                    sideMargin = 0.130666f * DEFAULT_SCALE,
                    filmPhotoBean = filmPhotoBean,
                ).apply {
                    // Two thirds of a third of the width, plus both vertical paddings. A 1080 px
                    // width gives 240 plus twice verticalPadding.
                    baseItemHeight = ((DEFAULT_SCALE) / 3) / 3 * 2 + verticalPadding * 2
                }
            }

            /**
             * Same fractions and height formula as createSpecial. It differs only in photoWidth,
             * cellGap, verticalPadding and the roll resources.
             */
            fun createRoll(
                filmPhotoBean: FilmPhotoBean,
                backgroundRes: Int = R.mipmap.album_roll_middle,
                headerBackgroundRes: Int = R.mipmap.album_roll_last,
                footerBackgroundRes: Int = R.mipmap.album_roll_last
            ): Builder {
                return Builder(
                    photoWidth = ScreenUtils.dpToPx(26f).toFloat(),
                    cellGap = ScreenUtils.dpToPx(25f).toFloat(),
                    verticalPadding = ScreenUtils.dpToPx(15f).toFloat(),
                    horizontalPadding = ScreenUtils.dpToPx(2.5f).toFloat(),
                    gutter = FilmSizeCalc.getFilmWidth(filmPhotoBean.film),
                    headerPaddingBottom = ScreenUtils.dpToPx(4.5f).toFloat(),
                    backgroundRes = backgroundRes,
                    headerBackgroundRes = headerBackgroundRes,
                    footerBackgroundRes = footerBackgroundRes,
                    coverWidth = DEFAULT_SCALE * 0.328f,
                    coverHeight = DEFAULT_SCALE * 0.4636608f,
                    coverMarginStart = 0f,
                    maskWidth = DEFAULT_SCALE / 2.7f,
                    sideMargin = 0.130666f * DEFAULT_SCALE,
                    filmPhotoBean = filmPhotoBean,
                ).apply {
                    baseItemHeight = ((DEFAULT_SCALE) / 3) / 3 * 2 + verticalPadding * 2
                }
            }

            /**
             * Shares the cover, mask and side-margin sizes of create120 but has its own paddings,
             * footer and height.
             */
            fun createImax67(
                filmPhotoBean: FilmPhotoBean,
                backgroundRes: Int = R.mipmap.album_film_120_bg,
                headerBackgroundRes: Int = 0,
                footerBackgroundRes: Int = R.mipmap.album_film_imax67_footer,
            ): Builder {
                return Builder(
                    photoWidth = ScreenUtils.dpToPx(24f).toFloat(),
                    cellGap = ScreenUtils.dpToPx(25f).toFloat(),
                    verticalPadding = ScreenUtils.dpToPx(15f).toFloat(),
                    horizontalPadding = ScreenUtils.dpToPx(3f).toFloat(),
                    gutter = FilmSizeCalc.getFilmWidth(filmPhotoBean.film),
                    headerPaddingBottom = ScreenUtils.dpToPx(5f).toFloat(),
                    backgroundRes = backgroundRes,
                    headerBackgroundRes = headerBackgroundRes,
                    footerBackgroundRes = footerBackgroundRes,
                    coverWidth = DEFAULT_SCALE * 0.3173f,
                    coverHeight = DEFAULT_SCALE * 0.5f,
                    coverMarginStart = ScreenUtils.dpToPx(26f).toFloat(),
                    maskWidth = ScreenUtils.dpToPx(90f).toFloat(),
                    sideMargin = ScreenUtils.dpToPx(40f).toFloat(),
                    filmPhotoBean = filmPhotoBean,
                ).apply {
                    // Scales a third of the width by about 1.0667 with no padding terms. A 1080 px
                    // width gives about 384 px.
                    baseItemHeight = ((DEFAULT_SCALE) / 3) * 1.0666666f
                }
            }

            /**
             * The only preset that sets cornerRadius, which rounds the import and photo images.
             */
            fun createCompact(
                filmPhotoBean: FilmPhotoBean,
                backgroundRes: Int = R.mipmap.album_special_bg,
                headerBackgroundRes: Int = R.mipmap.album_special_header,
                footerBackgroundRes: Int = R.mipmap.album_special_bg
            ): Builder {
                return Builder(
                    photoWidth = ScreenUtils.dpToPx(20f).toFloat(),
                    cellGap = ScreenUtils.dpToPx(15f).toFloat(),
                    verticalPadding = ScreenUtils.dpToPx(8f).toFloat(),
                    horizontalPadding = ScreenUtils.dpToPx(8f).toFloat(),
                    gutter = FilmSizeCalc.getFilmWidth(filmPhotoBean.film),
                    headerPaddingBottom = ScreenUtils.dpToPx(4.5f).toFloat(),
                    backgroundRes = backgroundRes,
                    headerBackgroundRes = headerBackgroundRes,
                    footerBackgroundRes = footerBackgroundRes,
                    coverWidth = DEFAULT_SCALE * 0.328f,
                    coverHeight = DEFAULT_SCALE * 0.4636608f,
                    coverMarginStart = 0f,
                    maskWidth = DEFAULT_SCALE / 2.7f,
                    sideMargin = 0.130666f * DEFAULT_SCALE,
                    filmPhotoBean = filmPhotoBean,
                    cornerRadius = ScreenUtils.dpToPx(5f).toFloat()
                ).apply {
                    // A plain third of the width, for example 360 px on a 1080 px screen.
                    baseItemHeight = (DEFAULT_SCALE / 3)
                }
            }
        }

        /**
         * Each call makes a new adapter. The adapter copies the values, so changing this Builder
         * afterwards does not affect an adapter already built.
         */
        fun build(): FilmAlbumBaseItemAdapter {
            return FilmAlbumBaseItemAdapter(this)
        }
    }

    /**
     * Read when the adapter is created and used only for the header width.
     */
    var screenWidth: Float = ScreenUtils.getScreenWidth().toFloat()
    /**
     * Layout mode, taken from the film's filmNegativeType and 0 when the film is absent. Mode 0
     * ends with a footer and numbers the frames, while mode 1 pads to full rows of three and hides
     * the labels.
     */
    var currentPosition = 0
    var cellGap: Float = 0f
    var verticalPadding: Float = 0f
    var horizontalPadding: Float = 0f
    var headerPaddingBottom: Float = 0f
    var coverWidth: Float = 0f
    var coverHeight: Float = 0f
    var coverMarginStart: Float = 0f
    var maskWidth: Float = 0f
    var sideMargin: Float = 0f
    /**
     * Full cell height, including the cellGap that onCreateViewHolder turns into bottom padding.
     */
    var itemHeight: Float = 0f
    /**
     * Corner radius for the RoundedImageView in import and photo cells. At 0 the images stay
     * square.
     */
    var cornerRadius2: Float = 0f
    var backgroundRes = 0
    var headerBackgroundRes = 0
    var footerBackgroundRes = 0

    init {
        currentPosition = filmPhotoBean.film?.filmNegativeType ?: 0
        this.photoWidth = builder.photoWidth
        this.cellGap = builder.cellGap
        this.verticalPadding = builder.verticalPadding
        this.horizontalPadding = builder.horizontalPadding
        this.gutter = builder.gutter
        this.headerPaddingBottom = builder.headerPaddingBottom
        this.coverWidth = builder.coverWidth
        this.coverHeight = builder.coverHeight
        this.coverMarginStart = builder.coverMarginStart
        this.maskWidth = builder.maskWidth
        this.sideMargin = builder.sideMargin
        this.backgroundRes = builder.backgroundRes
        this.headerBackgroundRes = builder.headerBackgroundRes
        this.footerBackgroundRes = builder.footerBackgroundRes
        this.cornerRadius2 = builder.cornerRadius
        // Adds the gap to the base height so each cell's slot includes its own spacing.
        this.itemHeight = builder.baseItemHeight + builder.cellGap
    }

    /**
     * Header and import occupy positions 0 and 1, so photo i sits at position i + 2.
     */
    override fun getHeaderCount() = 2

    /**
     * In mode 0 the last position is always the footer. In mode 1 it is the footer only if it lies
     * past the photos: 5 photos give 9 items, and position 8 is a footer because 5 <= 6. With 4
     * photos there are 6 items, and position 5 holds the fourth photo because 4 <= 3 fails. Other
     * modes never report a footer.
     */
    override fun isFooter(position: Int): Boolean {
        return currentPosition == 0 && itemCount - 1 == position
                || currentPosition == 1 && getPhotos().size <= position - 2 && position == itemCount - 1
    }

    override fun getItemViewType(position: Int) = when (position) {
        0 -> headerViewType
        1 -> importViewType
        else -> {
            if (isFooter(position)) footerViewType
            else getTypePhoto()
        }
    }

    /**
     * Mode 1 counts header, import and photos, then rounds up to a multiple of three. For example,
     * 5 photos give 7, 7 % 3 is 1, so 2 cells are added for a total of 9. Every other mode adds
     * header, import and one final slot.
     */
    override fun getItemCount(): Int {
        return if (currentPosition == 1) {
            val mod = (getPhotos().size + 2) % 3
            getPhotos().size + 2 + if (mod != 0) 3 - mod else mod // pad the last row to 3 cells
        } else getPhotos().size + 3
    }

    /**
     * Every cell gets itemHeight. The first three positions share a row, so they are the only ones
     * that get the top offset.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val layoutParams =
            holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = itemHeight.toInt()
        if (position == 0) {
            // The header sits bottomOffset higher than the other first-row cells, and its
            // background and mask are pushed down by the same amount. As a result, their visible
            // tops line up with positions 1 and 2 at topOffset.
            layoutParams.topMargin = (topOffset - bottomOffset).toInt()
            layoutParams.height = itemHeight.toInt()
            // Widens the header past a third of the screen by sideMargin. The background gives
            // that extra width back as its right margin.
            layoutParams.width = (screenWidth/3 + sideMargin).toInt()

            val bg =
                holder.itemView.findViewById<ImageView>(R.id.header_background)
            val bgLayoutParam = bg.layoutParams as ViewGroup.MarginLayoutParams
            // Background and mask drop the cellGap, so they end where a photo cell's gap padding
            // would begin.
            bgLayoutParam.height = (itemHeight - cellGap).toInt()
            bgLayoutParam.topMargin = bottomOffset.toInt()
            bgLayoutParam.rightMargin = sideMargin.toInt()

            val maskIv =
                holder.itemView.findViewById<ImageView>(R.id.mask)
            val params = maskIv.layoutParams as RelativeLayout.LayoutParams
            params.width = maskWidth.toInt()
            params.height = (itemHeight - cellGap).toInt()
            params.topMargin = bottomOffset.toInt()

            val coverIv =
                holder.itemView.findViewById<ImageView>(R.id.cover)
            val coverParams = coverIv.layoutParams as RelativeLayout.LayoutParams
            coverParams.width = coverWidth.toInt()
            coverParams.height = coverHeight.toInt()
            coverParams.marginStart = coverMarginStart.toInt()
            // Only the cover's params are reassigned here. The other params are changed in place
            // on the objects the views already hold.
            coverIv.layoutParams = coverParams

            // set image
            val filmCover2d =
                filmPhotoBean.film?.cover2d
            // Loads only the first cover2d entry and keeps the current drawable as the
            // placeholder. A null or empty list leaves the cover as it was.
            if (!filmCover2d.isNullOrEmpty()) {
                ImageLoaderFactory
                    .forView(coverIv)
                    .setUrl(filmPhotoBean.film?.cover2d?.get(0))
                    .placeholder(coverIv.drawable)
                    .into(coverIv)
            }
            // Returns early, so the header gets no click listeners and no body binding.
            return
        } else if (position == 1 || position == 2) {
            // Positions 1 and 2 share the header's row and take the top offset. Every later cell
            // is set to 0, which also clears a margin a reused view may still carry.
            layoutParams.topMargin = topOffset.toInt()
        } else {
            layoutParams.topMargin = 0
        }

        // The import cell shows the film name except in mode 1, and it forwards taps to
        // handleItemClick.
        if (position == 1) {
            val nameTv = holder.itemView.findViewById<TextView>(R.id.film_album_name)
            nameTv.text = filmPhotoBean.film?.name
            holder.itemView.findViewById<TextView>(R.id.film_album_name).visibility =
                if (currentPosition == 1) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener {
                handleItemClick(holder)
            }
        } else if (isFooter(position)) {
            // Only mode 0 sets a sticker here. The drawable name is built from the film's
            // albumIndex, so film is required to be non-null in this branch.
            if (currentPosition == 0) {
                holder.itemView.findViewById<ImageView>(R.id.sticker).apply {
                    setImageResource(
                        this@FilmAlbumBaseItemAdapter.getResourceId(
                            "album_roll_sticker_0${filmPhotoBean.film!!.albumIndex}",
                            "mipmap"
                        )
                    )
                }
            }
        } else {
            // The cast holds because onCreateViewHolder returns BodyVH for exactly getTypePhoto(),
            // and getItemViewType gives that type to every position that is not header, import or
            // footer.
            val itemHolder = holder as BodyVH
            // Slots past the last photo occur in mode 1 padding and in the last slot of modes
            // other than 0 and 1. These slots get a cleared image so a reused view shows nothing.
            if (getPhotos().size > position -  getHeaderCount()) {
                val photo = getPhotos()[position - getHeaderCount()]
                loadImage(itemHolder.getImage(), photo.effect)
            } else itemHolder.getImage().setImageDrawable(null)
            if (currentPosition == 0) {
                // Positions 2, 3, 4 get frame numbers 1, 2, 3, then positions 5, 6, 7 repeat
                // 1, 2, 3; the count starts from the first body cell at position 2.
                val index = if (position == 2) 1 else ((position - getHeaderCount()) % 3) + 1
                itemHolder.getIndexText().text = index.toString()
                // Only the first frame of each group of three shows the film name. The other
                // frames clear it because views are reused.
                if (index == 1) {
                    itemHolder.getFilmName().text = filmPhotoBean.film?.name
                } else {
                    itemHolder.getFilmName().text = ""
                }
                // The row label and the end index both count from 1 at position 2; for example,
                // position 5 shows "4A >" and "4".
                itemHolder.getRowIndexText().text = "${position - 1}A >"
                itemHolder.getIndexEndText().text = "${position - 1}"
            }
            holder.itemView.setOnClickListener {
                handleItemClick(holder)
            }
            // Outside select mode, a long press first asks the listener for more options, then
            // always calls handleItemClick. Returning true keeps the ordinary click listener from
            // also firing.
            holder.itemView.setOnLongClickListener {
                if (!isSelectMode()) {
                    getEventListener()?.onMoreClick()
                }
                handleItemClick(holder)
                true
            }
            bindBodyHolder(itemHolder, position)
        }
    }

    /**
     * Styling here depends on the mode and album style at the moment a holder is created. Reused
     * holders keep that styling, so a later change to currentPosition only reaches holders created
     * afterwards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val view: View
        if (viewType == headerViewType) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.album_film_item_header, parent, false)
            // A resource id of 0 means no header image, so the bitmap is cleared instead of
            // setting a resource.
            if (headerBackgroundRes == 0)
                view.findViewById<ImageView>(R.id.header_background).setImageBitmap(null)
            else
                view.findViewById<ImageView>(R.id.header_background).setImageResource(headerBackgroundRes)
        } else if (viewType == importViewType) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.album_film_item_import, parent, false)
            view.findViewById<ImageView>(R.id.background)
                .setImageResource(backgroundRes)
            // The import picture uses the same padding and corner radius as photo cells.
            setOverlayLayout(view.findViewById(R.id.pro_subcribe))
            view.findViewById<View>(R.id.album_picture).setPadding(
                horizontalPadding.toInt(), verticalPadding.toInt(),
                horizontalPadding.toInt(), verticalPadding.toInt()
            )
            view.findViewById<RoundedImageView>(R.id.image_background).cornerRadius = cornerRadius2
        } else if (viewType == footerViewType) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.album_film_item_footer, parent, false)
            val iv = view.findViewById<ImageView>(R.id.background)
            iv.setImageResource(footerBackgroundRes)
            // 120 and IMAX67 footers hide the mask and sticker and stretch the background to a
            // fixed dp width. A mode 1 footer shows the mask without the sticker. Any other footer
            // ends with the sticker visible and the image aligned to its start.
            if (filmPhotoBean.film?.albumStyle == AlbumStyle.STYLE_120) {
                view.findViewById<View>(R.id.mask).visibility = View.GONE
                view.findViewById<View>(R.id.sticker).visibility = View.GONE
                iv.scaleType = ImageView.ScaleType.FIT_XY
                iv.layoutParams.width = ScreenUtils.dpToPx(65.5f)
            } else if (filmPhotoBean.film?.albumStyle == AlbumStyle.STYLE_IMAX67) {
                view.findViewById<View>(R.id.mask).visibility = View.GONE
                view.findViewById<View>(R.id.sticker).visibility = View.GONE
                iv.scaleType = ImageView.ScaleType.FIT_XY
                iv.layoutParams.width = ScreenUtils.dpToPx(44f)
            } else if (currentPosition == 1) {
                view.findViewById<View>(R.id.mask).visibility = View.VISIBLE
                view.findViewById<View>(R.id.sticker).visibility = View.GONE
                iv.scaleType = ImageView.ScaleType.FIT_XY
            } else {
                view.findViewById<View>(R.id.sticker).visibility = View.GONE
                view.findViewById<View>(R.id.sticker).visibility = View.VISIBLE
                iv.scaleType = ImageView.ScaleType.FIT_START
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.album_film_item, parent, false)
            view.findViewById<View>(R.id.background)
                .setBackgroundResource(backgroundRes)
            view.findViewById<View>(R.id.album_picture).setPadding(
                horizontalPadding.toInt(), verticalPadding.toInt(),
                horizontalPadding.toInt(), verticalPadding.toInt()
            )
            view.findViewById<RoundedImageView>(R.id.image).cornerRadius = cornerRadius2
            val nameTv = view.findViewById<TextView>(R.id.film_name)
            val rowTv = view.findViewById<TextView>(R.id.row_index)
            val indexTv = view.findViewById<TextView>(R.id.index)
            val index120Tv = view.findViewById<TextView>(R.id.index_end)
            // Mode 1 cells show only the photo, with no name, row label or frame number.
            if (currentPosition == 1) {
                nameTv.visibility = View.GONE
                rowTv.visibility = View.GONE
                indexTv.visibility = View.GONE
            } else {
                nameTv.visibility = View.VISIBLE
                rowTv.visibility = View.VISIBLE
                indexTv.visibility = View.VISIBLE
            }
            // 120 and IMAX67 cells replace the frame number with index_end and hide the name,
            // overriding the mode visibility just set above.
            if (filmPhotoBean.film != null && (filmPhotoBean.film?.albumStyle == AlbumStyle.STYLE_120 ||
                        filmPhotoBean.film?.albumStyle == AlbumStyle.STYLE_IMAX67)) {
                indexTv.visibility = View.GONE
                index120Tv.visibility = View.VISIBLE
                nameTv.visibility = View.GONE
                // The textSize setter takes scaled pixels, so this is 4 sp.
                rowTv.textSize = 4f
                val params = rowTv.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = ScreenUtils.dpToPx(1f)
                rowTv.layoutParams = params
            }
        }

        // The header adds headerPaddingBottom to its existing padding, and every other cell adds
        // cellGap. Because itemHeight already includes cellGap, the gap lies inside each cell's
        // height rather than between cells.
        if (viewType == headerViewType) {
            view.setPadding(
                view.paddingLeft, view.paddingTop,
                view.paddingRight, (view.paddingBottom + headerPaddingBottom).toInt()
            )
        } else {
            view.setPadding(
                view.paddingLeft, view.paddingTop,
                view.paddingRight, (view.paddingBottom + cellGap).toInt()
            )
        }

        // Only the photo type gets BodyVH, and onBindViewHolder relies on this when it casts.
        return if (getTypePhoto() == viewType) BodyVH(view)
        else ViewHolder(view)
    }
}
