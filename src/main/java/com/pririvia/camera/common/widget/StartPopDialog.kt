/*
 * Shows a dimmed startup pop-up whose image Glide loads from the given string, with a "don't show
 * today" toggle. The dialog only stores the toggle state and its icon. A tap on either toggle view
 * hands the dialog to tipsShowClick, and the state changes only when setTodayShowNone is called.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R

class StartPopDialog(
    context: Context,
    pop: String,
    onClick: () -> Unit,
    tipsShowClick: (StartPopDialog) -> Unit
) :
    BaseDialog(context, R.layout.common_start_pop_dialog) {
    private var todayShowNone: Boolean = false
    init {
        setBackgroundAlpha(0.3f)
        Glide.with(context).load(pop).into(findViewById<ImageView>(R.id.iv_pop))
        findViewById<ImageView>(R.id.iv_pop).setOnClickListener {
            onPopClick(onClick, this, it)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(this, it) }
        findViewById<ImageView>(R.id.noTipsIv).setOnClickListener { onNoTipsClick(tipsShowClick, this, it) }
        findViewById<TextView>(R.id.noMoreTipsTv).setOnClickListener { onNoMoreTipsClick(tipsShowClick, this, it) }

        // Starts with the unselected icon, since the flag is always false at this point.
        setTodayShowNone(todayShowNone)
        show()
    }

    /**
     * Runs the caller's action first, then closes the dialog.
     */
    private fun onPopClick(onClick: () -> Unit, dialog: StartPopDialog, view: View) {
        onClick()
        dialog.dismiss()
    }

    private fun onCloseClick(dialog: StartPopDialog, view: View) {
        dialog.dismiss()
    }


    private fun onNoTipsClick(tipsShowClick: (StartPopDialog) -> Unit, dialog: StartPopDialog, view: View) {
        tipsShowClick(dialog)
    }

    private fun onNoMoreTipsClick(tipsShowClick: (StartPopDialog) -> Unit, dialog: StartPopDialog, view: View) {
        tipsShowClick(dialog)
    }

    /**
     * Keeps the flag and the check icon in step; todayShowNone reads the flag back.
     */
    fun setTodayShowNone(sel: Boolean) {
        todayShowNone = sel;
        if (sel) {
            findViewById<ImageView>(R.id.noTipsIv)?.setImageResource(R.mipmap.common_start_pop_sel)
        } else {
            findViewById<ImageView>(R.id.noTipsIv)?.setImageResource(R.mipmap.common_start_pop_nor)
        }
    }

    fun todayShowNone(): Boolean {
        return todayShowNone;
    }
}
