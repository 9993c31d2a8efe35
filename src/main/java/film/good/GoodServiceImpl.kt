/*
 * Turns the server's film info list into per-film purchase buttons, and from them builds the
 * button flags for the film library and detail screens. setGoodByOvoRsp must run first: it
 * rebuilds filmInfoMap keyed by film tip and posts a map of ButtonStyleBean objects to
 * wxGoodsLiveData. buildButtonState reads both of these. It picks a base state from isPurchase,
 * special and price, overrides that state when the film is bought or the user is VIP, and returns
 * "true"/"false" strings keyed by button name. The try-state variant also switches off the try
 * buttons once the photo count reaches the trial limit.
 */
package film.good

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.camera.util.DeviceUtils
import app.store.button.ButtonBean
import app.store.button.ButtonStyleBean
import app.file.PreferenceUtil
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem
import com.pririvia.camera.usecenter.api.UserCenterService
import com.google.gson.Gson
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * Registers this class as the implementation of the GoodService interface.
 */
@ServiceRegister(serviceInterface = GoodService::class)
class GoodServiceImpl : GoodService {

    @JvmField
    val wxGoodsLiveData = MutableLiveData<Map<String, ButtonStyleBean>>()

    override fun getWXGoods(): Map<String, ButtonStyleBean>? {
        // Stays null until the first posted map has been delivered.
        return wxGoodsLiveData.value
    }

    override fun getWXGoodsLiveData(): MutableLiveData<Map<String, ButtonStyleBean>>? {
        return wxGoodsLiveData
    }

    override fun getGPGoods(): Map<String, ButtonBean>? {
        // Always returns null; no goods of this kind are built here.
        return null
    }

    // 按胶片 tip 保存服务端返回的胶片信息
    @JvmField
    val filmInfoMap: MutableMap<String, FilmInfoRspItem> = mutableMapOf()

    override fun setGoodByOvoRsp(activity: FragmentActivity, result: List<FilmInfoRspItem>?) {
        LogUtils.i("OVORsp，开始解析 ovo film")
        // Clearing first means films missing from the new response lose their info. A null result
        // leaves the map empty and posts an empty goods map.
        filmInfoMap.clear()
        val goods = mutableMapOf<String, ButtonStyleBean>()
        val hwFilmList = mutableListOf<CharSequence>()
        result?.forEach {
            try {
                val filmType = it.tip ?: ""
                filmInfoMap[filmType] = it

                DeviceUtils.getHwFilmName(filmType)?.takeIf {
                        text -> text.isNotEmpty()
                }?.run {
                    hwFilmList.add(this)
                }

                if (filmType.isEmpty()) {
                    return@forEach
                }
                val price = it.price
                val product = ButtonStyleBean()
                // A null price gives an amount of 0.0; a price of 6.0 gives the text "¥6.00".
                product.amount = price?.toDouble() ?: 0.0
                product.priceText = String.format("¥%.2f", price)
                product.currency = "CNY"
                product.state = Good.State.fromType(it.special ?: "")
                // Only an isPurchase of exactly 1 marks the product as available; null, 0 or any
                // other value does not.
                product.available = it.isPurchase != null && it.isPurchase == 1
                goods[filmType] = product
            } catch (e: Exception) {
                LogUtils.d("OVORsp，解析 ovo film 错误, $e")
            }
        }
        // postValue sets the value later on the main thread, so buildButtonState called right
        // after this may still read the previous goods.
        wxGoodsLiveData.postValue(goods)
        LogUtils.i("OVORsp，解析 ovo film 完成，" + Gson().toJson(goods))
    }

    /**
     * 根据服务端胶片信息生成胶片库与详情页的按钮状态
     */
    override fun judgeFilmPrice(film: Film): Map<String, String> {
        // Passing commonFilm as true returns before the trial-count check, so photos are not
        // needed.
        return buildButtonState(film, null, true)
    }

    /**
     * 生成按钮状态，并按已拍张数判断是否还能试用
     */
    override fun judgeFilmPriceWithTryState(filmPhotoBean: FilmPhotoBean): Map<String, String> {
        // The film's photos are counted against the trial limit at the end of buildButtonState.
        return buildButtonState(filmPhotoBean.film, filmPhotoBean.photos, false)
    }


