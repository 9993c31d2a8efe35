// Stand-in for the Flutter engine's TextureRegistry: hands out SurfaceTextures with ids.
package io.flutter.view;

import android.graphics.SurfaceTexture;

/**
 * Only createSurfaceTexture is declared; Flutter's registry also registers existing
 * SurfaceTextures.
 */
public interface TextureRegistry {

    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
