package usecenter.restore

import com.pririvia.camera.netcenter.api.bean.ProductDto
import com.pririvia.camera.usecenter.subscription.PayChannel

/**
 * @Description: 支付流程统一回调接口。
 */
interface PayCallback {
    /** 支付弹窗关闭 */
    fun onPayStart()

    /**
     * 支付成功。
     * @param payChannel 支付渠道
     * @param product    本次购买的商品
     */
    fun onSubscribePaySuccess(payChannel: PayChannel, product: ProductDto)

    /**
     * 支付错误/失败。
     * @param product   本次购买的商品
     * @param errorInfo 失败信息，可能为 null
     */
    fun onSubscribePayFail(payChannel: PayChannel, product: ProductDto, errorInfo: String?)

    /** 取消支付 */
    fun onSubscribePayCancel(payChannel: PayChannel, product: ProductDto)
}
