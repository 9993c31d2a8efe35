/*
 * Shows a subscription dialog that lists purchasable products, starts payment for the one tapped
 * and offers purchase restore. The constructor's init block filters the configured products by
 * promotion type and free-film count, fills the description and tip views, and inflates one styled
 * button per product into ll_button. Tapping a button logs a statistics event and hands the
 * product to the subclass's startPay. WeChat results arrive through an RxBus subscription made in
 * init and are reported to the PayCallback only once clickedProduct has been set. The subscription
 * is held in disposable and released in dismiss.
 */
package com.pririvia.camera.usecenter.widget

import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.netcenter.api.bean.ProductDto
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.subscription.PayChannel
import com.pririvia.camera.web.api.WebService

import app.camera.util.RxBus
import app.stats.StatisticsDispatcher
import usecenter.restore.PayCallback
import usecenter.restore.RestorePurchaseController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.core.axis.Axis

/**
 * 订阅对话框抽象基类
 * 负责弹出框的UI展示、用户交互和支付流程控制
 */
abstract class AbsSubscriptionDialog(
    /** 上下文活动 */
    val activity: FragmentActivity,
    /** 订阅配置列表 */
    private val subscriptionConfigDto: SubscriptionConfigDto,
    /** 免费胶片数量 */
    private val filmCount: Int,
    /** 原类型字符串 */
    originalTypeString: String,
    /** 点击监听器 - 处理用户交互事件 */
    val callback: PayCallback?,
    /** 是否自动关闭对话框 */
    var isAutoDismiss: Boolean = true
) : BaseDialog(activity, R.layout.usercenter_subscription_dialog) {

    /**
     * Used only as a prefix in the restore-result log line.
     */
    private val TAG = "SubscriptionDialog"

    /** Subscriptions held while the dialog is open; cleared when it is dismissed. */
    private val disposable = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * Dismissal goes through this override from every path (close button, payment result,
     * successful restore), so the RxBus subscription is always released when the dialog closes.
     */
    override fun dismiss() {
        // clear disposes the WeChat subscription, so later bus events no longer reach
        // onWechatPayResult or touch the views or callback of a closed dialog.
        disposable.clear()
        super.dismiss()
    }

    /** 缓存原类型字符串 */
    private val cahcheOriginalTypeString: String = originalTypeString

    /** 当前点击的产品信息 */
    var clickedProduct: ProductDto? = null

    /** 恢复购买时的加载视图 */
    private var loadingView: RestorePurchaseController? = null

    /**
     * 开始支付流程 - 子类需要实现具体的支付逻辑
     * @param product 产品配置信息
     */
    abstract fun startPay(product: ProductDto)

    /**
     * filterProducts must run first, because the detail text and the product buttons are both
     * built from its result rather than from the raw config.
     */
    init {

        // 设置对话框可取消
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // 过滤产品列表
        val filterProductDto = filterProducts(subscriptionConfigDto, filmCount)

        // 处理详细描述
        showDetailDesc(filterProductDto)

        // 创建并添加产品按钮
        addProductButtons(filterProductDto)

        // 订阅微信支付结果
        subscribeWechatPay()

        // 设置恢复购买按钮点击事件
        setupRestoreButton()

        // 根据语言显示不同的文案
        setupViews()

        // 设置链接和关闭按钮监听器
        setupLinkListeners()
    }

    // ==================== UI 初始化和配置 ====================

    /**
     * 根据语言显示不同的文案
     */
    private fun setupViews() {
        // The locale is read once and drives both the image choice and every applyStyle call
        // below.
        val isChinese = isChineseLocale()

        // Matching on the language prefix "zh" treats every Chinese variant alike, whatever its
        // region or script suffix.
        if (isChinese) {
            findViewById<ImageView>(R.id.topBgIv)
                .setImageResource(R.mipmap.subscription_top_banner_zh)
            findViewById<ImageView>(R.id.iv_input_video)
                .setImageResource(R.mipmap.subscription_input_video_zh)
        } else {
            findViewById<ImageView>(R.id.topBgIv)
                .setImageResource(R.mipmap.subscription_top_banner)
            findViewById<ImageView>(R.id.iv_input_video)
                .setImageResource(R.mipmap.subscription_input_video)
        }

        // 统一设置：选择哪个UI + 设置字体大小
        fun applyStyle(big: Boolean, bigTv: TextView, smallTv: TextView) {
            // Chinese UI shows the secondary small line and shrinks the main line to 14sp. Any
            // other language hides the small line and uses 16sp.
            if (big) {
                bigTv.textSize = 14f
                smallTv.visibility = View.VISIBLE
            } else {
                bigTv.textSize = 16f
                smallTv.visibility = View.GONE
            }
        }

        // 免费新片 / 免费胶片
        applyStyle(
            isChinese,
            findViewById(R.id.tv_free_film_big),
            findViewById(R.id.tv_free_film_small)
        )

        // 新增类型 / 新品类型
        applyStyle(
            isChinese,
            findViewById(R.id.tv_new_type_big),
            findViewById(R.id.tv_new_type_small)
        )

        // 双向尺寸 / 双倍尺寸
        applyStyle(
            isChinese,
            findViewById(R.id.tv_double_size_big),
            findViewById(R.id.tv_double_size_small)
        )

        // 录制视频 / 输入视频
        applyStyle(
            isChinese,
            findViewById(R.id.tv_input_video_big),
            findViewById(R.id.tv_input_video_small)
        )
    }

    // ==================== 微信支付处理 ====================

    /**
     * 订阅微信支付结果监听器
     * 监听微信支付的异步回调
     */
    private fun subscribeWechatPay() {
        // The observable is keyed by the string "usercenter_wechat_pay". The subscription lives
        // from construction until dismiss clears it.
        disposable.add(
            RxBus.getInstance().getObservable("usercenter_wechat_pay")
                .subscribe(
                    { onWechatPayResult(it) },
                    { onWechatPayError(it) }
                )
        )
    }

    /**
     * 处理微信支付结果
     * @param it 支付结果消息
     */
    private fun onWechatPayResult(it: Any?) {
        // Bus events that arrive before any product has been chosen are ignored, so the !! uses
        // below only run with a product set.
        if (clickedProduct == null) return
        // A null or empty payload counts as a failed payment. Any non-empty string counts as
        // success.
        val payResult = it as String?
        LogUtils.i("确认支付？微信支付：${payResult.isNullOrEmpty().not()}，监听器状态：${callback != null}")
        // On failure the dialog stays open when isAutoDismiss is false, so the user can pick a
        // product again.
        if (payResult.isNullOrEmpty()) {
            if (callback != null) {
                callback.onSubscribePayFail(PayChannel.WX, clickedProduct!!, payResult)
            }
            if (isAutoDismiss) {
                dismiss()
            }
        } else {
            if (callback != null) {
                callback.onSubscribePaySuccess(PayChannel.WX, clickedProduct!!)
            }
            // A successful payment always dismisses the dialog, whatever isAutoDismiss says.
            dismiss()
        }
    }

    /**
     * 处理微信支付错误
     * @param it 错误信息
     */
    private fun onWechatPayError(it: Any?) {
        // Stream errors are passed to the callback with an "error:" prefix so they can be told
        // apart from an empty result.
        if (callback != null) {
            callback.onSubscribePayFail(PayChannel.WX, clickedProduct!!, "error:$it")
        }
        if (isAutoDismiss) {
            dismiss()
        }
    }

    // ==================== UI辅助方法 ====================

    /**
     * 设置提示文本和颜色
     * @param content 提示内容模板
     * @param filmCount 替换占位符 xx 的文本
     * @param colorArr 需要高亮的文本片段
     */
    private fun setTipText(content: String?, filmCount: String, colorArr: List<String>?) {
        // Every "xx" in the template is replaced. For example, "Get xx free films" with "5"
        // becomes "Get 5 free films".
        val str = content?.replace("xx", filmCount)
        // 如果 str 为 null、空字符串、或只包含空白字符，则隐藏 TextView
        if (str.isNullOrBlank()) {
            // A missing or blank tip hides both the bubble text and its triangle pointer, so no
            // empty bubble is shown.
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<View>(R.id.view_tip_triangle).visibility = View.GONE
            return
        }
        val colorIndex = colorArr?.size ?: 0
        val spannableString = SpannableString(str)
        if (str.isNotEmpty() && colorIndex > 0) {
            colorArr?.forEach { colorStr ->
                if (colorStr.isNullOrEmpty()) {
                    return@forEach
                }
                // Highlight fragments get the same "xx" substitution and are trimmed, so they
                // match the final text. With the example above, "xx free" becomes "5 free", found
                // at index 4 and spanning 4..10.
                val colorReplaceStr = colorStr.replace("xx", filmCount).trim()
                // 计算起始和结束位置
                val start = str.indexOf(colorReplaceStr)
                // Only the first occurrence of each fragment is coloured, because indexOf returns
                // the earliest match.
                val end = start + colorReplaceStr.length

                // 避免越界或空区间
                if (start == -1 || start > end) return@forEach
                val colorSpan = ForegroundColorSpan(Color.parseColor("#AB8340"))
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // tv_tip is a single dialog-level view. When several products carry a tip, the last
        // product processed by addProductButtons decides the text.
        findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<View>(R.id.view_tip_triangle).visibility = View.VISIBLE
        // 3. 设置文本到 TextView
        findViewById<TextView>(R.id.tv_tip).text = spannableString
    }

    // ==================== 产品配置过滤 ====================

    /**
     * 过滤产品列表 根据促销类型和免费胶片数量过滤产品配置
     * @param subscriptionConfigDto 订阅配置列表
     * @param filmCount 免费胶片数量
     * @return 过滤后的产品列表
     */
    private fun filterProducts(subscriptionConfigDto: SubscriptionConfigDto, filmCount: Int) =
        subscriptionConfigDto.productList
            ?.filterNotNull()
            ?.groupBy { product ->
                product.promotions?.type ?: 0
            }
            ?.let { group ->
                // 判断 type=2 的组是否存在且不为空
                val isType2Exist = group.values.any { list ->
                    list.any { product -> product.promotions?.type == 2 } == true
                }

                // Products come out grouped by promotion type, in the order each type first
                // appears. For example, types [1,0,2,0] yield the order 1,0,0,2 before the type-1
                // rule is applied.
                val resultList = mutableListOf<ProductDto>()
                group.values.forEach { productList ->
                    productList.forEach {
                        // Products with no promotions are grouped under 0, but their type here is
                        // null, so no branch matches and they are dropped. Types other than 0, 1
                        // and 2 are dropped as well.
                        when (it.promotions?.type) {
                            0 -> {
                                resultList.add(it)
                            }

                            // A range-based promotion is shown only when no product in the whole
                            // list has type 2, so a type-2 promotion hides all type-1 offers.
                            1 -> {
                                // 仅 type 2 不存在或为空时执行
                                if (!isType2Exist) {
                                    val filmCountRange = it.promotions?.filmCountRange
                                    // filmCountRange is expected as "min-max". A value without a
                                    // dash splits into one part and the product is skipped.
                                    val split = filmCountRange?.split("-")
                                    if (!split.isNullOrEmpty() && split.size >= 2) {
                                        val min = split[0].toInt()
                                        val max = split[1].toInt()
                                        // until excludes the upper bound. For example, "3-10"
                                        // admits film counts 3 through 9.
                                        if (filmCount in min until max) {
                                            resultList.add(it)
                                        }
                                    }
                                }
                            }

                            2 -> {
                                resultList.add(it)
                            }
                        }
                    }
                }
                return@let resultList
            }
            ?: mutableListOf()

    /**
     * 设置链接点击监听器和关闭按钮监听器
     */
    private fun setupLinkListeners() {
        // Runs last in init, after the product buttons have set their own listeners on these same
        // two link views. setOnClickListener replaces the previous listener, so these are the ones
        // left in place.
        setupCloseButton()
        
        // 设置隐私政策链接点击事件
        findViewById<TextView>(R.id.privacyTv).setOnClickListener {
            val webService = Axis.getService(WebService::class.java)
            webService?.toPrivacyPolicy(context)
        }
        
        // 设置用户协议链接点击事件
        findViewById<TextView>(R.id.userAgreeTv).setOnClickListener {
            val webService = Axis.getService(WebService::class.java)
            webService?.toTermsOfUse(context)
        }
    }

    // ==================== 按钮点击处理 ====================

    /**
     * 设置关闭按钮点击监听器   */
    private fun setupCloseButton() {
        findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            dismiss()
            // The callback is notified after the dialog has been dismissed.
            callback?.onPayStart()
        }
    }

    // ==================== 本地化和语言检测 ====================

    /**
     * 显示详细描述信息
     * @param subscriptionConfigDto 过滤后的产品列表
     */
    private fun showDetailDesc(subscriptionConfigDto: List<ProductDto>?) {
        // Only the first type-0 product supplies the description. If there is none, detailTv keeps
        // whatever the layout gives it.
        subscriptionConfigDto?.filter { it.promotions?.type == 0 }?.let {
            if (it.isNotEmpty()) {
                val productDto = it[0]
                findViewById<TextView>(R.id.detailTv).apply {
                    val desc = productDto.detailDesc
                    // A null detailDesc clears the text rather than leaving the layout's text.
                    text = desc ?: ""
                }
            }
        }
    }

    // 判断是否是中文 UI
    private fun isChineseLocale(): Boolean {
        return context.resources.configuration.locale
            .language.startsWith("zh")
    }

    // ==================== 产品按钮创建 ====================

    /**
     * 添加产品按钮到界面
     * @param subscriptionConfigDto 过滤后的产品列表
     */
    private fun addProductButtons(subscriptionConfigDto: List<ProductDto>?) {
        subscriptionConfigDto?.let {
            // With no products, ll_button is left without any children.
            if (it.isEmpty()) return
            it.forEachIndexed { index, productDto ->
                // 创建单个产品按钮（根据索引和总数设置不同样式）
                val createProductButton =
                    createProductButton(index, productDto, subscriptionConfigDto.size)

                // 将按钮添加到布局容器中id为ll_button的线性布局）
                findViewById<LinearLayout>(R.id.ll_button).addView(createProductButton)
            }
        }
    }

    /**
     * 设置恢复购买按钮
     */
    private fun setupRestoreButton() {
        // The loading controller is created on first tap and reused on later taps.
        findViewById<TextView>(R.id.purchaseRestoreTv).setOnClickListener {
            // 显示全屏加载
            if (loadingView == null) {
                loadingView = RestorePurchaseController(activity)
            }
            loadingView?.showLoading()
            LogUtils.i("订阅页面， 开始恢复购买..")
            StatisticsDispatcher.getInstance().logKeyValue("80008", "1001")
            // The network restore runs on the IO dispatcher, and the UI is updated only after
            // switching back to Main.
            CoroutineScope(Dispatchers.IO).launch {
                val userCenterService = Axis.getService(UserCenterService::class.java)
                // The sku is taken from the first product of the subscription manager's config,
                // not from this dialog's own product list.
                val sku =
                    userCenterService?.subscriptionManager?.getSubscriptionConfigDto()?.productList?.firstOrNull()?.sku
                // dto stays null when the sku is blank, so a missing sku is logged as a failed
                // restore.
                var dto: UserCommonRsp? = null
                // 如果 sku 为 null、空字符串、或只包含空白字符，则不执行 restore
                if (!sku.isNullOrBlank()) {
                    // 执行恢复订阅操作
                    dto = Axis.getService(UserCenterService::class.java)?.subscriptionRestore(activity, sku)
                }

                LogUtils.i("$TAG, 订阅恢复购买结束，成功与否：${dto}， sku：${sku}")
                // A non-null response is logged as success even if the subscription it carries is
                // not valid. Validity is checked separately below.
                if (dto != null) {
                    StatisticsDispatcher.getInstance().logKeyValue("80008", "1002")
                } else {
                    StatisticsDispatcher.getInstance().logKeyValue("80008", "1003")
                }

                withContext(Dispatchers.Main) {
                    // 已经打开页面，过来权益并恢复购买成功，直接关闭当前界面
                    val hasValid = dto?.userSubscription?.valid ?: false
                    loadingView?.onRestoreResult(hasValid)
                    if (hasValid) {
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * 创建单个产品按钮
     * @param index 产品索引
     * @param productDto 产品配置信息
     * @param count 产品总数
     * @return LinearLayout 产品按钮视图
     */
    private fun createProductButton(index: Int, productDto: ProductDto, count: Int): LinearLayout {
        // 1. 加载布局
        val payButton = activity.layoutInflater.inflate(
            R.layout.usercenter_subscription_item,
            findViewById<LinearLayout>(R.id.ll_button),
            false
        ) as LinearLayout


        // 2. 获取按钮内部的 TextView 引用
        val textView = payButton.findViewById<TextView>(R.id.discountPriceTv)
        val tvOriginPrice = payButton.findViewById<TextView>(R.id.originPriceTv)

        // 3. 设置按钮上显示的文字
        textView.text = productDto.confirmText

        val llBg = payButton.findViewById<LinearLayout>(R.id.ll_bg)
        // 唯一一个产品时采用pro样式
        if (count == 1) {
            llBg.setBackgroundResource(R.drawable.usercenter_subscription_pro_bg_20)
            textView.setTextColor(Color.parseColor("#000000"))
            tvOriginPrice.setTextColor(Color.parseColor("#000000"))
        } else {
            // With several products, even indices get the gold outline and odd indices the pro
            // background. For example, three products are styled outline, pro, outline.
            if (index % 2 == 0) {
                llBg.setBackgroundResource(R.drawable.usercenter_subscription_outside_a98952)
                textView.setTextColor(Color.parseColor("#AD8644"))
                tvOriginPrice.setTextColor(Color.parseColor("#AD8644"))
            } else {
                llBg.setBackgroundResource(R.drawable.usercenter_subscription_pro_bg_20)
                textView.setTextColor(Color.parseColor("#000000"))
                tvOriginPrice.setTextColor(Color.parseColor("#000000"))
            }
        }
        // 5. 根据促销信息显示/隐藏原价
        productDto.promotions?.let {
            // A struck-through original price is shown only when the discount is strictly between
            // 0 and 10. Any other value hides that line.
            if (it.discount > 0) {
                if (it.discount < 10) {
                    tvOriginPrice?.let { price ->
                        price.visibility = View.VISIBLE
                        val discountPrice = productDto.price
                        val discount = it.discount
                        // The original price is rebuilt as price / discount * 10 and then rounded
                        // up. For example, price 18 with discount 6 gives 18 / 6 * 10 = 30, shown
                        // as "¥30.0" because a Float is printed.
                        val rawPrice = (discountPrice / discount) * 10
                        val roundedPrice = Math.ceil(rawPrice.toDouble()).toFloat()
                        price.text = "¥$roundedPrice"
                        // Assigning flags replaces all of the paint's existing flags with the
                        // strikethrough flag alone.
                        tvOriginPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    }
                } else {
                    tvOriginPrice?.visibility = View.GONE
                }
            } else {
                tvOriginPrice?.visibility = View.GONE
            }
        } ?: let {
            tvOriginPrice?.visibility = View.GONE
        }

        // The tip is written to the dialog-level tip view, not to this button.
        applyPromotionTip(payButton, productDto)

        // 6. 设置点击事件
        payButton.setOnClickListener {
            LogUtils.i("点击开始订阅")
            // 订阅点击打点
            // 第一维度：缓存政策或者缓存胶片分类名字（UI名字）  第二维度：胶片名字（sku） "第三维度：ff 或者 bp
            var currentSelectType = "bp"
            // key3 records "ff" when free films are offered and "bp" otherwise. It is sent
            // together with the dialog's original type string and the sku.
            if (filmCount > 0) {
                currentSelectType = "ff"
            }
            StatisticsDispatcher.getInstance().logEventWithParams(
                "80002",
                "1002",
                hashMapOf(
                    "key1" to cahcheOriginalTypeString,
                    "key2" to (productDto.sku ?: ""),
                    "key3" to currentSelectType,
                )
            )
            // Payment itself is delegated to the subclass. The WeChat result handlers read
            // clickedProduct, not this product.
            startPay(productDto)
        }

        // These listeners target the dialog's own link views, not the button, and are re-set once
        // for each button created.
        findViewById<TextView>(R.id.userAgreeTv).setOnClickListener {
            val webService = Axis.getService(WebService::class.java)
            webService?.toTermsOfUse(activity)
        }
        findViewById<TextView>(R.id.privacyTv).setOnClickListener {
            val webService = Axis.getService(WebService::class.java)
            webService?.toPrivacyPolicy(activity)
        }
        return payButton
    }

    private fun applyPromotionTip(
        payButton: LinearLayout,
        productDto: ProductDto,
    ) {
        val promotions = productDto.promotions
        promotions?.let {
            when (it.type) {
                1 -> {
                    // A type-1 tip appears only when there are free films, and "xx" is replaced by
                    // the film count.
                    if (filmCount > 0) {
                        val msg = it.desc
                        setTipText(
                            msg,
                            filmCount.toString(),
                            productDto.promotions?.colorArr
                        )
                    }
                }

                2 -> {
                    val msg = productDto.promotions?.desc
                    // A type-2 tip appears unconditionally, and "xx" is replaced by the discount
                    // value instead of the film count.
                    setTipText(msg, it.discount.toString(), productDto.promotions?.colorArr)
                }
            }
        }
    }
}
