/*
 * Binds one film's photos as polaroid-style cards: a cover header at position 0, an import card at
 * position 1, and photos from position 2 on. Card height is recomputed on every bind from the
 * screen width and the film's tip, so every row of one film gets the same height. Photo cards
 * alternate their side margins by position parity. Taps, long presses and the import card all end
 * in handleItemClick from the parent adapter. Photo images go through loadCover, which reports
 * loader errors instead of throwing them.
 */
package com.pririvia.camera.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.FilmPhotoBean

class FilmPolaroidItemAdapter constructor(filmPhotoBean: FilmPhotoBean) :
    FilmSelectAdapter(filmPhotoBean) {

    init {
        // A fixed 121dp spacing, unlike the X-Pan adapter, which derives it from the film's width.
        gutter = ScreenUtils.dpToPx(121f).toFloat()
    }

    /**
     * Card height in pixels, overwritten at the start of every onBindViewHolder.
     */
    var x = 0f

    /**
     * No slot is a footer here: the two extra items are the header and the import card.
     */
    override fun isFooter(position: Int): Boolean {
        return false
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerViewType
        } else if (position == 1) {
            importViewType
        } else {
            getTypePhoto()
        }
    }

    override fun getItemCount(): Int {
        // The header and the import card plus one row per photo; with no photos, only those two
        // rows exist.
        return getPhotos().size + 2
    }

    /**
     * Photos start at position 2, so position 2 shows photo 0.
     */
    override fun getHeaderCount() = 2

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlbumItemBaseAdapter.ViewHolder {
        val holder: AlbumItemBaseAdapter.ViewHolder
        if (viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_polaroid_header_item,
                parent,
                false
            )
            holder = ViewHolder(view)
        } else if (viewType == importViewType) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_polaroid_import_item,
                parent,
                false
            )
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_polaroid_film_item,
                parent,
                false
            )
            holder = BodyVH(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: AlbumItemBaseAdapter.ViewHolder, position: Int) {
        val film = filmPhotoBean.film ?: return

        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Half of the screen width minus 106dp. Example: a 1080px screen on which 106dp is 318px
        // gives a width of 381.
        var width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(106f)) / 2f

        // Tear films with a border get 4/3 of the width (381 gives 508), other tear films get 5/4
        // (381 gives 476.25, truncated to 476 below), and all other films use a fixed 198dp.
        if (FilmUtil.isTear(film.tip)) {
            if (FilmUtil.isTearBorder(film.tip)) {
                x = 4f * width / 3
            } else {
                x = 5f * width / 4
            }
        } else {
            x = ScreenUtils.dpToPx(198f).toFloat()
        }

        layoutParams.height = x.toInt()
        // Height and margin are reset on each bind because holders are recycled; the branches
        // below then set margins per row type.
        layoutParams.topMargin = 0

        val viewType = getItemViewType(position)
        if (viewType == headerViewType) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams

            // Header margins: topOffset above, 30dp left, 23dp right and 16dp below.
            params.topMargin = topOffset.toInt()
            params.leftMargin = ScreenUtils.dpToPx(30f)
            params.rightMargin = ScreenUtils.dpToPx(23f)
            params.bottomMargin = ScreenUtils.dpToPx(16f)

            val cover = holder.itemView.findViewById<ImageView>(R.id.cover)
            ImageLoaderFactory.forView(cover).setUrl(film.cover2d[0]).placeholder(cover.getDrawable()).into(cover)

        } else if (viewType == importViewType) {

            if (position == 1) {

                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams

                params.topMargin = topOffset.toInt()
                params.leftMargin = ScreenUtils.dpToPx(30f)
                params.rightMargin = ScreenUtils.dpToPx(30f)
                params.bottomMargin = ScreenUtils.dpToPx(16f)

                val ivPicture = holder.itemView.findViewById<ImageView>(R.id.ivPicture)
                // The import card background follows the same tear check used for the height.
                if (FilmUtil.isTear(film.tip)) {
                    ivPicture.setBackgroundResource(R.drawable.album_tear_import)
                } else {
                    ivPicture.setBackgroundResource(R.drawable.album_polaroid_pic_import)
                }

                // Tapping the import card passes its holder to handleItemClick, the same path a
                // photo tap takes.
                holder.itemView.setOnClickListener { v: View -> onImportClick(holder, v) }
            }
        } else {

            if (position == 1) {

                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = topOffset.toInt()
                params.leftMargin = ScreenUtils.dpToPx(30f)
                params.rightMargin = ScreenUtils.dpToPx(30f)
                params.bottomMargin = ScreenUtils.dpToPx(16f)
            } else {
                // Photo cards mirror their side margins: even positions get 30dp left and 23dp
                // right, odd positions the reverse, e.g. position 2 is 30/23 and position 3 is
                // 23/30. layoutParams is the same object as itemView.layoutParams, so these values
                // apply to the view.
                when ((position % 2).toInt()) {
                    0 -> {
                        layoutParams.topMargin = ScreenUtils.dpToPx(16f)
                        layoutParams.leftMargin = ScreenUtils.dpToPx(30f)
                        layoutParams.rightMargin = ScreenUtils.dpToPx(23f)
                        layoutParams.bottomMargin = ScreenUtils.dpToPx(16f)
                    }
                    1 -> {
                        layoutParams.topMargin = ScreenUtils.dpToPx(16f)
                        layoutParams.leftMargin = ScreenUtils.dpToPx(23f)
                        layoutParams.rightMargin = ScreenUtils.dpToPx(30f)
                        layoutParams.bottomMargin = ScreenUtils.dpToPx(16f)
                    }
                }
            }

            if (isFooter(position)) {
                val bodyVH = holder as AlbumItemBaseAdapter.BodyVH
                bodyVH.getImage().setImageBitmap(null)
                setBodyVisibility(bodyVH, View.GONE)
                bodyVH.getMaskView().visibility = View.INVISIBLE
                bodyVH.getMarkWithIndex().visibility = View.GONE

                bodyVH.getMark().visibility = View.INVISIBLE
                return
            }

            // Body positions start at 2, which matches getHeaderCount(), so the index is never negative.
            val photo = getPhotos()[position - getHeaderCount()]
            val bodyVH = holder as AlbumItemBaseAdapter.BodyVH
            // The photo's effect image goes through loadCover, so a missing URL clears the view
            // instead of starting a load.
            loadCover(bodyVH.getImage(), photo.effect)

            // 1 for the first item, then alternating 2 and 1
            val countTxt = (if (position == 1) 1 else 1 + position % 2).toString()
            // Every photo card hides its text views, although the texts below are still written.
            setBodyVisibility(bodyVH, View.GONE)
            // Traced: position 2 gives "1", position 3 gives "2" and position 4 gives "1"; the row
            // label reads e.g. "2A".
            bodyVH.getIndexText().text = countTxt
            bodyVH.getIndexEndText().text = countTxt

            bodyVH.getFilmName().text = film.name
            bodyVH.getRowIndexText().text = "${countTxt}A"
            // Tap and long press both pass this holder to handleItemClick.
            bodyVH.getImage().setOnClickListener { v: View ->  onItemClick(holder, v) }
            bodyVH.getImage()
                .setOnLongClickListener { v: View -> onItemLongClick(holder, v) }

            // Called after the texts and listeners above are set.
            bindBodyHolder(bodyVH, position)
        }
    }

    private fun onImportClick(holder: AlbumItemBaseAdapter.ViewHolder?, view: View?) {
        handleItemClick(holder!!)
    }

    /**
     * Shows or hides the four text views together; callers set the mask and marks.
     */
    private fun setBodyVisibility(holder: AlbumItemBaseAdapter.BodyVH, visibility: Int) {
        holder.getFilmName().visibility = visibility
        holder.getIndexText().visibility = visibility
        holder.getIndexEndText().visibility = visibility

        holder.getRowIndexText().visibility = visibility
    }


    /**
     * A null or empty URL clears the image and returns. Any exception from the loader is reported
     * through BuglyHelper and swallowed, so a failed load leaves the view as it was and binding
     * continues.
     */
    private fun loadCover(holder: ImageView, url: String?) {
        try {
            if (url == null || url.isEmpty()) {
                holder.setImageDrawable(null)
                return
            }
            ImageLoaderFactory.forView(holder).setUrl(url).placeholder(holder.getDrawable()).into(holder)
        } catch (ex: Exception) {
            BuglyHelper.reportException(ex)
        }
    }

    /**
     * The view argument is ignored; only the holder is used.
     */
    private fun onItemClick(holder: AlbumItemBaseAdapter.ViewHolder, view: View) {
        handleItemClick(holder)
    }

    /**
     * Returns true, consuming the long press. Outside select mode, onMoreClick on the listener (if
     * any) runs before the same handling as a tap.
     */
    private fun onItemLongClick(holder: AlbumItemBaseAdapter.ViewHolder, view: View): Boolean {
        if (isSelectMode()) {
            handleItemClick(holder)
        } else {
            val listener = getEventListener()
            listener?.onMoreClick()
            handleItemClick(holder)
        }
        return true
    }

}