    private fun buildButtonState(
        film: Film?,
        photos: List<Photo>?,
        commonFilm: Boolean
    ): Map<String, String> {
        // A null film or tip looks up the key "", which matches an item whose tip was empty.
        val filmType = film?.tip ?: ""
        val filmInfo = filmInfoMap[filmType]
        val good = wxGoodsLiveData.value?.get(filmType)

        // Both texts start as the posted price text. Only priceText is changed later, to "PRO" for
        // VIP films.
        var paymentText = good?.priceText ?: ""
        var priceText = good?.priceText ?: ""

        var storeTry = false
        var storeUse = false
        var storeNull = false
        var storeFree = false
        var storeLimitedFree = false
        var storePro = false
        var storePay = false
        var storeComing = false
        var storeClose = false
        var storeActivity = false

        var detailTry = false
        var detailNull = false
        var detailFree = false
        var detailFreeText = false
        var detailLimitedFree = false
        var detailUse = false
        var detailPro = false
        var detailPayAmount = false
        var detailPayText = false
        var detailComing = false
        var detailClose = false

        // Branch order decides the state. For example, a film with special COMING_SOON and a price
        // of 6 shows as coming soon, not as paid.
        when {
            // 未注册
            filmInfo == null -> {
                storeNull = true
                detailNull = true
            }
            // When isPurchase is 0, an activity film sets only the store activity flag, so every
            // detail flag stays false.
            filmInfo.isPurchase == 0 -> {
                if (filmInfo.special == Good.State.ACTIVITY.type) {
                    storeActivity = true
                } else {
                    storeFree = true
                    detailFree = true
                    detailFreeText = true
                }
            }
            else -> {
                when {
                    filmInfo.special == Good.State.COMING_SOON.type -> {
                        storeComing = true
                        detailComing = true
                    }
                    filmInfo.special == Good.State.VIP.type -> {
                        storeTry = true
                        storePro = true
                        detailTry = true
                        detailPro = true
                        detailPayText = true
                        priceText = "PRO"
                    }
                    filmInfo.special == Good.State.LIMITED_CLOSE.type -> {
                        storeClose = true
                        detailClose = true
                        // Only a price of exactly 0 gives the limited-free text. A null or
                        // non-zero price shows the price text instead.
                        if (filmInfo.price == 0F) {
                            detailLimitedFree = true
                        } else {
                            detailPayText = true
                        }
                    }
                    // 付费胶片
                    filmInfo.price != null && filmInfo.price!! > 0F -> {
                        if (good != null) {
                            storeTry = true
                            storePay = true
                            detailTry = true
                            detailPayAmount = true
                            detailPayText = true
                        } else {
                            storeNull = true
                            detailNull = true
                        }
                    }
                    // Reached only when the price is null or not above 0.
                    filmInfo.special == Good.State.LIMITED_BUY_OPEN.type -> {
                        storeLimitedFree = true
                        detailFree = true
                        detailLimitedFree = true
                    }
                    filmInfo.special == Good.State.ACTIVITY.type -> {
                        storeActivity = true
                    }
                    // 免费
                    else -> {
                        storeFree = true
                        detailFree = true
                        detailFreeText = true
                    }
                }
            }
        }

        // 已购买或 VIP 用户
        if (film?.isBuy == true || Axis.getService(UserCenterService::class.java)?.isVIP == true) {
            // For activity films, even buyers and VIPs get the use button only when hasGet is 1.
            if (filmInfo?.special == Good.State.ACTIVITY.type) {
                // 活动胶片：已领取则可使用，否则显示活动按钮
                if (film?.hasGet == 1) {
                    storeUse = true
                    storeActivity = false
                } else {
                    storeUse = false
                    storeActivity = true
                }
                detailUse = film?.hasGet == 1

                storeTry = false
                storePay = false
                storeNull = false
                storePro = false
                storeFree = false
                storeLimitedFree = false
                storeComing = false
                storeClose = false

                detailTry = false
                detailPayAmount = false
                detailNull = false
                detailPayText = false
                detailPro = false
                detailFree = false
                detailComing = false
                detailClose = false
                detailLimitedFree = false
                detailFreeText = false
            } else {
                storeUse = true
                storeTry = false
                storePay = false
                storeNull = false
                storePro = false
                storeFree = false
                storeLimitedFree = false
                storeComing = false
                storeClose = false
                storeActivity = false

                detailUse = true
                detailTry = false
                detailPayAmount = false
                detailPro = false
                detailFree = false
                detailComing = false
                detailClose = false
            }
        }

        // Keys are used verbatim by the consumer, including "detailColseButton", and flags are
        // passed as the strings "true" or "false".
        val map = mutableMapOf(
            "storeTryButton" to storeTry.toString(),
            "storeUseButton" to storeUse.toString(),
            "storeProButton" to storePro.toString(),
            "storeFreeButton" to storeFree.toString(),
            "storeLimitedFreeButton" to storeLimitedFree.toString(),
            "storePayButton" to storePay.toString(),
            "storePayButtonTextString" to paymentText,
            "storeComingButton" to storeComing.toString(),
            "storeCloseButton" to storeClose.toString(),
            "storeActivityButton" to storeActivity.toString(),
            "storeNullButton" to storeNull.toString(),

            "detailTryButton" to detailTry.toString(),
            "detailUseButton" to detailUse.toString(),
            "detailProButton" to detailPro.toString(),
            "detailFreeButton" to detailFree.toString(),
            "detailPayButton" to detailPayAmount.toString(),
            "detailComingButton" to detailComing.toString(),
            "detailColseButton" to detailClose.toString(),
            "detailNullText" to detailNull.toString(),
            "detailLimitedFreeText" to detailLimitedFree.toString(),
            "detailFreeText" to detailFreeText.toString(),
            "detailPriceText" to detailPayText.toString(),
            "detailPriceTextString" to priceText
        )
        // Film-library callers stop here, so the trial limit never affects them.
        if (commonFilm) {
            return map
        }

        // Polaroid 与 Tear 胶片可试用 3 张，其余胶片的试用次数从本地配置读取
        val currentAmount = photos?.size ?: 0
        // Polaroid and Tear films allow 3 photos; any other film reads its limit from preferences,
        // with 1 when the key is missing. With that default, a regular film with 1 photo loses its
        // try buttons.
        val sales = if (FilmUtil.isPolaroid(filmType) || FilmUtil.isTear(filmType))
            3 else PreferenceUtil.getIntByKey("sp_key_trail_times", 1)

        // Applies only to unbought films in try mode. Bought and VIP cases have already set try to
        // false.
        if (film != null && !film.isBuy && film.isTry && currentAmount >= sales) {
            map["storeTryButton"] = "false"
            map["detailTryButton"] = "false"
        }
        return map
    }

}
