package com.belviren.hiidostatis.defs.obj;

// Stand-in for the statistics SDK internals (outside code, not served): where something was shared.
public enum ShareType {
    WECHAT, MOMENTS, QQ, QZONE, WEIBO, OTHER
}
