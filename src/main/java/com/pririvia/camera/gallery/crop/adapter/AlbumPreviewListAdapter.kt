/*
 * Binds a list of films into selectable rows that show the first 2D cover, the name and a check
 * marker. The row whose film tip equals selectedTip shows the marker, and tapping any other row
 * reports that film through FilmClickListener. films and selectedTip are public and are read only
 * at bind time, so a change needs a rebind to show.
 */
package com.pririvia.camera.gallery.crop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.gallery.R

import crop.launch.CropHelper

import app.image.ImageLoaderFactory

class AlbumPreviewListAdapter (val context: Context, val listener: FilmClickListener) : RecyclerView.Adapter<AlbumPreviewListAdapter.FilmViewHolder>() {
    var films: List<Film>? = null
    var selectedTip:String = ""

    override fun onBindViewHolder(holder: FilmViewHolder, position: Int) {
        val choose: ImageView = holder.itemView.findViewById(R.id.film_choose)
        val cover: ImageView = holder.itemView.findViewById(R.id.film_cover)
        val name: TextView = holder.itemView.findViewById(R.id.film_name)
        val film = films?.get(position)
        val cover2d = films?.get(position)?.cover2d
        // The image is cleared when there is no cover, so a recycled row does not keep an earlier
        // film's picture.
        if (cover2d?.size!!>0){
            ImageLoaderFactory.forView(cover).setUrl(cover2d[0]).into(cover)
        }else{
            cover.setImageDrawable(null)
        }
        // The marker is reset first because holders are reused; only the selected film shows it.
        choose.visibility = View.INVISIBLE
        if (selectedTip == film!!.tip) {
            choose.visibility = View.VISIBLE
        }
        name.text = films?.get(position)?.name
        holder.itemView.setOnClickListener {
            // Taps on the already selected film and rapid repeat taps are dropped. selectedTip is
            // not changed here, so other rows keep their marker until it is updated and the list
            // is rebound.
            if (selectedTip == film!!.tip) return@setOnClickListener
            if (CropHelper.isRapidClick()) return@setOnClickListener
            listener.onFilmSelected(film)
            choose.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilmViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView: View = inflater.inflate(R.layout.gallery_film_item,parent,false)
        return FilmViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        if (films != null) {
            return films!!.size
        }
        return 0
    }

    inner class FilmViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
    }

    interface FilmClickListener {
        fun onFilmSelected(film: Film)
    }
}
