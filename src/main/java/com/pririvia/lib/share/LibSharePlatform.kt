/*
 * Maps each app-level share target to the UMeng SHARE_MEDIA value passed to
 * ShareAction.setPlatform.
 */
package com.pririvia.lib.share

import com.umeng.socialize.bean.SHARE_MEDIA

enum class LibSharePlatform(val shareMedia: SHARE_MEDIA) {
    QQ(SHARE_MEDIA.QQ),
    QQ_ZONE(SHARE_MEDIA.QZONE),
    WEI_XIN(SHARE_MEDIA.WEIXIN),
    CIRCLE(SHARE_MEDIA.WEIXIN_CIRCLE),
    SINA(SHARE_MEDIA.SINA),
    OTHERS(SHARE_MEDIA.MORE)

}
