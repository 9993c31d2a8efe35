// Stand-in for the Flutter engine's PlatformViewRegistry: view type -> factory.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
