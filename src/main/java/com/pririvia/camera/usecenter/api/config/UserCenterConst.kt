package com.pririvia.camera.usecenter.api.config

/**
 * Keys and values for stored user-center state; changing one loses data saved under the old value.
 */
object UserCenterConst {

    const val WECHAT_PAY = "usercenter_wechat_pay" // 微信支付
    const val K_LOGIN = "usercenter_login" // 登录信息 k
    const val K_BIND_PHONE = "usercenter_bind_phone" // 绑定手机 k
    const val K_USER_STATUS = "usercenter_login_status" // 用户状态 k
    const val K_REGISTER_TIME = "user_register_time"
}
