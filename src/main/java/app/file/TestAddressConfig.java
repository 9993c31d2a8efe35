/*
 * Holds a test-address flag in two separate places: a static in-memory field and a boolean
 * preference stored through PreferenceUtil under a resource-string key. Each accessor touches only
 * one of the two; callers copy between them, for example by passing readTestAddressPref into
 * setTestAddress.
 */
package app.file;

import com.dralavo.commonutil.R;

public class TestAddressConfig {
    
    public static boolean testAddress = false;
    
    public static boolean isTestAddress() {
        return testAddress;
    }
    
    public static boolean readTestAddressPref() {
        return PreferenceUtil.getBooleanResOrDefault(R.string.pref_key_is_test_address, false);
    }
    
    public static void setTestAddress(boolean isTest) {
        testAddress = isTest;
    }
    
    public static void saveTestAddressPref(boolean isTest) {
        PreferenceUtil.putBooleanRes(R.string.pref_key_is_test_address, isTest);
    }
    
    /**
     * Flips and stores the preference value (absent counts as false) and returns the new value. It
     * leaves the in-memory field unchanged.
     */
    public static boolean toggleTestAddress() {
        boolean isTest = PreferenceUtil.getBooleanResOrDefault(R.string.pref_key_is_test_address, false);
        isTest = !isTest;
        PreferenceUtil.putBooleanRes(R.string.pref_key_is_test_address, isTest);
        return isTest;
    }
}
