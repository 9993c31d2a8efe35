// Stand-in for the heytap (OPPO) push SDK's registration callback base (not served).
package com.heytap.mcssdk.callback;

public class PushAdapter {
    public void onRegister(int code, String registerId) {
    }
}
