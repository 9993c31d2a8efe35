/*
 * Lays out one film's photos as a strip of rows: a cover header at position 0, one row per photo,
 * and a roll-sticker footer in the last slot. getItemCount, getItemViewType and isFooter all
 * depend on the same total of photos plus two, so the three must change together. onBindViewHolder
 * first resets each recycled row to the body height with no top margin. The header or the first
 * row then overrides that. Taps, long presses and the header's import button all end in
 * handleItemClick from the parent adapter.
 */
package com.pririvia.camera.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.album.film.FilmSizeCalc
import app.camera.util.ResourceUtils
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import com.pririvia.camera.album.R
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.data.api.bean.FilmPhotoBean

class FilmAlbumXPanItemAdapter constructor(filmPhotoBean: FilmPhotoBean) :
    FilmSelectAdapter(filmPhotoBean) {

    /**
     * Body row height in pixels (119dp), applied to every row before the header overrides it.
     */
    var x = ScreenUtils.dpToPx(119f).toFloat()
    /**
     * Header row height (149dp); bottomOffset is also derived from it.
     */
    var itemHeight = ScreenUtils.dpToPx(149f).toFloat()

    init {
        // Spacing comes from FilmSizeCalc for this film, so it is set here once the film is known.
        gutter = FilmSizeCalc.getFilmWidth(filmPhotoBean.film)

        // Half the difference between the header row height and the header background dimension;
        // the header's top margin subtracts it from topOffset.
        bottomOffset = (
            (itemHeight - RuntimeContext.getContext().resources.getDimension(R.dimen.album_film_xpan_bg_height)) / 2
        )
    }

    /**
     * True only for the last position. In the body branch this happens only when there are no
     * photos, because any other last slot is typed as the footer.
     */
    override fun isFooter(position: Int): Boolean {
        return position+1 >= itemCount
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlbumItemBaseAdapter.ViewHolder {
        val holder: AlbumItemBaseAdapter.ViewHolder
        if (viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_film_xpan_item_header,
                parent,
                false
            )

            val overlay = view.findViewById<RelativeLayout>(R.id.pro_subcribe)
            setOverlayLayout(overlay)
            
            holder = ViewHolder(view)
        } else if (viewType == footerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_film_xpan_item_footer,
                parent,
                false
            )
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_film_xpan_item,
                parent,
                false
            )
            holder = BodyVH(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // One extra slot for the header and one for the footer; with no photos this is 2.
        return getPhotos().size + 2
    }

    /**
     * Position 1 is never typed as a footer, so with no photos the second slot becomes a body row
     * that onBindViewHolder blanks out. Example: three photos give a count of 5, with header 0,
     * body rows 1 to 3 and footer 4.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerViewType
        } else if (position + 1 == itemCount && position != 1) {
            footerViewType
        } else {
            getTypePhoto()
        }
    }

    override fun getHeaderCount() = 1

    override fun onBindViewHolder(holder: AlbumItemBaseAdapter.ViewHolder, position: Int) {
        // Without a film nothing is bound, and the row keeps whatever a recycled view last showed.
        val film = filmPhotoBean.film ?: return

        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Height and margin are reset on every bind because holders are recycled across positions.
        layoutParams.height = x.toInt()
        layoutParams.topMargin = 0

        val viewType = getItemViewType(position)
        if (viewType == headerViewType) {

            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = itemHeight.toInt()
            // Starts the taller header row bottomOffset higher than topOffset.
            params.topMargin = (topOffset - bottomOffset).toInt()

            val importImage = holder.itemView.findViewById<ImageView>(R.id.import_image)
            importImage.setOnClickListener { view: View -> onImportClick(holder, view) }

            val cover = holder.itemView.findViewById<ImageView>(R.id.cover)
            // cover2d must hold at least one entry; the view's current drawable is passed as the
            // placeholder.
            ImageLoaderFactory.forView(cover).setUrl(film.cover2d[0]).placeholder(cover.getDrawable()).into(cover)

        } else if (viewType == footerViewType) {

            if (position == 1) {
                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = topOffset.toInt()
            }

            val sticker = holder.itemView.findViewById<ImageView>(R.id.roll_sticker)
            // The drawable name is built from albumIndex, e.g. albumIndex 3 looks up the mipmap
            // album_roll_sticker_03.
            sticker.setImageResource(
                ResourceUtils.getResIdentifier(
                    holder.itemView.context, "album_roll_sticker_0" + film.albumIndex, "mipmap"
                )
            )
        } else {

            if (position == 1) {
                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = topOffset.toInt()
            }

            // Reached only for the empty-list row at position 1: it clears the image, texts, mask
            // and marks and skips all binding.
            if (isFooter(position)) {
                val bodyVH = holder as AlbumItemBaseAdapter.BodyVH
                bodyVH.getImage().setImageBitmap(null)
                setBodyVisibility(bodyVH, View.GONE)
                bodyVH.getMaskView().visibility = View.INVISIBLE
                bodyVH.getMarkWithIndex().visibility = View.GONE

                bodyVH.getMark().visibility = View.INVISIBLE
                return
            }

            // One header precedes the photos, so position 1 maps to photo 0.
            val photo = getPhotos()[position - getHeaderCount()]
            val bodyVH = holder as AlbumItemBaseAdapter.BodyVH
            loadImage(bodyVH.getImage(), photo.effect)

            // 1 for the first item, then alternating 2 and 1
            val countTxt = (if (position == 1) 1 else 1 + position % 2).toString()
            setBodyVisibility(bodyVH, View.VISIBLE)
            // Traced: positions 1 and 2 both give "1", position 3 gives "2" and position 4 gives
            // "1"; the row label then reads e.g. "2A".
            bodyVH.getIndexText().text = countTxt
            bodyVH.getIndexEndText().text = countTxt

            bodyVH.getFilmName().text = film.name
            bodyVH.getRowIndexText().text = countTxt + "A"
            // Tap and long press both pass this holder to handleItemClick.
            bodyVH.getImage().setOnClickListener { view: View -> onItemClick(holder, view) }
            bodyVH.getImage()
                .setOnLongClickListener { view: View -> onItemLongClick(holder, view) }

            // Called last, after this adapter's own texts and listeners are set.
            bindBodyHolder(bodyVH, position)
        }
    }

    /**
     * Shows or hides the four text views of a body row together; callers set the mask and marks
     * separately.
     */
    private fun setBodyVisibility(bodyVH: AlbumItemBaseAdapter.BodyVH, visibility: Int) {
        bodyVH.getFilmName().visibility = visibility

        bodyVH.getIndexText().visibility = visibility
        bodyVH.getIndexEndText().visibility = visibility

        bodyVH.getRowIndexText().visibility = visibility
    }

    /**
     * The view argument is ignored; only the holder is used.
     */
    private fun onItemClick(holder: AlbumItemBaseAdapter.ViewHolder, view: View) {
        handleItemClick(holder)
    }

    private fun onItemLongClick(holder: AlbumItemBaseAdapter.ViewHolder, view: View): Boolean {

        // Returns true, so the long press is consumed. Outside select mode, the listener's
        // onMoreClick runs first (if a listener is set), followed by the same handling as a tap.
        if (isSelectMode()) {
            handleItemClick(holder)
        } else {
            val listener = getEventListener()
            listener?.onMoreClick()
            handleItemClick(holder)
        }
        return true
    }

    private fun onImportClick(holder: AlbumItemBaseAdapter.ViewHolder?, view: View?) {
        handleItemClick(holder!!)
    }
}
