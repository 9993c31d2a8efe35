/*
 * Wraps one SharedPreferences file held in static fields, with typed put and get helpers. Each
 * helper is keyed either by a plain string or by a string resource id, resolved through the stored
 * Application. Most helpers call ensureInitialized first, which lazily opens the default file from
 * the runtime context. The address helpers read sharedPrefs directly, so init or another helper
 * must run before them. Writes go through commit, which writes synchronously on the calling
 * thread.
 */
package app.file;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

import com.funbox.lang.net.Address.Address;
import com.funbox.lang.net.Address.AddressType;
import com.dralavo.commonutil.system.RuntimeContext;

public class PreferenceUtil {
    public static final String LAST_ADDRESS_KEY = "last_address";
    public static final String WUP_LAST_ADDRESS_KEY = "wup_last_address";
    public static final String WUP_ADDRESS_LIST_KEY = "wup_address_list";
    /**
     * Shared by all methods, and null until init, initWithName or ensureInitialized runs.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Every *Res, *Resource and *ResOrDefault method needs this to turn a resource id into its key
     * string.
     */
    public static Application application;

    /**
     * The stored key is the resolved resource text, so a Res put and a ByKey get using that same
     * text refer to one entry.
     */
    public static void putBooleanRes(@StringRes int id, boolean value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        // commit's success result is dropped here, unlike in saveLastAddress, which returns it.
        sp.edit().putBoolean(application.getString(id), value).commit();
    }

    public static void putBooleanResource(int id, boolean value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putBoolean(application.getString(id), value).commit();
    }

    /**
     * Has the same effect as putBooleanKey and putBooleanValue. The int, long and string ByKey
     * writers likewise match putIntKey, putLongKey and putStringKey.
     */
    @Deprecated
    public static void putBooleanByKey(String keyName, boolean value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putBoolean(keyName, value).commit();
    }

    public static void putFloatRes(@StringRes int id, float value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putFloat(application.getString(id), value).commit();
    }

    public static void putFloatResource(int id, float value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putFloat(application.getString(id), value).commit();
    }

    /**
     * Unlike the other deprecated writers, this one has no non-deprecated plain-key float
     * counterpart in this class.
     */
    @Deprecated
    public static void putFloatByKey(String keyName, float value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putFloat(keyName, value).commit();
    }

    public static void putIntRes(@StringRes int id, int value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putInt(application.getString(id), value).commit();
    }

    public static void putIntResource(int id, int value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putInt(application.getString(id), value).commit();
    }

    @Deprecated
    public static void putIntByKey(String keyName, int value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putInt(keyName, value).commit();
    }

    public static void putLongRes(@StringRes int id, long value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putLong(application.getString(id), value).commit();
    }

    public static void putLongResource(int id, long value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putLong(application.getString(id), value).commit();
    }

    @Deprecated
    public static void putLongByKey(String keyName, long value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putLong(keyName, value).commit();
    }

    public static void putStringRes(@StringRes int id, String value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putString(application.getString(id), value).commit();
    }

    public static void putStringResource(int id, String value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putString(application.getString(id), value).commit();
    }

