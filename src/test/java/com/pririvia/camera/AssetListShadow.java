/*
 * Makes an asset folder list only its own entries. Each path from Robolectric's listing is cut at
 * its first slash, and repeats are dropped in first-seen order.
 */
package com.pririvia.camera;

import android.content.res.AssetManager;
import android.os.Build;
import java.io.IOException;
import java.util.LinkedHashSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Test environment: Robolectric's AssetManager.list names each file under an asset folder by its
 * whole path below it ("film/data"), where Android names the folder's own entries ("film"), so the
 * app's copy of an asset folder (AssetCopier.copyAssetDir) meets paths it can't create. This lists
 * as Android does. Registered for all tests in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null listing from Robolectric is passed on unchanged.
        if (all == null) {
            return null;
        }
        // The linked set drops the repeats that several files in one subfolder produce and keeps
        // their order: ["film/a", "film/b", "x"] gives ["film", "x"].
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : all) {
            // A limit of 2 splits only at the first slash, so "film/data" gives "film" and a name
            // with no slash comes back whole.
            names.add(name.split("/", 2)[0]);
        }
        return names.toArray(new String[0]);
    }
}
