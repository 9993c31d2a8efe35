// Stand-in for the Flutter engine's PlatformView: an Android view shown inside a Flutter screen.
package io.flutter.plugin.platform;

import android.view.View;

/**
 * Lacks Flutter's default attach and input-connection hooks.
 */
public interface PlatformView {
    View getView();

    void dispose();
}
