/*
 * IdProvider subclass that keeps the Context it is given and forwards isSupported and fetchIds to
 * Utils.rL with itself and two constants.
 */
package device.id.meizu;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;

/**
 * Meizu {@link IdProvider}.
 */
public class MeizuIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call MeiZu: ";
    public Context context;

    public MeizuIdProvider(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 72, 1606976968544L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 71, 1606976968543L});
    }
}
