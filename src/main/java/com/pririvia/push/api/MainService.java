/*
 * The two calls the push code needs from the host app; the Axis binder answers them with a
 * MainServiceImpl.
 */
package com.pririvia.push.api;

import android.content.Context;

import push.profile.SimpleUserProfile;

/**
 * What the push part asks of the app: the signed-in user's profile, and opening the app for a push action.
 */
public interface MainService {
    SimpleUserProfile getSimpleUserProfile();

    void start(Context context, String action);
}
