/*
 * Runs a one-time film purchase for the signed-in user and reports the outcome through a LiveData
 * that the caller observes. purchase first checks login and the account, then loads the film and
 * its price flags off the main thread. It then waits either on an immediate resume for free films
 * or on a dialog choice between buying and subscribing. Buying leads to a pay panel whose
 * callbacks route into paySuccess, payFail or payCancel; free films go to syncFilm, which posts to
 * the server before calling paySuccess. These helpers share the caller's LiveData and loading
 * dialog, dismissing the dialog and posting the result from the main thread.
 */
package com.pririvia.camera.usecenter

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.app.FilmPay
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import com.pririvia.camera.usecenter.api.listener.OnPayCallback
import com.pririvia.camera.usecenter.util.checkAccountSwitch
import com.pririvia.camera.usecenter.widget.SubRecDialog
import app.stats.StatisticsDispatcher
import ui.toast.FimoToast as ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tv.athena.core.axis.Axis

/**
 * 处理支付流程。
 *
 * 如果未登录，则会立马返回 [PurchaseResult.State.LOGOUT]。 <br/>
 * 如果非免费，则会启动订阅弹窗，由用户选择继续购买还是订阅。
 *
 * 此处返回的 [LiveData] 仅代表最终结果，弹窗的操作已在内部完成。
 */
