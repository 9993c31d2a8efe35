/*
 * Shows a web page for one film, picked by the tip passed in the intent, with a try button and a
 * price button. On create it loads the film and its film photo in a coroutine, asks the good
 * service which buttons and price text to show, and then switches to the owned look if the film is
 * bought or the user is VIP. A live list of bought film photos keeps the loaded film's isBuy flag
 * in sync. The price button then subscribes, buys or opens the camera depending on that flag, VIP
 * state and the label it currently shows, so the label text also serves as state.
 */
package com.pririvia.camera.web.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.view.visibility.applyVisibility
import app.camera.util.RxBus
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.store.api.StoreService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.web.R
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * 专门为 polaroid 提供的 webView 页面
 * 这里实现了试用的逻辑
 */
class PolaroidWebActivity : WebViewActivity() {

    companion object Launcher {
        const val USE_LABEL = "使用"
        const val FILM_TIP_EXTRA = "film_tip"
        const val PRO_LABEL = "PRO"

        /**
         * The film_tip key is the same as FILM_TIP_EXTRA; without it, onCreate stops right after
         * the base setup and neither button gets a listener.
         */
        fun start(
            context: Context, url: String,
            share: Boolean = false, hasTitleBar: Boolean = true,
            filmTip: String
        ) {
            val starter = Intent(context, PolaroidWebActivity::class.java)
            starter.putExtra("key_url", url)
            starter.putExtra("key_has_title_bar", hasTitleBar)
            starter.putExtra("key_share", share)
            starter.putExtra("film_tip", filmTip)
            context.startActivity(starter)
        }
    }

    /**
     * Null until the async query in onCreate completes, so a price click before then does nothing.
     */
    private var film: Film? = null
    /**
     * Needed to ask the good service for the price; if it stays null, the buttons keep their
     * layout defaults.
     */
    private var filmPhoto: FilmPhotoBean? = null

    override fun getLayoutId(): Int = R.layout.web_polaroid_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filmTip = intent.getStringExtra(FILM_TIP_EXTRA) ?: return

        // A non-polaroid tip clears the icon by setting resource 0.
        if (FilmUtil.isPolaroid(filmTip)) {
            findViewById<ImageView>(R.id.iconPolaroid).setImageResource(R.drawable.icon_polaroid)
        } else {
            findViewById<ImageView>(R.id.iconPolaroid).setImageResource(0)
        }

        findViewById<TextView>(R.id.tvTry).setOnClickListener {
            onTryClicked(filmTip, it)
        }
        findViewById<TextView>(R.id.tvPrice).setOnClickListener {
            onPriceClicked(filmTip, it)
        }

        val commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        // 查询已经购买的胶片, 监听是否购买
        val data = commonViewModel?.queryBoughtFilmPhoto()
        // Observed for this activity's lifecycle; each emission can flip the loaded film's isBuy
        // and restyle the buttons.
        data?.observe(this) {
            onPhotosUpdated(it)
        }

