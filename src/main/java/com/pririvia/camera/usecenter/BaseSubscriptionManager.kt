/*
 * Runs the subscription purchase flow and suspends the caller until it produces a PurchaseResult.
 * subscribePay checks login and account state, then calls doSubscribePay, which makes a fresh
 * MutableLiveData and either shows a pre-dialog or goes straight to the pay dialog. Dialog buttons
 * and PayCallback methods post SUCCESS, ERROR or CANCEL into that LiveData, and subscribePay
 * resumes on the first value. Subclasses supply loadSubscriptionConfig and
 * createSubscriptionDialog. The flow checks hasProducts after loading, so products count only once
 * subscriptionConfig holds a non-empty list. The stored entrySource picks the pre-dialog, the
 * source label and which statistics events fire.
 */
package com.pririvia.camera.usecenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.widget.SubscriptionPreDialog
import com.pririvia.camera.common.widget.SubscriptionPreTipDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.netcenter.api.bean.ProductDto
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription
import com.pririvia.camera.usecenter.api.SubscriptionManager
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import com.pririvia.camera.usecenter.subscription.PayChannel
import com.pririvia.camera.usecenter.util.checkAccountSwitch
import com.pririvia.camera.usecenter.widget.AbsSubscriptionDialog
import com.pririvia.camera.usecenter.widget.NewLoginDialog
import usecenter.restore.PayCallback
import usecenter.film.PurchaseHelper
import ui.toast.FimoToast as AppToast
import app.stats.StatisticsDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class BaseSubscriptionManager : SubscriptionManager {
    /**
     * Shared cached config, read by hasProducts and cleared by clearSubscriptionConfig.
     * showSubPayDialog and reportPayDialogShown dereference it with !!, so they are reached only
     * after hasProducts returned true.
     */
    var subscriptionConfig: SubscriptionConfigDto? = null
    /**
     * Holds the pre-dialog while it is open, and its dismiss callback sets it back to null; while
     * it is non-null, showPreDialog will not open another.
     */
    private var preDialog: SubscriptionPreDialog? = null

    /**
     * Overwritten by every subscribePay call and read later inside dialog lambdas, so a newer call
     * changes the source that an older dialog's callbacks log.
     */
    private var entrySource = 1

    /**
     * Callers in this class ignore the returned value and re-check hasProducts afterwards.
     */
    abstract suspend fun loadSubscriptionConfig(): SubscriptionConfigDto?

    abstract fun createSubscriptionDialog(
        activity: FragmentActivity,
        subscriptionConfig: SubscriptionConfigDto,
        washedFilmSize: Int,
        source: String,
        payCallback: PayCallback?,
        isPayDialog: Boolean = true
    ): AbsSubscriptionDialog

    /**
     * 获取订阅商品并展示订阅弹窗
     */
    private fun doSubscribePay(
        activity: FragmentActivity,
        preCheck: Boolean = false,
        subscribeSuccess: (() -> Unit)?
    ): MutableLiveData<PurchaseResult> {
        // A new LiveData per purchase, so results from one flow never reach another flow's
        // observer.
        val resultLiveData = MutableLiveData<PurchaseResult>()

        // With preCheck, the pay dialog opens only after the user confirms in a pre-dialog;
        // without it, it opens at once.
        if (preCheck) {
            preCheckBeforeShowPayDialog(activity, resultLiveData, subscribeSuccess)
        } else {
            doShowPayDialog(activity, resultLiveData)
        }

        return resultLiveData
    }

    /**
     * Gives the label passed to the pay dialog and to statistics. Any value outside 1 to 12 falls
     * back to the same label as 1; for example, 99 gives the label of source 1.
     */
    private fun getSourceName(): String = when (entrySource) {
        1 -> "胶卷仓"
        2 -> "试用"
        3 -> "商店页"
        4 -> "个人页"
        5 -> "双尺寸按钮"
        6 -> "裁剪页"
        7 -> "拼图页"
        8 -> "网页活动"
        9 -> "下载全部胶卷"
        10 -> "抽奖活动"
        11 -> "全胶卷导入"
        12 -> "导入视频"
        else -> "胶卷仓"
    }

    /**
     * 加载并展示订阅弹窗
     */
    private fun doShowPayDialog(
        activity: FragmentActivity,
        resultLiveData: MutableLiveData<PurchaseResult>,
    ) {
        val dataService = Axis.getService(DataService::class.java)
        // The count of the user's films, or 0 when the service, view model or list is missing. A
        // count above 0 later selects "ff" rather than "bp" in reports.
        val unwashedSize = dataService?.getCommonViewModel(activity)?.filmListOfUser()?.size ?: 0

        // Fast path: the config is already cached, so the dialog opens with no loading.
        if (hasProducts()) {
            reportPayDialogShown(unwashedSize)
            showSubPayDialog(activity, unwashedSize, resultLiveData)
        } else {
            // Runs on the main dispatcher so the loading dialog and the pay dialog are touched on
            // the main thread, while the load itself moves to Default.
            val scope = CoroutineScope(Dispatchers.Main.immediate)
            scope.launch {
                val loading =
                    Axis.getService(CommonService::class.java)?.getLoadingDialog(activity)
                try {
                    loading?.show()
                    withContext(Dispatchers.Default) {
                        loadSubscriptionConfig()
                    }
                    // The loading dialog is dismissed on both success and failure. The exception
                    // is swallowed, and the hasProducts check below then decides the outcome.
                    loading?.dismiss()
                } catch (e: Exception) {
                    loading?.dismiss()
                }
                if (hasProducts()) {
                    reportPayDialogShown(unwashedSize)
                    showSubPayDialog(activity, unwashedSize, resultLiveData)
                } else {
                    // With no products even after a reload, the flow ends with ERROR, so the
                    // suspended subscribePay still resumes.
                    resultLiveData.postValue(PurchaseResult(PurchaseResult.State.ERROR))
                }
            }
        }
    }

    private fun preCheckBeforeShowPayDialog(
        activity: FragmentActivity,
        resultLiveData: MutableLiveData<PurchaseResult>,
        subscribeSuccess: (() -> Unit)?
    ) {
        // Only sources 1, 5, 11 and 12 show a dialog. Any other source shows nothing and posts no
        // result.
        when (entrySource) {
            1 -> showPreDialog(activity, resultLiveData, subscribeSuccess)
            11, 12 -> showPreDialog(activity, resultLiveData, subscribeSuccess)
            5 -> showPreTipDialog(activity, resultLiveData, subscribeSuccess)
        }
    }

    /**
     * Synchronized on this manager so the null check and the assignment of preDialog happen
     * together.
     */
    @Synchronized
    private fun showPreDialog(
        activity: FragmentActivity?,
        resultLiveData: MutableLiveData<PurchaseResult>,
        subscribeSuccess: (() -> Unit)?
    ) {
        // Skips the dialog when one is already open or the activity is gone or finishing.
        if (preDialog == null && activity != null && !activity.isFinishing) {
            val channel = PurchaseHelper.channelTypeOf(activity)
            val newPreDialog =
                SubscriptionPreDialog(activity, entrySource, channel, subscribeSuccess,
                    {
                        // The confirm action opens the pay dialog first, then logs an event chosen
                        // by entrySource; sources other than 1, 11 and 12 log nothing here.
                        doShowPayDialog(activity, resultLiveData)

                        if (entrySource == 1) {
                            StatisticsDispatcher.getInstance().logEventWithParams("80003", "1002", hashMapOf("key1" to channel))
                        } else if (entrySource == 11) {
                            StatisticsDispatcher.getInstance().logEventWithParams("80005", "1002", hashMapOf("key1" to "buy", "key2" to channel))
                        } else if (entrySource == 12) {
                            StatisticsDispatcher.getInstance().logEventWithParams("80006", "1002", hashMapOf("key1" to "buy", "key2" to channel))
                        }
                    },
                    {
                        // The dismiss callback releases the guard so a later call can show a new
                        // pre-dialog.
                        preDialog = null
                    })
            preDialog = newPreDialog
            preDialog?.show()
        }
    }

    /**
     * Unlike showPreDialog, this keeps no reference, so repeated calls can stack several tip
     * dialogs.
     */
    private fun showPreTipDialog(
        activity: FragmentActivity,
        resultLiveData: MutableLiveData<PurchaseResult>,
        subscribeSuccess: (() -> Unit)?
    ) {
        val channel = PurchaseHelper.channelTypeOf(activity)
        SubscriptionPreTipDialog(
            activity,
            entrySource,
            channel,
            subscribeSuccess
        ) {
            doShowPayDialog(activity, resultLiveData)

            if (entrySource == 5) {
                StatisticsDispatcher.getInstance().logEventWithParams("80004", "1002",  hashMapOf("key1" to "buy", "key2" to channel))
            }
        }.show()
    }

    /**
     * Builds the concrete dialog from the subclass and wires a PayCallback that turns payment
     * outcomes into posts on resultLiveData.
     */
    private fun showSubPayDialog(activity: FragmentActivity, unwashedSize: Int, resultLiveData: MutableLiveData<PurchaseResult>) {
        val subDialog =
            createSubscriptionDialog(
                activity,
                subscriptionConfig!!,
                unwashedSize,
                getSourceName(),
                payCallback = object : PayCallback {
                    override fun onPayStart() {
                        LogUtils.d("退出订阅")
                    }

                    // The purchase is reported before syncing, so a success event is logged even
                    // if the later sync never posts SUCCESS.
                    override fun onSubscribePaySuccess(payChannel: PayChannel, product: ProductDto) {
                        reportPurchaseSuccess(unwashedSize, product)
                        if (payChannel == PayChannel.WX) {
                            // WeChat path: refreshes user info inside the activity's
                            // lifecycleScope, then posts SUCCESS; if that scope is cancelled
                            // first, nothing is posted.
                            activity.lifecycleScope.launch {
                                LogUtils.i("微信订阅成功，开始refreshUserInfo同步用户信息")
                                Axis.getService(UserCenterService::class.java)?.refreshUserInfo()

                                resultLiveData.postValue(PurchaseResult(PurchaseResult.State.SUCCESS))
                            }
                        } else if (payChannel == PayChannel.BILLING) {
                            try {
                                // Billing path: sends the stored name and phone with the product's
                                // sku and purchaseToken, tagged type "gp". SUCCESS is posted only
                                // when the refresh returns true; a false or null result posts
                                // nothing.
                                CoroutineScope(Dispatchers.Default).async {
                                    val userSyncData = UserSyncData()
                                    val userInfoFromSp = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()
                                    userSyncData.user = UserSyncData.User().apply {
                                        this.name = userInfoFromSp?.name
                                        this.phone = userInfoFromSp?.phone
                                    }
                                    userSyncData.subscribe = UserSubscription(
                                        sku = product.sku,
                                        purchaseToken = product.purchaseToken,
                                        type = "gp"
                                    )
                                    val userInfoDto = Axis.getService(UserCenterService::class.java)?.refreshUserAfterGpSubscription(userSyncData)
                                    if (userInfoDto == true) {
                                        LogUtils.i("GP订阅同步购买成功，sku：${product.sku}")
                                        resultLiveData.postValue(PurchaseResult(PurchaseResult.State.SUCCESS))
                                    }

                                }
                            } catch (e: Exception) {
                                LogUtils.d("同步购买失败，$e")
                            }
                        }
                    }


                    override fun onSubscribePayFail(payChannel: PayChannel, product: ProductDto, errorInfo: String?) {
                        // Switches to the main thread for the toast, then posts ERROR.
                        CoroutineScope(Dispatchers.Main.immediate).launch {
                            LogUtils.d("订阅失败，$errorInfo")
                            AppToast.show(activity, R.string.usercenter_purchase_fail)
                            resultLiveData.postValue(PurchaseResult(PurchaseResult.State.ERROR))
                        }
                    }

                    override fun onSubscribePayCancel(payChannel: PayChannel, product: ProductDto) {
                        LogUtils.d("订阅取消")
                        resultLiveData.postValue(PurchaseResult(PurchaseResult.State.CANCEL))
                    }
                }
            )

        subDialog.show()
    }

    private fun reportPayDialogShown(count: Int) {
        // For example, count 3 gives "ff" and count 0 gives "bp".
        val bpOrFf = if (count > 0) "ff" else "bp"
        val productList = subscriptionConfig!!.productList
        // Null products and null skus are dropped; for example, skus "a", null, "b" give "a,b". A
        // null list gives an empty string.
        val recProductNum = productList?.mapNotNull { product ->
            product?.sku
        }?.joinToString(",") ?: ""
        StatisticsDispatcher.getInstance().logEventWithParams(
            "80002", "1001", hashMapOf(
                "key1" to getSourceName(),
                "key2" to recProductNum,
                "key3" to bpOrFf
            )
        )
    }

    private fun reportPurchaseSuccess(count: Int, dto: ProductDto) {
        val bpOrFf = if (count > 0) "ff" else "bp"
        StatisticsDispatcher.getInstance().logEventWithParams(
            "80002", "1003", hashMapOf(
                "key1" to getSourceName(),
                "key2" to (dto.sku ?: ""),
                "key3" to bpOrFf
            )
        )
    }

    override suspend fun clearSubscriptionConfig() {
        this.subscriptionConfig = null
    }

    /**
     * Always calls the loader, even when a config is cached.
     */
    override suspend fun getSubscriptionConfigDto() = loadSubscriptionConfig()

    /**
     * 提前加载订阅配置信息
     */
    override suspend fun preLoadSubscriptionConfig() {
        // Loads only when there are no products, so a cached non-empty config is reused.
        if (!hasProducts()) {
            loadSubscriptionConfig()
        }
    }

    override suspend fun subscribePay(
        activity: FragmentActivity,
        entrySource: Int,
        preCheck: Boolean,
        subscribeSuccess: (() -> Unit)?
    ): PurchaseResult {
        // Stored before the login checks, so entrySource changes even when the call returns early.
        this.entrySource = entrySource
        val userService = Axis.getService(UserCenterService::class.java)
        val userData = userService?.user
        // With no user service, no user, or an invalid user, the login dialog opens and LOGOUT is
        // returned without showing any purchase UI.
        if (userData == null || userData.value?.checkValid() != true) {
            NewLoginDialog(activity).show()
            LogUtils.i("Purchase, 用户未登录")
            return PurchaseResult(PurchaseResult.State.LOGOUT)
        }
        // When the account-switch check returns true, the flow stops with ERROR.
        if (checkAccountSwitch(userData, activity)) {
            return PurchaseResult(PurchaseResult.State.ERROR)
        }
        return suspendCoroutine { result ->
            val liveData = doSubscribePay(activity, preCheck, subscribeSuccess)
            var isResumed = false
            // observeForever is used because there is no lifecycle owner here. The observer
            // removes itself on the first value, and isResumed makes sure the continuation is
            // resumed only once.
            liveData.observeForever(object : Observer<PurchaseResult> {
                override fun onChanged(value: PurchaseResult) {
                    liveData.removeObserver(this)
                    if (!isResumed) {
                        result.resume(value)
                        isResumed = true
                    }
                }
            })
        }
    }

    /**
     * True only for a non-null, non-empty list; a list whose entries are all null still counts as
     * having products.
     */
    fun hasProducts(): Boolean {
        return subscriptionConfig?.productList?.isNotEmpty() == true
    }
}
