/*
 * Declares two getters that return plain strings.
 */
package app.pushsdk.api.config;

/** App id and key handed to the vendor push channels. */
public interface ChannelKeyProvider {
    String getAppId();

    String getAppKey();
}
