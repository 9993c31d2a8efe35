/*
 * IdProvider subclass that uses MsaIdClient. The constructor records the Context and package name
 * and initialises MsaIdClient only when the name is non-empty. ZteMsaCallback later reads the
 * client through getMsaClient and stores the support flag and three identifiers through the static
 * setters before calling notifyIdsFetched. Those accessors, release, isSupported and fetchIds each
 * forward to Utils.rL with their arguments and a pair of constants.
 */
package device.id.zte;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.sdkwrapper.Utils;

import device.id.IdProvider;

/**
 * ZTE {@link IdProvider}.
 */
public class ZteIdProvider extends IdProvider {
    public static final String logPrefix = "SDK call Zte: ";
    public Context context;
    public String packageName;
    public MsaIdClient msaClient;

    public ZteIdProvider(Context context) {
        super();
        this.context = context;
        packageName = context.getPackageName();

        // TextUtils.isEmpty treats both null and an empty name as empty, so in either case
        // MsaIdClient.init is skipped and construction still completes.
        if(!TextUtils.isEmpty(packageName)) {
            MsaIdClient.init(this.context, packageName);
        }
    }

    // Accessors used by ZteMsaCallback.
    public static boolean setSupported(ZteIdProvider provider, boolean supported) {
        // Same array layout as the other static accessors: the provider and the value go in slots
        // 1 and 2, with two constants after them.
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = supported;
        args[3] = 125;
        args[4] = 1606976968597L;
        return (Boolean) Utils.rL(args);
    }

    public static MsaIdClient getMsaClient(ZteIdProvider provider) {
        Object[] args = new Object[4];
        args[1] = provider;
        args[2] = 126;
        args[3] = 1606976968598L;
        return (MsaIdClient) Utils.rL(args);
    }

    public static String setOaid(ZteIdProvider provider, String oaid) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = oaid;
        args[3] = 127;
        args[4] = 1606976968599L;
        return (String) Utils.rL(args);
    }

    public static String setVaid(ZteIdProvider provider, String vaid) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = vaid;
        args[3] = 128;
        args[4] = 1606976968600L;
        return (String) Utils.rL(args);
    }

    public static String setAaid(ZteIdProvider provider, String aaid) {
        Object[] args = new Object[5];
        args[1] = provider;
        args[2] = aaid;
        args[3] = 129;
        args[4] = 1606976968601L;
        return (String) Utils.rL(args);
    }

    @Override
    public void release() {
        Utils.rL(new Object[]{this, 132, 1606976968604L});
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 131, 1606976968603L});
    }

    @Override
    public void fetchIds() {
        Utils.rL(new Object[]{this, 130, 1606976968602L});
    }
}
