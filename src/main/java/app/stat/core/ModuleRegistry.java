/*
 * Caches one ModuleConfig per app ID in a static concurrent map. Each getter first checks without
 * locking and then checks again under the class lock, so two threads asking for the same new key
 * build one object. initDefault builds the single debug-mode config, keeps it as the default and
 * also puts it in the map under its app ID.
 */
package app.stat.core;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class ModuleRegistry {

    public static ConcurrentHashMap<String, ModuleConfig> instances = new ConcurrentHashMap<>();
    public static ModuleConfig defaultInstance = null;
    public static ModuleConfig getInstance(Context context, String appId) {
        ModuleConfig instance = instances.get(appId);
        if (instance != null) {
            return instance;
        }
        synchronized (ModuleRegistry.class) {
            instance = instances.get(appId);
            if (instance != null) {
                return instance;
            }
            instance = new ModuleConfig(context, appId, false);
            instances.put(appId, instance);
            return instance;
        }
    }

    /**
     * Once a default exists, later calls return it and ignore their arguments, even a different
     * app ID. If getInstance already cached a config for this app ID, the default replaces that
     * map entry.
     */
    public static ModuleConfig initDefault(Context context, String appId) {
        if (defaultInstance != null) {
            return defaultInstance;
        }
        synchronized (ModuleRegistry.class) {
            if (defaultInstance != null) {
                return defaultInstance;
            }
            defaultInstance = new ModuleConfig(context, appId, true);
            instances.put(appId, defaultInstance);
            return defaultInstance;
        }
    }
    public static ModuleConfig getDefaultInstance() {
        return defaultInstance;
    }
}