    @Deprecated
    public static void putStringByKey(String keyName, String value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putString(keyName, value).commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanRes(@StringRes int id) {
        return getBooleanResOrDefault(id, false);
    }

    public static boolean getBooleanByKey(String keyName, boolean defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getBoolean(keyName, defaultValue);
    }

    public static boolean getBooleanResOrDefault(@StringRes int id, boolean defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getBoolean(application.getString(id), defaultValue);
    }

    /**
     * The float default 0 is boxed into a Float on return, so callers always get a non-null
     * object.
     */
    public static Float getFloatRes(@StringRes int id) {
        return getFloatResOrDefault(id, 0);
    }

    /**
     * Returns the raw field without calling ensureInitialized, so it is null if neither init nor
     * any other helper has run yet.
     */
    public static SharedPreferences getPreferences() {
        return sharedPrefs;
    }

    public static int getIntRes(@StringRes int id) {
        return getIntResOrDefault(id, 0);
    }

    public static int getIntByKey(String keyName, int defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getInt(keyName, defaultValue);
    }

    public static int getIntResOrDefault(@StringRes int id, int defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getInt(application.getString(id), defaultValue);
    }

    public static float getFloatResOrDefault(@StringRes int id, float defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getFloat(application.getString(id), defaultValue);
    }

    /**
     * Uses the fixed file name bi_preference, and ensureInitialized also comes through here.
     */
    public static void init(Application app) {
        initWithName(app, "bi_preference");
    }

    public static void initWithName(Application app, String bi_preference) {
        application = app;
        // Replaces any earlier file and Application, so calling it again with another name
        // redirects all later reads and writes. The mode flag 4 is passed through as given.
        sharedPrefs = app.getSharedPreferences(bi_preference, 4);
    }

    /**
     * Removes every key in the current file, including the saved addresses.
     */
    public static void clear2() {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().clear().commit();
    }

    public static void putLongKey(String key, long value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putLong(key, value).commit();
    }

    public static void putIntKey(String key, int value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putInt(key, value).commit();
    }

    public static void putBooleanKey(String key, boolean value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putBoolean(key, value).commit();
    }

    public static void putStringKey(String key, String value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putString(key, value).commit();
    }

    public static void removeKey(String key) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().remove(key).commit();
    }

    /**
     * getLong throws ClassCastException if the same key was stored with another type, for example
     * through putIntRes.
     */
    public static long getLongResOrDefault(@StringRes int id, long defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getLong(application.getString(id), defaultValue);
    }

    public static long getLongRes(@StringRes int id) {
        return getLongResOrDefault(id, 0);
    }

    public static long getLongByKey(String key, long defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getLong(key, defaultValue);
    }

    /**
     * The default is null, so callers must handle a missing value.
     */
    public static String getStringRes(@StringRes int id) {
        return getStringResOrDefault(id, null);
    }

    public static String getStringResOrDefault(@StringRes int id, String defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getString(application.getString(id), defaultValue);
    }

    public static String getStringByKey(String key, String defaultValue) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        return sp.getString(key, defaultValue);
    }

    public static void putBooleanValue(String key, boolean value) {
        ensureInitialized();
        SharedPreferences sp = sharedPrefs;
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean saveLastAddress(AddressType addressType, Address address) {
        boolean flag = false;
        if(address == null) {
            return flag;
        }
        String key = PreferenceUtil.LAST_ADDRESS_KEY + "_" + addressType;
        String value = address.host + ":" + address.port;
        SharedPreferences sp = sharedPrefs;
        flag = sp.edit().putString(key, value).commit();
        return flag;
    }

    /**
     * Like the other address helpers, this skips ensureInitialized and needs sharedPrefs to be set
     * already.
     */
    public static void saveWupLastAddress(String wupAddressDesc) {
        SharedPreferences sp = sharedPrefs;
        sp.edit().putString(PreferenceUtil.WUP_LAST_ADDRESS_KEY, wupAddressDesc).commit();
    }

    public static void saveWupAddressList(String wupAddrList) {
        SharedPreferences sp = sharedPrefs;
        sp.edit().putString(PreferenceUtil.WUP_ADDRESS_LIST_KEY, wupAddrList).commit();
    }

    public static String getWupLastAddress(String defaultAddressDesc) {
        SharedPreferences sp = sharedPrefs;
        return sp.getString(PreferenceUtil.WUP_LAST_ADDRESS_KEY, defaultAddressDesc);
    }

    /**
     * Returns an empty string rather than null when nothing was saved.
     */
    public static String getWupAddressList() {
        SharedPreferences sp = sharedPrefs;
        return sp.getString(PreferenceUtil.WUP_ADDRESS_LIST_KEY, "");
    }

    public static Address loadAddress(AddressType addressType) {
        Address addr = null;
        try {
            String key = PreferenceUtil.LAST_ADDRESS_KEY + "_" + addressType;
            SharedPreferences sp = sharedPrefs;
            String old = sp.getString(key, "");
            String[] details = old.split(":");
            if (details.length >= 2) {
                addr = new Address(details[0], Integer.valueOf(details[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addr;
    }

    /**
     * RuntimeContext.getContext() must return an Application instance, or the cast throws
     * ClassCastException.
     */
    public static void ensureInitialized() {
        if (sharedPrefs == null)
            init((Application) RuntimeContext.getContext());
    }
}
