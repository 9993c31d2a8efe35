/*
 * Receives the OpenDeviceId connection for a LenovoIdProvider, copies the support flag and the
 * three identifiers into it, then tells the provider its results are ready.
 */
package device.id.lenovo;

import com.zui.opendeviceidlibrary.OpenDeviceId;

public class LenovoCallback implements OpenDeviceId.CallBack<String> {
    public final LenovoIdProvider provider;

    public LenovoCallback(LenovoIdProvider provider) {
        this.provider = provider;
    }

    @Override
    public void serviceConnected(String who, OpenDeviceId openDeviceId) {
        LenovoIdProvider.setSupported(provider, openDeviceId.isSupported());

        String oaid = openDeviceId.getOAID();
        String vaid = openDeviceId.getVAID();
        String aaid = openDeviceId.getAAID();

        // A null identifier is stored as an empty string, so the provider never receives null from
        // here, and notifyIdsFetched runs only after all four values are set.
        LenovoIdProvider.setOaid(provider, oaid != null ? oaid : "");
        LenovoIdProvider.setVaid(provider, vaid != null ? vaid : "");
        LenovoIdProvider.setAaid(provider, aaid != null ? aaid : "");

        provider.notifyIdsFetched();
    }
}
