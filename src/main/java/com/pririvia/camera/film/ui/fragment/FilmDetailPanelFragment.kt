/*
 * Shows the use and purchase button panel of the film detail screen and forwards button clicks to
 * an OnEventListener that the host must set. refreshButtons reads the FilmPhotoBean from the host
 * FilmDetailActivity and asks GoodService for a string map keyed by widget role. It then passes
 * each entry to applyVisibility on one button or text. When GoodService has no WX goods yet, it
 * observes the goods LiveData and calls itself again once a non-null map arrives. Holiday-activity
 * handling runs last, through HolidayActivityController.
 */
package com.pririvia.camera.film.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import app.camera.util.DebouncedClickListener
import app.store.button.ButtonStyleBean
import app.view.visibility.applyVisibility
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.film.R
import com.pririvia.camera.film.ui.activity.FilmDetailActivity
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.ovo.activity.HolidayActivityController
import com.pririvia.camera.web.api.WebService

import tv.athena.core.axis.Axis

class FilmDetailPanelFragment : Fragment() {

    private lateinit var btnTryUse: FimoButton
    private lateinit var btnBuy: FimoButton
    private lateinit var btnPro: FimoButton
    private lateinit var btnUse: FimoButton
    private lateinit var btnUsing: FimoButton
    private lateinit var btnFree: FimoButton
    private lateinit var btnComingSoon: FimoButton
    private lateinit var btnLimitedClose: FimoButton
    private lateinit var btnActivity: FimoButton

    private lateinit var tvNull: TextView
    private lateinit var tvFree: TextView
    private lateinit var tvLimitedFree: TextView
    private lateinit var tvActivity: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvBought: TextView

    /**
     * Rebuilt on each refreshButtons call; null means no price data was available.
     */
    private var priceMap: Map<String, String>? = null

    /**
     * Must be set through setOnEventListener before the first click on any listened button, or the
     * lateinit access throws.
     */
    private lateinit var mOnEventListener: OnEventListener

    fun setOnEventListener(eventListener: OnEventListener) {
        mOnEventListener = eventListener
    }

    /**
     * Every method has an empty default, so implementers override only the events they care about.
     */
    interface OnEventListener {
        fun onUseClicked() {}
        fun onTryUseClicked() {}
        fun onBuyClicked() {}
        fun onProClicked() {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.film_detail_panel_fragment, container, false)

        btnTryUse = view.findViewById(R.id.btn_try_use)
        btnBuy = view.findViewById(R.id.btn_buy)
        btnPro = view.findViewById(R.id.btn_pro)
        btnUse = view.findViewById(R.id.btn_use)
        btnUsing = view.findViewById(R.id.btn_using)
        btnFree = view.findViewById(R.id.btn_free)
        btnComingSoon = view.findViewById(R.id.btn_coming_soon)
        btnLimitedClose = view.findViewById(R.id.btn_limited_close)
        btnActivity = view.findViewById(R.id.btn_activity)

        tvNull = view.findViewById(R.id.tv_null)
        tvFree = view.findViewById(R.id.tv_free)
        tvLimitedFree = view.findViewById(R.id.tv_limit_free)
        tvActivity = view.findViewById(R.id.tv_activity)
        tvPrice = view.findViewById(R.id.tv_price)
        tvBought = view.findViewById(R.id.tv_bought)

        btnUse.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                mOnEventListener.onUseClicked()
            }
        })
        btnTryUse.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                mOnEventListener.onTryUseClicked()
            }
        })
        btnBuy.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                mOnEventListener.onBuyClicked()
            }
        })
        // The free button routes to onBuyClicked, as the buy button does; btnUsing, btnComingSoon,
        // btnLimitedClose and btnActivity get no listener here.
        btnFree.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                mOnEventListener.onBuyClicked()
            }
        })
        btnPro.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                mOnEventListener.onProClicked()
            }
        })
        return view
    }

    /**
     * Does nothing when detached; any URL that HolidayActivityController reports is opened through
     * WebService using the fragment's context.
     */
    private fun handleForHolidayActivity(film: Film) {
        context?.let {
            HolidayActivityController.bindButtons(it, film, btnTryUse, btnBuy) {
                    url ->
                Axis.getService(WebService::class.java)?.toWebView(it, url)
            }
        }
    }

    /**
     * Casts the host to FilmDetailActivity, so call this only while attached to one and after
     * onCreateView has bound the views.
     */
    fun refreshButtons() {
        val activity = this.activity as FilmDetailActivity
        val bean = activity.filmPhotoBean
        val film = bean?.film
        // Without a film, nothing is refreshed and no goods observer is registered.
        if (film == null) {
            LogUtils.i("详情页 film photo bean 数据丢失")
            return
        }

        // If GoodService is unavailable, priceMap becomes null and every visibility update below
        // is skipped.
        priceMap = Axis.getService(GoodService::class.java)?.judgeFilmPriceWithTryState(bean)

        // skipped on the GP channel
        if ("GM" != "GP" && Axis.getService(GoodService::class.java)?.getWXGoods() == null) {
            // Stays registered through null emissions; on the first non-null map it reruns
            // refreshButtons and removes itself. It is tied to viewLifecycleOwner, so it is also
            // dropped when the view is destroyed.
            val observer = object : Observer<Map<String, ButtonStyleBean>?> {
                override fun onChanged(map: Map<String, ButtonStyleBean>?) {
                    LogUtils.i("onChanged $map")
                    if (map != null) {
                        refreshButtons()
                        Axis.getService(GoodService::class.java)?.getWXGoodsLiveData()?.removeObserver(this)
                    }
                }
            }
            Axis.getService(GoodService::class.java)
                ?.getWXGoodsLiveData()
                ?.observe(viewLifecycleOwner, observer)
        }

        // Without a price map, the buttons and texts keep their current visibility.
        val map = priceMap ?: return
        btnTryUse.applyVisibility(map["detailTryButton"])
        btnUse.applyVisibility(map["detailUseButton"])
        btnPro.applyVisibility(map["detailProButton"])
        btnFree.applyVisibility(map["detailFreeButton"])
        btnBuy.applyVisibility(map["detailPayButton"])
        btnComingSoon.applyVisibility(map["detailComingButton"], false)
        btnLimitedClose.applyVisibility(map["detailColseButton"], false)
        btnActivity.applyVisibility(map["storeActivityButton"], false)

        tvNull.applyVisibility(map["detailNullText"])
        tvLimitedFree.applyVisibility(map["detailLimitedFreeText"])
        // The activity label depends only on film.special matching the ACTIVITY type, passed as
        // the string "true" or "false", in the same form as the map values.
        tvActivity.applyVisibility((film.special == Good.State.ACTIVITY.type).toString())
        tvFree.applyVisibility(map["detailFreeText"])
        tvPrice.applyVisibility(map["detailPriceText"])

        tvPrice.text = map["detailPriceTextString"]

        // A film that is both bought and in use shows the using button and hides the use button,
        // overriding the map's detailUseButton entry.
        if (film.isBuy && film.isUse) {
            btnUsing.applyVisibility("true", false)
            btnUse.applyVisibility("false")
        }

        // Runs on every refresh that gets this far, including the second pass triggered by the
        // goods observer.
        handleForHolidayActivity(film)
    }

}
