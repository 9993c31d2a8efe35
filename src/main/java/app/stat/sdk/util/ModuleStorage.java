/*
 * Builds per-app file names by appending the appId to a fixed prefix.
 */
package app.stat.sdk.util;

/**
 * Names of the files a module keeps for one appId, so that modules of different apps don't share them.
 */
public class ModuleStorage {
    public static final String USED_FILE_PREFIX = "hdcommon_module_used_file";
    public final String appId;

    public ModuleStorage(String appId) {
        this.appId = appId;
    }

    public static ModuleStorage forAppId(String appId) {
        return new ModuleStorage(appId);
    }

    public String getUsedFileName() {
        // For appId abc this gives hdcommon_module_used_file_abc; a null appId yields the suffix
        // _null.
        return USED_FILE_PREFIX + "_" + appId;
    }
}
