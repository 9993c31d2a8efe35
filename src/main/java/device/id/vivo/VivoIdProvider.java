/*
 * IdProvider subclass that keeps a Context and a caller-supplied app id and forwards isSupported
 * and fetchIds to Utils.rL with itself and two constants.
 */
package device.id.vivo;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;

/**
 * Vivo {@link IdProvider}.
 */
public class VivoIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Vivo: ";
    public Context context;
    public String appId;

    public VivoIdProvider(Context context, String appId) {
        super();
        String message = "constructer is called, appid is " + appId;
        this.context = context;
        // appId is stored exactly as given, with no null or empty check.
        this.appId = appId;
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 95, 1606976968567L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 94, 1606976968566L});
    }
}
