/*
 * IdProvider subclass built on OpenDeviceId: the constructor creates the OpenDeviceId object, and
 * LenovoCallback later writes the support flag and the OAID, VAID and AAID through the static
 * setters before calling notifyIdsFetched. The setters, isSupported and fetchIds each forward
 * their arguments to Utils.rL with their own pair of constants and return its result cast to the
 * declared type.
 */
package device.id.lenovo;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;
import com.zui.opendeviceidlibrary.OpenDeviceId;

import device.id.IdProvider;

/**
 * Lenovo {@link IdProvider}.
 */
public class LenovoIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Lenovo: ";
    public Context context;
    public OpenDeviceId openDeviceId;

    public LenovoIdProvider(Context context) {
        super();
        this.context = context;
        openDeviceId = new OpenDeviceId();
    }

    // Accessors used by LenovoCallback to store the results.
    public static boolean setSupported(LenovoIdProvider provider, boolean supported) {
        // Slots 1 and 2 hold the provider and the value and slots 3 and 4 hold two constants, with
        // slot 0 left null; setOaid, setVaid and setAaid use the same layout with different
        // constants.
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = supported;
        args[3] = 64;
        args[4] = 1606976968536L;
        return (Boolean) Utils.rL(args);
    }

    public static String setOaid(LenovoIdProvider provider, String oaid) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = oaid;
        args[3] = 65;
        args[4] = 1606976968537L;
        return (String) Utils.rL(args);
    }

    public static String setVaid(LenovoIdProvider provider, String vaid) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = vaid;
        args[3] = 66;
        args[4] = 1606976968538L;
        return (String) Utils.rL(args);
    }

    public static String setAaid(LenovoIdProvider provider, String aaid) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = aaid;
        args[3] = 67;
        args[4] = 1606976968539L;
        return (String) Utils.rL(args);
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 69, 1606976968541L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 68, 1606976968540L});
    }
}
