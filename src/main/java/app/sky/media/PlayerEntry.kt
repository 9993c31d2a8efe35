/*
 * Pairs one native player with the Flutter texture it renders into.
 */
package app.sky.media

import com.yy.skymedia.SkyMediaPlayer
import io.flutter.view.TextureRegistry

class PlayerEntry(var mediaPlayer: SkyMediaPlayer, var surfaceTextureEntry: TextureRegistry.SurfaceTextureEntry) {
}
