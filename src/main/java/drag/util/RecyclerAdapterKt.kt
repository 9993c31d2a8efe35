/*
 * Adapter extensions that send single-item change, insert, move or remove notifications, falling
 * back to notifyDataSetChanged when a position fails its range check.
 */
package drag.util

import androidx.recyclerview.widget.RecyclerView

// 安全刷新，位置越界时整体刷新
fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.notifyChangedSafely(position: Int) {
    if (position !in 0..<itemCount) {
        notifyDataSetChanged()
    } else {
        notifyItemChanged(position)
    }
}

fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.notifyInsertedSafely(position: Int) {
    // With itemCount 5, positions 0 and 5 refresh everything, while 1 to 4 get notifyItemInserted.
    if (position <= 0 || position >= itemCount) {
        notifyDataSetChanged()
    } else {
        notifyItemInserted(position)
    }
}

fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.notifyMovedSafely(fromPosition: Int, toPosition: Int) {
    if (fromPosition !in 0..<itemCount) {
        notifyDataSetChanged()
    } else {
        // Both positions must lie in 0 until itemCount for an item move.
        if (toPosition !in 0..<itemCount) {
            notifyDataSetChanged()
        } else {
            notifyItemMoved(fromPosition, toPosition)
        }
    }
}

fun <T : RecyclerView.ViewHolder> RecyclerView.Adapter<T>.notifyRemovedSafely(position: Int) {
    if (position !in 0..itemCount) {
        notifyDataSetChanged()
    } else {
        notifyItemRemoved(position)
    }
}
