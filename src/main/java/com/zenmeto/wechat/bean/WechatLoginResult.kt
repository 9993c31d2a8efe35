/*
 * Parcelable result of a WeChat login: an outcome code plus profile fields, which default to empty
 * strings or zero.
 */
package com.zenmeto.wechat.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class WechatLoginResult(val errCode: WechatLoginResultType, val openId:  String  = "", val name: String = "", val avatar: String = "", val sex: Int = 0, val country: String = "", val province: String = "", val city: String = "", val unionId: String = ""): Parcelable
