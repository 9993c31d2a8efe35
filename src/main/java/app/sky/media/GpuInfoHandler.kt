/*
 * Answers the GPU-info request with the native maximum texture size, wrapped into a message from a
 * map under the key value.
 */
package app.sky.media

import com.yy.skymedia.SkyApi
import io.flutter.plugin.common.BinaryMessenger

class GpuInfoHandler(val binaryMessenger: BinaryMessenger) : Messages.ValueSupplier {
    override fun getValue(): Messages.IdValueMessage {
        val args = mapOf("value" to SkyApi.getMaxGPUTextureSize())
        return Messages.IdValueMessage.fromMap(args)
    }
}
