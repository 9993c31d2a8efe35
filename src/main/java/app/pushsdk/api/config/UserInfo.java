/*
 * Declares a single getter that returns a SimpleUserProfile.
 */
package app.pushsdk.api.config;

import push.profile.SimpleUserProfile;

/** The signed-in user, for pushes that name them. */
public interface UserInfo {
    SimpleUserProfile getSimpleUserProfile();
}
