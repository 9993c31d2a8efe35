package app.net.api

import app.config2.ConfigConstants

/**
 * 用户 excel 地址
 */
fun getExcelUrl(): String = ConfigConstants.serverUrl + "fimo-user/user/excel"
