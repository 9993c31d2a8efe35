package com.yy.hiidostatis.inner.util;

// Stand-in for the statistics SDK internals (outside code, not served): which host app the SDK runs in.
public class InsideMode {
    public static volatile HostApp hostApp;

    public static void setHostApp(HostApp app) {
        hostApp = app;
    }

    public enum HostApp {
        DEFAULT
    }
}
