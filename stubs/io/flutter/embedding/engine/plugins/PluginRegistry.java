// Stand-in for the Flutter engine's PluginRegistry.
package io.flutter.embedding.engine.plugins;

/**
 * Only add, has and removeAll are declared here; Flutter's registry also adds sets and gets or
 * removes single plugins.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    void removeAll();
}