fun purchase(
    activity: FragmentActivity,
    filmTip: String,
    from: Int
): MutableLiveData<PurchaseResult> {
    // The LiveData is returned at once and filled later by postValue, so callers must observe it
    // rather than read its value.
    val data = MutableLiveData<PurchaseResult>()

    val userCenter = Axis.getService(UserCenterService::class.java)
    val user = userCenter?.user
    val curUser = user?.value

    // 未登录，返回
    if (user == null || curUser == null || !curUser.checkValid()) {
        // A missing service, missing user LiveData, null value or a user failing checkValid all
        // count as logged out, and no coroutine is started.
        LogUtils.i("Purchase, 用户未登录")
        data.postValue(PurchaseResult(PurchaseResult.State.LOGOUT))
        return data
    }

    // Main.immediate runs the body straight away when already on the main thread, so the dialogs
    // below are shown there; the scope is not tied to the activity lifecycle.
    CoroutineScope(Dispatchers.Main.immediate).launch {
        // When checkAccountSwitch returns true the flow ends with ERROR before any film lookup.
        if (checkAccountSwitch(user, activity)) {
            data.postValue(PurchaseResult(PurchaseResult.State.ERROR))
            return@launch
        }

        // ----- check available start -----
        // check whether subscribe is show or not
        val film = withContext(Dispatchers.IO) {
            // A missing service, view model or query result gives a null film instead of an
            // exception; the buy branch later turns a null film into NOT_PREPARED.
            val service = Axis.getService(DataService::class.java) ?: return@withContext null
            val viewModel = service.getCommonViewModel(activity) ?: return@withContext null
            viewModel.queryFilmByTipAsync(filmTip)?.await()
        }
        // A null film gives a null price, which makes the free check below false, so the choice
        // dialog is shown.
        val price = if (film != null) {
            Axis.getService(GoodService::class.java)?.judgeFilmPrice(film)
        } else {
            null
        }
        // Free films, where storeFreeButton or storeLimitedFreeButton is "true", resume with true
        // at once; other films wait for a dialog button, with pay resuming true and subscribe
        // resuming false.
        val continuePay = suspendCoroutine<Boolean> { cont ->
            if (price?.get("storeFreeButton") == "true" || price?.get("storeLimitedFreeButton") == "true") {// free, continue directly
                runClick { cont.resume(true) }
            } else {// let the user choose between buying and subscribing
                val dialog = SubRecDialog(activity)
                dialog.setPayClickListener { cont.resume(true) }
                dialog.setSubRecClickListener { cont.resume(false) }

                dialog.show()
            }
        }
        // ----- check available end -----

        if (continuePay) {
            // 用户继续 一次性购买
            LogUtils.i("用户继续购买")
            // The loading dialog is shown before the checks and passed to every result helper,
            // each of which dismisses it.
            val loadingDialog = Axis.getService(CommonService::class.java)?.getLoadingDialog(activity)
            try {
                loadingDialog?.show()

                // 胶卷不存在
                if (film == null) {
                    payFail(
                        filmTip,
                        activity,
                        data,
                        loadingDialog,
                        PurchaseResult(PurchaseResult.State.NOT_PREPARED),
                        "Purchase Film 为空，$filmTip"
                    )
                    return@launch
                }

                // 用户已经购买
                if (film.isBuy) {
                    data.postValue(PurchaseResult(PurchaseResult.State.OWNED))
                    // Passing an OWNED result makes payFail show the usercenter_purchase toast
                    // instead of the failure toast.
                    payFail(
                        filmTip,
                        activity,
                        data,
                        loadingDialog,
                        PurchaseResult(PurchaseResult.State.OWNED),
                        "Purchase 用户已购买，$filmTip"
                    )
                    return@launch
                }

                // 查询用户已有的 Purchase，存在时按购买成功处理
                withContext(Dispatchers.IO) {
                    val lists = Axis.getService(UserCenterService::class.java)
                        ?.searchPurchase(filmTip)

                    if (!lists.isNullOrEmpty()) {
                        paySuccess(activity, film, "", data, loadingDialog)
                    }
                }

                // 无法获取胶卷价格状态
                if (price == null) {
                    data.postValue(PurchaseResult(PurchaseResult.State.NOT_PREPARED))
                    payFail(
                        filmTip,
                        activity,
                        data,
                        loadingDialog,
                        PurchaseResult(PurchaseResult.State.NOT_PREPARED),
                        "Purchase，购买失败，无法获取胶卷状态，$filmTip"
                    )
                    return@launch
                }

                // 付费胶卷，展示支付面板
                if (price["storeFreeButton"] != "true" && price["storeLimitedFreeButton"] != "true") {
                    if (price["storePayButton"] != "true") {
                        throw IllegalStateException("理论上不会执行到此步骤，检查判断是否有误\nfilm name: ${film.name}, tip: ${film.tip}")
                    }
                    // The coroutine returns right after showing the panel, and the result arrives
                    // later through one of the three callbacks.
                    Axis.getService(UserCenterService::class.java)?.getPayPanelDialog(
                        activity,
                        film,
                        object : OnPayCallback {
                            override fun cancel() {
                                payCancel(film.tip, data, loadingDialog)
                            }

                            override fun fail() {
                                payFail(filmTip, activity, data, loadingDialog)
                            }

                            override fun success(orderId: String) {
                                paySuccess(activity, film, orderId, data, loadingDialog)
                            }
                        }
                    )?.show()
                    return@launch
                }

                // 免费胶卷，直接同步
                syncFilm(activity, film, FilmPay.FREE, data, loadingDialog)
            } catch (e: Exception) {
                // Any exception in the buy branch ends with the default ERROR result and the
                // failure toast.
                payFail(
                    filmTip,
                    activity,
                    data,
                    loadingDialog
                )
                LogUtils.d("支付失败, $e")
            }
        } else {
            // 决定订阅
            Axis.getService(UserCenterService::class.java)?.subscriptionManager?.subscribePay(
                activity, from
            )?.let {
                // The subscription path posts whatever subscribePay returns; if the service,
                // manager or result is null, nothing is posted.
                data.postValue(it)
            }
        }
    }

    return data
}

/**
 * 处理支付失败
 */
private fun payFail(
    tip: String?,
    activity: FragmentActivity,
    data: MutableLiveData<PurchaseResult>,
    dialog: Dialog? = null,
    result: PurchaseResult = PurchaseResult(PurchaseResult.State.ERROR),
    message: String = "购买失败了。。。"
) {
    // The statistics call, toast and post run on the main thread even when payFail is called from
    // syncFilm's IO coroutine.
    CoroutineScope(Dispatchers.Main.immediate).launch {
        StatisticsDispatcher.getInstance().logEventWithParams("80001", "1003",
        hashMapOf("key1" to (tip ?: "")
        ))
        LogUtils.i("$message result:${result.toString()}")

        dialog?.dismiss()
        // Only OWNED gets the purchase toast; every other result, NOT_PREPARED included, gets the
        // failure toast.
        if (result.status == PurchaseResult.State.OWNED) {
            ToastHelper.show(activity, R.string.usercenter_purchase)
        } else {
            ToastHelper.show(activity, R.string.usercenter_purchase_fail)
        }

        data.postValue(result)
    }
}

/**
 * 处理支付成功
 */
