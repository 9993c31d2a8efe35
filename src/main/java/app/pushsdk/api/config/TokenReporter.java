/*
 * Declares one method that takes a channel type and its token.
 */
package app.pushsdk.api.config;

/** Sends a channel's push token to the app's server. */
public interface TokenReporter {
    void reportToken(String channelType, String token);
}
