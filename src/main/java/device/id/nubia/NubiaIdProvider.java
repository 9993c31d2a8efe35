/*
 * IdProvider subclass that records the Context and its package name at construction and forwards
 * isSupported and fetchIds to Utils.rL with itself and two constants.
 */
package device.id.nubia;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;

/**
 * Nubia {@link IdProvider}.
 */
public class NubiaIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Nubia: ";
    public Context context;
    public String packageName;

    public NubiaIdProvider(Context context) {
        super();
        this.context = context;
        // getPackageName is called on the Context right away, so a null Context fails here with
        // NullPointerException.
        packageName = context.getPackageName();
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 81, 1606976968553L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 80, 1606976968552L});
    }
}
