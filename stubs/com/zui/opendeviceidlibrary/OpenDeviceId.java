// Stand-in for Lenovo/ZUI's OpenDeviceId library (a device service, not served): with no such
// service on this device it reports unsupported and no ids.
package com.zui.opendeviceidlibrary;

public class OpenDeviceId {

    public interface CallBack<T> {
        void serviceConnected(T who, OpenDeviceId openDeviceId);
    }

    public boolean isSupported() {
        return false;
    }

    public String getOAID() {
        return null;
    }

    public String getVAID() {
        return null;
    }

    public String getAAID() {
        return null;
    }
}
