/*
 * Implements MsaIdCallback for a ZteIdProvider. It reads the support flag and the OAID, VAID and
 * AAID from the provider's MsaIdClient, stores them with null mapped to an empty string, then
 * calls notifyIdsFetched.
 */
package device.id.zte;

import com.bun.lib.MsaIdInterface;

public class ZteMsaCallback implements MsaIdCallback {
    public final ZteIdProvider provider;

    public ZteMsaCallback(ZteIdProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onMsaIdReady(MsaIdInterface msaIdInterface) {
        // getMsaClient is called once per value, so each of the four reads obtains the client
        // through Utils.rL again.
        ZteIdProvider.setSupported(provider, ZteIdProvider.getMsaClient(provider).isSupported());

        String oaid = ZteIdProvider.getMsaClient(provider).getOaid();
        String vaid = ZteIdProvider.getMsaClient(provider).getVaid();
        String aaid = ZteIdProvider.getMsaClient(provider).getAaid();

        ZteIdProvider.setOaid(provider, oaid != null ? oaid : "");
        ZteIdProvider.setVaid(provider, vaid != null ? vaid : "");
        ZteIdProvider.setAaid(provider, aaid != null ? aaid : "");

        provider.notifyIdsFetched();
    }
}
