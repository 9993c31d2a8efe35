/*
 * IdProvider subclass that works through a bound IDeviceIdService. When the bind succeeds,
 * SamsungServiceConnection hands over the service through setDeviceIdService and then calls
 * notifyIdsReady. On disconnect it passes null instead. The bind, release, isSupported, fetchIds
 * and both static accessors each forward to Utils.rL with their arguments and a pair of constants.
 */
package device.id.samsung;

import android.content.Context;
import android.content.ServiceConnection;

import com.netease.nis.sdkwrapper.Utils;
import com.samsung.android.deviceidservice.IDeviceIdService;

import device.id.IdProvider;

/**
 * Samsung {@link IdProvider}.
 */
public class SamsungIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Samsung: ";
    public Context context;
    public String packageName;
    public IDeviceIdService deviceIdService;
    public ServiceConnection serviceConnection;

    public SamsungIdProvider(Context context) {
        super();
        this.context = context;
        packageName = context.getPackageName();
    }

    private void bindService() {
        Utils.rL(new Object[]{this, 86, 1606976968558L});
    }

    /**
     * Within these files only this class and ZteIdProvider override release; the other providers
     * keep the IdProvider behaviour.
     */
    @Override
    public void release() {
        Utils.rL(new Object[]{this, 91, 1606976968563L});
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 90, 1606976968562L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 89, 1606976968561L});
    }

    // Accessors used by SamsungServiceConnection.
    public static IDeviceIdService setDeviceIdService(SamsungIdProvider provider, IDeviceIdService service) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = service;
        args[3] = 87;
        args[4] = 1606976968559L;
        return (IDeviceIdService) Utils.rL(args);
    }

    public static void notifyIdsReady(SamsungIdProvider provider) {
        Object[] args = new Object[4];
        args[1] = provider;
        args[2] = 88;
        args[3] = 1606976968560L;
        Utils.rL(args);
    }
}
