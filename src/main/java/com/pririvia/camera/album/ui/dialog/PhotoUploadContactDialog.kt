/*
 * Collects a WeChat id or an email address as the contact for a sample upload. On creation it
 * reads the saved contact type and drafts from AppPreferences, picks a radio button and fills the
 * single input with that mode's draft. Switching the radio group swaps the two drafts in and out
 * of the same EditText. Upload validates the text for the checked mode, reports it through
 * ContactListener, saves it to AppPreferences and dismisses. Invalid input shows a toast and
 * leaves the dialog open.
 */
package com.pririvia.camera.album.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.pririvia.camera.album.R
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.web.api.WebService

import app.camera.util.LocaleHelper
import app.camera.util.ScreenUtils
import app.device.AppPreferences
import app.device.FontTextChecker
import ui.toast.FimoToast as ToastUtil

import tv.athena.core.axis.Axis

class PhotoUploadContactDialog(context: Context, l: ContactListener) :
    BaseDialog(context, R.layout.album_dialog_photo_upload_contact) {

    companion object {
        const val WECHAT = 0
        const val EMAIL = 1
    }

    /**
     * Draft text kept per mode, because both modes share one EditText and switching would
     * otherwise lose what was typed.
     */
    private var editWechat = ""
    private var editEmail = ""
    private var listener: ContactListener? = null

    init {
        listener = l
        val isZh = LocaleHelper.isChineseLocale()
        // In a non-Chinese locale the card gets a fixed height of 379dp, converted to pixels.
        if (!isZh) {
            val card = mRootView.findViewById<CardView>(R.id.card)
            val lp = card.layoutParams
            lp.height = ScreenUtils.dpToPx(379f)
        }
        val edit = mRootView.findViewById<EditText>(R.id.edit)
        val group = mRootView.findViewById<RadioGroup>(R.id.radio_group)
        val upload = mRootView.findViewById<Button>(R.id.sample_upload)
        val note = mRootView.findViewById<TextView>(R.id.sample_upload_note)
        val close = mRootView.findViewById<ImageView>(R.id.close)
        // "#" marks where the privacy policy link starts in the note text
        val sp = note.text.toString()
        // With the "#" removed, the span starts at the index the "#" had and runs 4 characters in
        // Chinese, 14 otherwise; e.g. "#" at index 10 gives a span of 10 to 24 in English.
        val spIndex1 = sp.indexOf("#")
        val sp1 = sp.replace("#", "")
        val spIndex2 = if (isZh) 4 else 14
        val span = SpannableString(sp1)
        val click = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The service lookup can return null, and the safe call then does nothing on tap.
                val service = Axis.getService(WebService::class.java)
                service?.toPrivacyPolicy(context)
            }

        }
        span.setSpan(click, spIndex1, spIndex1 + spIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        note.movementMethod = LinkMovementMethod.getInstance()
        note.text = span
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = edit.text.length

                // The upload button is flipped only on a change between empty and non-empty text,
                // so it is enabled exactly while the input has text.
                if (length > 0 && !upload.isEnabled) {
                    upload.isEnabled = true
                } else if (edit.text.length == 0 && upload.isEnabled) {
                    upload.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // This runs after the TextWatcher is attached so its setText sets the button state. It
        // also runs before the radio listener exists, so group.check here does not copy the
        // current text into the other draft.
        restoreSelection()
        group.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_wechat) {
                editEmail = edit.text.toString()
                showWechatInput()
            } else {
                editWechat = edit.text.toString()
                showEmailInput()
            }
        }
        upload.setOnClickListener {
            val account = edit.text.toString()
            // Email is checked exactly as typed. A WeChat value has all spaces removed and passes
            // as either an account or an alias, and the stripped form is what gets reported and
            // saved.
            if (group.checkedRadioButtonId == R.id.radio_email) {
                if (FontTextChecker.isEmail(account)) {
                    listener?.onContactConfirmed(EMAIL, account)
                    AppPreferences.instance.sampleUploadContact = EMAIL
                    AppPreferences.instance.sampleUploadEmail = account
                    dismiss()
                } else {
                    ToastUtil.show(context, R.string.album_error_email)
                }
            } else if (group.checkedRadioButtonId == R.id.radio_wechat) {
                val wxAccount = account.replace(" ", "")
                if (FontTextChecker.isWechatAccount(wxAccount) ||
                    FontTextChecker.isWechatAlias(wxAccount)
                ) {
                    listener?.onContactConfirmed(WECHAT, wxAccount)
                    AppPreferences.instance.sampleUploadContact = WECHAT
                    AppPreferences.instance.sampleUploadWechat = wxAccount
                    dismiss()
                } else {
                    ToastUtil.show(context, R.string.album_error_wechat_id)
                }
            }
        }

        close.setOnClickListener { dismiss() }
    }

    private fun showEmailInput() {
        val edit = mRootView.findViewById<EditText>(R.id.edit)
        edit.setHint(R.string.album_input_email)
        // setText fires the TextWatcher, and the cursor is then put at the end of the restored
        // draft.
        edit.setText(editEmail)
        edit.setSelection(editEmail.length)
    }

    private fun showWechatInput() {
        val edit = mRootView.findViewById<EditText>(R.id.edit)
        edit.setHint(R.string.album_input_wechat)
        edit.setText(editWechat)
        edit.setSelection(editWechat.length)
    }

    private fun restoreSelection() {
        val group = mRootView.findViewById<RadioGroup>(R.id.radio_group)
        editWechat = AppPreferences.instance.sampleUploadWechat
        editEmail = AppPreferences.instance.sampleUploadEmail
        // A saved EMAIL choice always restores email. Otherwise WeChat is restored only in a
        // Chinese locale and email is used in any other.
        if (AppPreferences.instance.sampleUploadContact == EMAIL) {
            group.check(R.id.radio_email)
            showEmailInput()
        } else {
            if (LocaleHelper.isNotChineseLocale()) {
                group.check(R.id.radio_email)
                showEmailInput()
            } else {
                group.check(R.id.radio_wechat)
                showWechatInput()
            }
        }
    }

    interface ContactListener {
        /**
         * type is WECHAT or EMAIL from the companion object.
         */
        fun onContactConfirmed(type: Int, contact: String)
    }

    fun clear() {
        // Empties the note, which also removes its privacy-policy link.
        val tv = mRootView.findViewById<TextView>(R.id.sample_upload_note)
        tv?.text = ""
    }
}
