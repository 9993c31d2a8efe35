/*
 * IdProvider subclass that keeps the Context it is given and forwards isSupported and fetchIds to
 * Utils.rL with itself and two constants.
 */
package device.id.xiaomi;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;

/**
 * Xiaomi {@link IdProvider}.
 */
public class XiaomiIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Xiaomi: ";
    public Context context;

    public XiaomiIdProvider(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 106, 1606976968578L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 105, 1606976968577L});
    }
}
