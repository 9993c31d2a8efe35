/*
 * Each plugin is a fresh instance added, in the order listed, to the plugin registry of the engine
 * passed in, so every engine gets its own instances.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine, as the Flutter tool generates it from the
 * plugins of the Android platform; the engine calls registerWith when it is created.
 */
@Keep
public final class GeneratedPluginRegistrant {
    /**
     * Nothing here catches exceptions, so a plugin whose constructor throws stops the ones after
     * it from being added.
     */
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.plugin.deviceinfo.DeviceInfoPlugin());
        flutterEngine.getPlugins().add(new app.plugin.statistics.StatisticsPlugin());
        flutterEngine.getPlugins().add(new app.sky.media.SkyMediaPlugin());
    }
}
