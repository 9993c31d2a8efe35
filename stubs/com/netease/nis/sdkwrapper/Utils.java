// Stand-in for the NetEase hardening runtime wrapper (not served). The hardened build replaces
// method bodies with calls to rL, which runs the protected code; that code is not reconstructed
// here, so every call yields nothing (null), as when the protected code returns no value.
package com.netease.nis.sdkwrapper;

public class Utils {
    public static Object rL(Object[] args) {
        return null;
    }
}