private fun paySuccess(
    activity: FragmentActivity, film: Film, orderId: String, data: MutableLiveData<PurchaseResult>,
    dialog: Dialog? = null
) {
    LogUtils.i("${film.name} 购买成功了！！！准备刷新当前胶卷状态")
    // The coroutine switches to the main thread because LiveData.observe must be called there, and
    // syncFilm calls this from an IO coroutine.
    CoroutineScope(Dispatchers.Main).launch {
        // 刷新当前胶卷状态
        val service = Axis.getService(DataService::class.java)
        val commonViewModel = service?.getCommonViewModel(activity)
        val filmUpdate = commonViewModel?.buyFilm(film.tip)
        // The observer uses the activity as owner, so SUCCESS is posted only after buyFilm's
        // LiveData emits while the activity is at least started, and again on each later emission
        // until the activity is destroyed.
        filmUpdate?.observe(
            activity
        ) {
            LogUtils.i("刷新当前胶卷状态完成")
            // 关闭弹窗
            dialog?.dismiss()
            //上报统计
            val map = HashMap<String, String>()
            map["key1"] = film.name

            StatisticsDispatcher.getInstance().logEventWithParams("80001", "1002", map)
            // orderId is empty for free films and for purchases found through searchPurchase.
            data.postValue(PurchaseResult(PurchaseResult.State.SUCCESS, orderId))
        }
    }
}

/**
 * 处理取消支付
 */
private fun payCancel(
    tip: String?,
    data: MutableLiveData<PurchaseResult>,
    dialog: Dialog? = null
) {
    // Unlike payFail, this uses Dispatchers.Main, so the work is queued even when the caller is
    // already on the main thread.
    CoroutineScope(Dispatchers.Main).launch {
        StatisticsDispatcher.getInstance().logEventWithParams("80001", "1004",
        hashMapOf("key1" to (tip ?: "")
        ))
        LogUtils.i("取消购买了")

        dialog?.dismiss()
        data.postValue(PurchaseResult(PurchaseResult.State.CANCEL))
    }
}

/**
 * 将购买的胶卷信息同步到业务服，成功后按支付成功处理
 */
private fun syncFilm(
    activity: FragmentActivity,
    film: Film,
    pay: FilmPay,
    data: MutableLiveData<PurchaseResult>,
    dialog: Dialog?,
    orderId: String = ""
) {
    // The lookup and sync run on IO, while paySuccess and payFail each move their UI work back to
    // the main thread.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            LogUtils.i("开始同步购买：$pay")
            // GP reads from getGPGoods, and every other FilmPay value, FREE included, reads from
            // getWXGoods; a missing entry for the tip throws and ends in payFail.
            val good: Good = (if (pay == FilmPay.GP) {
                Axis.getService(GoodService::class.java)?.getGPGoods()?.get(film.tip)
            } else {
                Axis.getService(GoodService::class.java)?.getWXGoods()?.get(film.tip)
            }) ?: throw IllegalArgumentException("胶卷信息查找失败，检查是否存在该胶卷: ${film.name}-${film.tip}")

            val userSyncData = UserSyncData()
            val filmsList = ArrayList<UserSyncData.Film>()
            // The sync record holds one film whose goodId is the tip, with amount, price text and
            // currency taken from the good.
            val syncFilm = UserSyncData.Film().apply {
                this.orderId = orderId
                this.goodId = film.tip
                this.goodPrice = good.amount
                this.goodPriceLocal = good.priceText
                this.location = good.currency
                this.pay = pay
            }
            filmsList.add(syncFilm)
            userSyncData.films = filmsList

            // If NetCenterService is missing, the await is skipped and paySuccess still runs; an
            // exception from the await goes to payFail instead.
            Axis.getService(NetCenterService::class.java)?.userAsync(userSyncData)?.await()
            paySuccess(activity, film, orderId, data, dialog)
            LogUtils.i("同步购买成功：$pay")
        } catch (e: Exception) {
            payFail(
                film.tip,
                activity,
                data,
                dialog
            )
            LogUtils.d("同步购买失败，$e")
        }
    }
}

/**
 * 执行点击回调
 */
fun runClick(click: () -> Unit) {
    // The lambda runs synchronously on the caller's thread; in purchase it resumes the
    // continuation before suspendCoroutine returns, so the coroutine goes on without suspending.
    click()
}
