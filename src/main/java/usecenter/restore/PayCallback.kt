package usecenter.restore

import com.pririvia.camera.netcenter.api.bean.ProductDto
import com.pririvia.camera.usecenter.subscription.PayChannel

/**
 * @Description: 支付流程统一回调接口。
 */
interface PayCallback {
    /** 开始支付 */
    fun onPayStart()

    /**
     * 支付成功。
     * @param subsChannel 支付渠道
     * @param product     本次购买的商品
     * @param memberDays  会员赠送天数文案，可能为 null
     */
    fun onPaySuccess(subsChannel: PayChannel, product: ProductDto, memberDays: String?)

    /**
     * 支付错误/失败。
     * @param product 本次购买的商品
     */
    fun onPayError(channel: PayChannel, product: ProductDto)

    /** 取消支付 */
    fun onPayCancel(channel: PayChannel, product: ProductDto)
}
