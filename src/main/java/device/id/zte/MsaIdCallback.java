/*
 * Single-method callback that receives an MsaIdInterface, implemented by ZteMsaCallback.
 */
package device.id.zte;

import com.bun.lib.MsaIdInterface;

public interface MsaIdCallback {
    void onMsaIdReady(MsaIdInterface msaIdInterface);
}
