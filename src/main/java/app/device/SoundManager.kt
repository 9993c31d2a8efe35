/*
 * Plays short raw sounds through one SoundPool and maps each raw resource id to its SoundPool
 * sample id. load() must come before play(), which only looks the id up and logs when it is
 * missing. unload() frees the sample and forgets the mapping.
 */
package app.device

import android.media.AudioAttributes
import android.media.AudioManager.STREAM_MUSIC
import android.media.SoundPool
import android.util.SparseArray
import androidx.annotation.RawRes
import com.blankj.utilcode.util.LogUtils
import app.camera.util.BuglyHelper
import com.pririvia.camera.base.app.RuntimeContext

object SoundManager {
    /**
     * Up to 10 sounds can play at once, on the music stream.
     */
    private val soundPool = SoundPool.Builder().setMaxStreams(10).setAudioAttributes(
        AudioAttributes.Builder().setLegacyStreamType(STREAM_MUSIC).build()
    ).build()
    private val soundPoolMap = SparseArray<Int>()

    fun play(@RawRes soundRes: Int) {
        // The sound plays at full left and right volume, priority 1, with no loop and at normal
        // rate.
        soundPoolMap.get(soundRes)?.takeIf { it >= 0 }?.let { soundId ->
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        } ?: run {
            LogUtils.d("soundRes:${soundRes} not found")
        }
    }

    fun load(@RawRes soundRes: Int) {
        // A resource that already has a positive sample id is not loaded twice. SoundPool loads
        // asynchronously, so a play() right after load() may be silent.
        if ((soundPoolMap.get(soundRes) ?: -1) > 0) return
        try {
            soundPoolMap.put(soundRes, soundPool.load(RuntimeContext.getAppContext(), soundRes, 1))
        } catch (e: Exception) {
            // On failure nothing is stored, so a later play() only logs that the sound was not
            // found.
            BuglyHelper.reportException(e)
        }
    }

    fun unload(@RawRes soundRes: Int) {
        soundPoolMap.get(soundRes)?.takeIf { it >= 0 }?.let { soundId ->
            soundPool.unload(soundId)
            soundPoolMap.remove(soundRes)
        }
    }
}
