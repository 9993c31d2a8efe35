// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, MORE
}
