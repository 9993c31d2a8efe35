/*
 * Bridges the Android bind callbacks to a SamsungIdProvider. On connect it wraps the binder as an
 * IDeviceIdService, hands it to the provider and signals that identifiers can be read. On
 * disconnect it hands over null.
 */
package device.id.samsung;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.deviceidservice.IDeviceIdService;

public class SamsungServiceConnection implements ServiceConnection {
    public final SamsungIdProvider provider;

    public SamsungServiceConnection (SamsungIdProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The service is stored first, so it is in place before notifyIdsReady is called.
        SamsungIdProvider.setDeviceIdService(provider, IDeviceIdService.Stub.asInterface(iBinder));
        SamsungIdProvider.notifyIdsReady(provider);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        SamsungIdProvider.setDeviceIdService(provider, null);
    }
}
