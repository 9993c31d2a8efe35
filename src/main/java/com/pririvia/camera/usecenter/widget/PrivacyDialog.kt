/*
 * Builds the privacy consent dialog. It adapts text size to the locale, can swap in the
 * policy-update texts and log that the update prompt was shown, and then turns marked parts of the
 * warning text into clickable links. The warning string marks the terms-of-use part with braces
 * and the privacy-policy part with square brackets. Both marker pairs are removed and link spans
 * are placed on the words they enclosed. Link clicks go to the WebService from Axis, while the
 * deny and grant buttons go through the companion handlers.
 */
package com.pririvia.camera.usecenter.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.camera.util.LocaleHelper
import app.loading2.NoUnderlineSpan
import app.stats.StatisticsDispatcher
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.web.api.WebService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.core.axis.Axis

/**
 * @Description:隐私声明Dialog
 */
class PrivacyDialog(context: Context, confirmListener: View.OnClickListener?, needUpdate: Boolean) :
    BaseDialog(context, R.layout.usercenter_privacy_dialog) {

    init {
        if (LocaleHelper.isNotChineseLocale()) {
            rootView.findViewById<TextView>(R.id.message).textSize = 13f
            rootView.findViewById<TextView>(R.id.warn).textSize = 13f
        }

        // Only the update variant records an event and replaces the title, message and warning
        // texts. The event carries the current privacy policy value from WebService, which is null
        // when the service is absent, plus a timestamp.
        if (needUpdate) {
            //记录弹窗
            val webService = Axis.getService(WebService::class.java)
            StatisticsDispatcher.getInstance().logEventWithParams(
                "10001",
                "2001",
                hashMapOf(
                    "key1" to webService?.getPrivacyPolicy(),
                    "key2" to SimpleDateFormat(
                        "yyyy:MM:dd HH:mm:ss ",
                        Locale.US
                    ).format(Date())
                )
            )

            rootView.findViewById<TextView>(R.id.title).text = context.resources.getString(R.string.usercenter_user_privacy_policy_update)
            rootView.findViewById<TextView>(R.id.message).text = context.resources.getString(R.string.usercenter_privacy_declaration_update)
            rootView.findViewById<TextView>(R.id.warn).text = context.resources.getString(R.string.usercenter_privacy_warn_update)
        }

        rootView.findViewById<FimoTextView>(R.id.warn).apply {
            //弹窗说明
            val warnTv: FimoTextView = this
            val externalStr: String = text.toString()

            var tou1Index = 0
            // Span ends are fitted to the string with the markers removed. Dropping the opening
            // brace shifts the closing brace left by one, so its old index minus one is the
            // exclusive end. For "A {B} [C]" the closing brace is at 4, giving end 3, and in the
            // final "A B C" the range 2..3 covers B.
            var tou2Index = externalStr.lastIndexOf('}') - 1
            if (tou2Index < 0) {
                tou2Index = 0
            }

            // 方括号的位置按去掉花括号后的文字计算
            val noBraceStr = externalStr.replace("{", "").replace("}", "")
            var ppo1Index = 0
            // Brackets follow the same rule, measured in the brace-free text. In "A B [C]" the ']'
            // is at 6, so the end is 5, and indexOf('[') gives start 4, which covers C in "A B C".
            // This needs the braced part to come before the bracketed part, since the brace
            // indices are not shifted for removed brackets.
            var ppo2Index = noBraceStr.lastIndexOf(']') - 1
            if (ppo2Index < 0) {
                ppo2Index = 0
            }

            val replaceStr = noBraceStr.replace("[", "").replace("]", "")
            val spanStr = SpannableString(replaceStr)

            // The update texts get no terms-of-use link. Otherwise the warning text must contain
            // braces, because indexOf returns -1 without them.
            if (!needUpdate) {
                tou1Index = externalStr.indexOf('{')
                spanStr.setSpan(TermsOfUseSpan(), tou1Index, tou2Index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#ab8e4e")),tou1Index, tou2Index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            ppo1Index = noBraceStr.indexOf('[')
            spanStr.setSpan(PrivacyPolicySpan(), ppo1Index, ppo2Index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#ab8e4e")),ppo1Index, ppo2Index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The movement method is what lets taps on the text reach the spans' onClick.
            movementMethod = LinkMovementMethod.getInstance()
            warnTv.setText(spanStr)

        }

        rootView.findViewById<View>(R.id.deny).setOnClickListener {
            onDenyClick(this, it)
        }
        rootView.findViewById<View>(R.id.grant).setOnClickListener {
            onGrantClick(confirmListener, this, it)
        }
    }

    /**
     * Opens the privacy policy through WebService and does nothing when Axis returns no service.
     */
    class PrivacyPolicySpan : NoUnderlineSpan() {
        override fun onClick(widget: View) {
            Axis.getService(WebService::class.java)?.toPrivacyPolicy(widget.context)
        }

    }

    /**
     * Works like PrivacyPolicySpan but opens the terms of use.
     */
    class TermsOfUseSpan : NoUnderlineSpan() {
        override fun onClick(widget: View) {
            Axis.getService(WebService::class.java)?.toTermsOfUse(widget.context)
        }

    }

    companion object {

        @JvmStatic
        fun onDenyClick(dialog: PrivacyDialog, view: View) {
            // Declining ends the whole process with status 0.
            System.exit(0)
            dialog.dismiss()
        }

        @JvmStatic
        fun onGrantClick(
            confirmListener: View.OnClickListener?,
            dialog: PrivacyDialog,
            view: View
        ) {
            // The caller's listener runs first, with the grant button as its view, and then the
            // dialog closes. A null listener only closes it.
            confirmListener?.onClick(view)
            dialog.dismiss()
        }
    }

}
