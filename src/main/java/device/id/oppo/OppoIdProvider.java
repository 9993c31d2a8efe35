/*
 * IdProvider subclass that initialises OppoIdHelper with the Context during construction, then
 * forwards isSupported and fetchIds to Utils.rL with itself and two constants.
 */
package device.id.oppo;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;
import oppo.id.sdk.OppoIdHelper;

/**
 * Oppo {@link IdProvider}.
 */
public class OppoIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Oppo: ";
    public Context context;

    public OppoIdProvider(Context context) {
        super();
        // OppoIdHelper.init runs before the field is assigned, so it receives the constructor
        // argument directly.
        OppoIdHelper.init(context);
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 84, 1606976968556L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 83, 1606976968555L});
    }
}
