/*
 * Inflates a card view and, when bindFilmDetail is called, fills it from the Film held by the host
 * FilmDetailActivity. The fragment must be attached to that activity with its view created first,
 * because the method casts the activity and dereferences view with !!. Theme entry 1 is decoded
 * from a file path for the background. Glide loads cover2d entries 0 and 1 into the cover and into
 * the cover box, which also serves as a lock overlay whose visibility is always set.
 */
package com.pririvia.camera.film.ui.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.pririvia.camera.film.R
import com.pririvia.camera.film.ui.activity.FilmDetailActivity
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.usecenter.api.UserCenterService
import com.makeramen.roundedimageview.RoundedImageView

import tv.athena.core.axis.Axis

class FilmDetailCardFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.film_detail_card_fragment, container, false)
    }

    fun bindFilmDetail() {
        val activity = this.activity as FilmDetailActivity
        // Throws if the activity has no film yet, so call this only after the film is set.
        val film = activity.film!!
        val tvName = view!!.findViewById<TextView>(R.id.name)
        tvName.text = film.name

        val tvVendor = view!!.findViewById<TextView>(R.id.vendor)
        tvVendor.text = film.vendor

        val tvInfoColor = view!!.findViewById<TextView>(R.id.info_color)
        tvInfoColor.text = film.color

        val tvInfoMaterial = view!!.findViewById<TextView>(R.id.info_material)
        tvInfoMaterial.text = film.material

        val tvInfoIso = view!!.findViewById<TextView>(R.id.info_iso)
        tvInfoIso.text = "ISO" + film.ISO

        val tvInfoNumber = view!!.findViewById<TextView>(R.id.info_number)
        tvInfoNumber.text = "" + film.number

        val tvPlace = view!!.findViewById<TextView>(R.id.place)
        tvPlace.text = film.place

        val tvDate = view!!.findViewById<TextView>(R.id.date)
        tvDate.text = film.year

        val ivBackground = view!!.findViewById<RoundedImageView>(R.id.background)
        // Only the second theme entry is used; with fewer than two entries the background keeps
        // its inflated image.
        val s = film.theme.size
        if (s > 1) {
            view?.let {
                val path = film.theme[1]
                val bitmap = BitmapFactory.decodeFile(path)
                ivBackground.setImageBitmap(bitmap)
            }
        }

        if (film.cover2d.size > 0) {
            val ivCover = view!!.findViewById<ImageView>(R.id.cover)
            Glide.with(ivCover)
                .load(film.cover2d[0])
                .into(ivCover)
        }

        // cover_box is looked up even without a second cover image, because its visibility is set
        // below in every case.
        val coverBox = view!!.findViewById<ImageView>(R.id.cover_box)
        if (film.cover2d.size > 1) {
            Glide.with(coverBox)
                .load(film.cover2d[1])
                .into(coverBox)
        }

        // adj lock img visibility
        if (film.special == Good.State.ACTIVITY.type  && film.hasGet == 0) {
            coverBox.visibility = View.VISIBLE
        } else {
            // Outside the ACTIVITY case with hasGet 0, the overlay hides when the film is bought
            // or the user-center service reports VIP; a missing service counts as not VIP.
            if (film.isBuy || Axis.getService(UserCenterService::class.java)?.isVIP == true) {
                coverBox.visibility = View.INVISIBLE
            } else {
                coverBox.visibility = View.VISIBLE
            }
        }
    }

}
