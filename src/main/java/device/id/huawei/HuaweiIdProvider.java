/*
 * IdProvider subclass that keeps the Context it is given and answers isSupported and fetchIds by
 * passing itself and two constants to Utils.rL.
 */
package device.id.huawei;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;

/**
 * Huawei {@link IdProvider}.
 */
public class HuaweiIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Huawei: ";
    public Context context;

    public HuaweiIdProvider(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        // The Boolean cast unboxes what Utils.rL returns, so a null result would throw
        // NullPointerException.
        return (Boolean) Utils.rL(new Object[]{this, 62, 1606976968534L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 61, 1606976968533L});
    }
}
