/*
 * Shown when a film's trial ends, filling in the film's names, price and up to two preview images,
 * and offering purchase, VIP subscription or close. A purchase runs in a coroutine whose parent is
 * purchaseJob, and dismiss cancels that job, so a pending purchase is cancelled once the dialog
 * closes. A successful purchase dismisses the dialog itself. The subscribe path uses its own scope
 * and is not cancelled with the dialog. Opening the dialog logs a statistics event carrying the
 * film's tip.
 */
package com.pririvia.camera.usecenter.widget

import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.image.ImageLoaderFactory
import usecenter.film.PurchaseHelper
import app.camera.util.LocaleHelper
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.SpecialGood
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import tv.athena.core.axis.Axis

/**
 *
 * 试用到期后的提示
 */
class TrialEndsDialog(activity: FragmentActivity, film: Film) :
    BaseDialog(
        activity,
        R.layout.usercenter_trial_ends_dialog
    ) {
    /**
     * Set once in init, and onBuyClick returns early when it is null.
     */
    @JvmField
    var film: Film? = null
    @JvmField
    var purchaseJob = SupervisorJob()

    override fun dismiss() {
        super.dismiss()
        // 取消内部购买任务
        purchaseJob.cancel()
    }

    init {
        this.film = film
        adjustTipsTextSize(LocaleHelper.isChineseLocale())
        val fullName = film.vendor + " " + film.name
        findViewById<TextView>(R.id.full_name).text = fullName
        findViewById<TextView>(R.id.name).text = film.name
        findViewById<TextView>(R.id.vendor).text = film.vendor
        // showGoodPrice fills the money view and returns the good, which may be null. A null good
        // leaves the buy label unchanged.
        val good = PurchaseHelper.showGoodPrice(findViewById(R.id.money), film)
        val previewImages = film.previewImage
        // Only the first two preview URLs are used, and each image view is filled only if its URL
        // exists.
        if (previewImages.size > 0) {
            ImageLoaderFactory
                .forContext(context)
                .setUrl(previewImages[0])
                .centerCrop()
                .into(findViewById(R.id.sample1))
        }
        if (previewImages.size > 1) {
            ImageLoaderFactory
                .forContext(context)
                .setUrl(previewImages[1])
                .centerCrop()
                .into(findViewById(R.id.sample2))
        }
        // VIP-only films hide the buy button, its separator and the price, leaving subscribe and
        // close.
        if (film.specialGood == SpecialGood.VIP) {
            findViewById<Button>(R.id.buy)?.visibility = View.GONE
            findViewById<View>(R.id.line_between_buy_and_subscribe)?.visibility =
                View.GONE
            findViewById<TextView>(R.id.money)?.visibility = View.GONE
        }
        // A price of exactly 0.0 relabels the buy button as free.
        if (good?.amount == 0.0) {
            findViewById<Button>(R.id.buy).text =
                activity.getText(R.string.usercenter_buy_with_free)
        }
        findViewById<Button>(R.id.buy)
            .setOnClickListener {
                onBuyClick(
                    this,
                    activity,
                    film,
                    it
                )
            }
        findViewById<Button>(R.id.btn_subscribe).setOnClickListener {
            onSubscribeClick(
                activity,
                it
            )
        }
        findViewById<ImageView>(R.id.close)
            .setOnClickListener {
                onCloseClick(
                    this,
                    it
                )
            }
        // Records that the dialog was shown.
        StatisticsDispatcher.getInstance().logEventWithParams(
            "80001",
            "1005",
            hashMapOf(
                "key1" to film.tip
            )
        )
    }

    private fun adjustTipsTextSize(chineseLocale: Boolean) {
        val tip = findViewById<TextView>(R.id.tips)
        // sp2px yields whole pixels, so the size is set in px: 15sp for Chinese locales and 12sp
        // otherwise.
        tip.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (chineseLocale) {
                AutoSizeUtils
                    .sp2px(
                        context,
                        15f
                    )
                    .toFloat()
            } else {
                AutoSizeUtils
                    .sp2px(
                        context,
                        12f
                    )
                    .toFloat()
            }
        )
    }

    companion object {
        @JvmStatic
        fun onBuyClick(
            dialog: TrialEndsDialog,
            activity: FragmentActivity,
            film: Film,
            view: View,
        ) {
            LogUtils.i("在试用到期页面点击购买按钮")
            if (dialog.film == null) {
                return
            }
            // Runs on the main thread under purchaseJob, so closing the dialog cancels the
            // purchase. The dialog stays open when purchase returns false or when no
            // UserCenterService is found and the result is null.
            CoroutineScope(Dispatchers.Main + dialog.purchaseJob).launch {
                val success =
                    Axis.getService(UserCenterService::class.java)?.purchase(
                        activity,
                        film,
                        2
                    )
                if (success == true) {
                    dialog.dismiss()
                }
            }
        }

        @JvmStatic
        fun onSubscribeClick(activity: FragmentActivity, view: View) {

            // This scope is not tied to the dialog, so the subscribe flow continues after it
            // closes. Main.immediate starts the flow without a dispatch when the caller is already
            // on the main thread. Any exception from subscribePay is logged and not rethrown, and
            // the dialog is not dismissed here.
            CoroutineScope(Dispatchers.Main.immediate).launch {
                try {
                    LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                    val result = Axis.getService(UserCenterService::class.java)?.subscriptionManager?.
                    subscribePay(activity, 2)
                } catch (e:Exception){
                    LogUtils.d("订阅失败",e)
                }
            }
        }

        @JvmStatic
        fun onCloseClick(dialog: TrialEndsDialog, view: View) {
            // Closing only dismisses the dialog, which also cancels any purchase still running.
            dialog.dismiss()
        }
    }
}
