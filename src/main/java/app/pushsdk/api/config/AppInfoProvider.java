/*
 * Declares five getters, from a check interval to the version name.
 */
package app.pushsdk.api.config;

/** App facts the push layer reads. */
public interface AppInfoProvider {
    int getCheckInterval();

    boolean isDebug();

    boolean isAppInBackground();

    String getExtraInfo();

    String getVersionName();
}
