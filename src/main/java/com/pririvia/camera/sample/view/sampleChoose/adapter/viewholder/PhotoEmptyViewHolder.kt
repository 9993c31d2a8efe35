/*
 * Wraps the placeholder row's view; nothing is bound to it.
 */
package com.pririvia.camera.sample.view.sampleChoose.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PhotoEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
