package com.zenmeto.wechat.bean

/**
 * Outcome stored in WechatLoginResult.errCode; only success and failure are told apart.
 */
enum class WechatLoginResultType {
    SUCCESS, //成功
    FAIL //失败
}