        // 查询展示的胶片信息
        lifecycleScope.launch {
            film = Axis.getService(DataService::class.java)?.getCommonViewModel(this@PolaroidWebActivity)
                ?.queryFilmByTipAsync(filmTip)?.await()
            val f = film ?: return@launch

            // 找不到 filmPhoto 就无法获取 good，进而无法获取价格
            filmPhoto = Axis.getService(DataService::class.java)
                ?.getCommonViewModel(this@PolaroidWebActivity)
                ?.queryFilmPhotoByFilmTipAsync(filmTip)?.await()
            val fp = filmPhoto ?: return@launch // 没有找到 filmPhoto

            // 计算当前的显示和当前的价格
            val judgeFilmPrice = Axis.getService(GoodService::class.java)
                ?.judgeFilmPriceWithTryState(fp)
            // The map's values are strings. When storeProButton is "true" the price button shows
            // PRO_LABEL, which onPriceClicked later compares against to choose subscribing over
            // buying; otherwise the try button's visibility follows detailUseButton and the price
            // text comes from storePayButtonTextString.
            judgeFilmPrice?.let {
                val storeProButton = it["storeProButton"]
                val detailUseButton = it["detailUseButton"]
                if (storeProButton == "true") {
                    findViewById<TextView>(R.id.tvTry).applyVisibility(storeProButton)

                    findViewById<TextView>(R.id.tvPrice).text = PRO_LABEL
                } else {
                    findViewById<TextView>(R.id.tvTry).applyVisibility(detailUseButton)

                    findViewById<TextView>(R.id.tvPrice).text = it["storePayButtonTextString"]
                }
            }

            // Runs after the price text is set, so an owned or VIP state overwrites it with
            // USE_LABEL and hides try; it also runs when the good service returns null.
            showOwnedState(f)
        }
    }

    override fun onLayoutReady() {

    }

    private fun onTryClicked(filmTip: String, view: View) {
        // Try opens the camera in try mode whatever the purchase state.
        navigateToCamera(filmTip, true)
    }

    private fun onPriceClicked(filmTip: String, view: View) {
        val film = film ?: return
        // A missing user center service counts as not VIP. For example, not bought, not VIP and
        // label PRO leads to subscribeVip; the same with a price label leads to purchaseFilm;
        // bought or VIP opens the camera in use mode.
        if (!film.isBuy && !(Axis.getService(UserCenterService::class.java)?.isVIP ?: false)) {
            // 没有购买并且没有订阅, 购买胶片
            if (findViewById<TextView>(R.id.tvPrice).text == PRO_LABEL) {
                subscribeVip()
            } else {
                purchaseFilm(filmTip)
            }
        } else {
            // 直接打开相机
            navigateToCamera(filmTip, false)
        }
    }

    private fun onPhotosUpdated(list: ArrayList<FilmPhotoBean>) {
        LogUtils.i("详情页监听到数据更新")
        list.forEach {
            val curFilm = film
            if (curFilm != null) {
                // Only an entry with the loaded film's tip and a different isBuy causes a change;
                // updates that arrive before film loads are ignored.
                if (it.film!!.tip == curFilm.tip) {
                    if (it.film!!.isBuy != curFilm.isBuy) {
                        LogUtils.i("其中一项数据是当前的 film 而且购买的状态不同，则刷新当前 film")
                        curFilm.isBuy = it.film!!.isBuy
                        showOwnedState(curFilm)
                    }
                }
            }
        }
    }

    /**
     * 订阅 VIP
     */
    private fun subscribeVip() {
        lifecycleScope.launch {
            try {
                LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                // Failures are logged and swallowed, leaving the page as it was.
                Axis.getService(UserCenterService::class.java)?.subscriptionManager?.subscribePay(this@PolaroidWebActivity, 3) ?: return@launch
            } catch (e: Exception) {
                LogUtils.d("订阅失败", e)
            }
        }
    }

    /**
     * 购买胶片
     */
    private fun purchaseFilm(filmTip: String) {
        lifecycleScope.launch {
            val currentFilm = this@PolaroidWebActivity.film
            // Falls back to querying by tip when film has not loaded yet, and stops silently if
            // that also gives null.
            val f = currentFilm ?: Axis.getService(DataService::class.java)?.getCommonViewModel(this@PolaroidWebActivity)
                ?.queryFilmByTipAsync(filmTip)?.await()
            f ?: return@launch
            Axis.getService(UserCenterService::class.java)?.purchase(this@PolaroidWebActivity, f, 3)
        }
    }

    /**
     * 显示胶片已经拥有的样式
     */
    private fun showOwnedState(film: Film) {
        // Only ever switches to the owned look; when the film is not bought and the user is not
        // VIP, the current labels stay as they are.
        if (film.isBuy || Axis.getService(UserCenterService::class.java)?.isVIP == true) {
            // 展示为使用态
            findViewById<TextView>(R.id.tvPrice).text = USE_LABEL
            findViewById<TextView>(R.id.tvTry).visibility = View.GONE
        }
    }


    /**
     * 打开相机，携带 filmTip 参数
     */
    private fun navigateToCamera(filmTip: String, isTry: Boolean) {
        lifecycleScope.launch {
            val storeService = Axis.getService(StoreService::class.java) ?: return@launch
            // The callback posts the tip on RxBus under the try or use key, then closes this page.
            storeService.toCameraPage(this@PolaroidWebActivity, filmTip, true) {
                // 发送选中消息
                if (isTry) {
                    RxBus.getInstance().post("STORE_KEY_TRY_FILM", filmTip)
                } else {
                    RxBus.getInstance().post("STORE_KEY_USE_FILM", filmTip)
                }
                this@PolaroidWebActivity.finish()
            }
        }
    }

}
