/*
 * Serves the Flutter media API for native timelines. create registers each timeline in the shared
 * address-keyed map, later calls resolve it through findTimeline, and dispose removes it. Snapshot
 * and export results are posted to the main looper before they go back to Dart. ExportCallback
 * tags each export message with a callback id so Dart can match it to its export.
 */
package app.sky.media

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.fltBoolFalse
import com.yy.skymedia.fltBoolTrue
import com.yy.skymedia.toSkyEncodingParams
import io.flutter.plugin.common.BinaryMessenger
import java.io.ByteArrayOutputStream
import java.security.InvalidParameterException

class TimelineHandler(val binaryMessenger: BinaryMessenger) : Messages.MediaApi {

    /**
     * Every reply and Flutter callback below goes through this handler, because Flutter channel
     * messages must be sent on the platform thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TAG = "PigeonSkyMediaApiImpl"
    }

    /**
     * The native address, widened to Long, is both the map key and the handle returned to Dart.
     * Every later call must pass back this same value.
     */
    override fun create(param: Messages.StringValueMessage?): Messages.NativeAddress? {
        if (param == null) {
            throw InvalidParameterException("createTimeline() is called with null param")
        }

        val timeline = SkyTimeline(param.value)
        timelines[timeline.nativeAddress.toLong()] = timeline

        return Messages.NativeAddress().apply {
            this.nativeAddress = timeline.nativeAddress.toLong()
        }
    }

    /**
     * The timeline is removed before it is destroyed, so later lookups with this handle find
     * nothing instead of a destroyed timeline.
     */
    override fun dispose(timeline: Messages.NativeAddress?) {
        timelines.remove(timeline?.nativeAddress)?.destory()
    }

    /**
     * Snaps the frame at param.time and reports only whether a frame came back. If no timeline
     * matches, nothing is snapped and the callback is never invoked.
     */
    override fun seek(
        param: Messages.SeekMessage?,
        callback: Messages.Result<Messages.BooleanValueMessage>?
    ) {
        if (param == null) {
            throw InvalidParameterException("snapVideoAtTime is called with null param")
        }

        val skyTimeline = findTimeline(param.target)
        skyTimeline?.snapVideoAtTimeAsync(param.time!!) { result ->
            if (result != null) {
                mainHandler.post {
                    callback?.success(fltBoolTrue)
                }
                // Only the flag is sent, so the frame is released right away.
                result.release()
            } else {
                mainHandler.post {
                    callback?.success(fltBoolFalse)
                }
            }
        }
    }

    /**
     * Starts an asynchronous export to filePath. A missing target, path or encoding parameters
     * throws before the export begins, and callbackId must be non-null. Progress and the result
     * reach Dart through ExportCallback, not through a return value.
     */
    override fun open(param: Messages.OpenMessage?) {
        if (param == null) {
            throw InvalidParameterException("exportVideoAsync is called with null param")
        }

        val timeline = findTimeline(param.target)
                ?: throw Exception("timeline is null")
        val filePath = param.filePath ?: throw Exception("filepath is null")
        val settings = param.params?.toSkyEncodingParams() ?: throw Exception("params is null")
        timeline.exportVideoAsync(filePath, settings,
            ExportCallback(param.callbackId!!)
        )
    }

    /**
     * Replies with the current frame as quality-100 JPEG bytes, or with null when no frame is
     * produced.
     */
    override fun readBytes(
        param: Messages.NativeAddress?,
        callback: Messages.Result<Messages.BytesValueMessage>?
    ) {
        if (param == null) {
            throw InvalidParameterException("snapCurrentVideo is called with null param")
        }

        val timeline = findTimeline(param)
        timeline?.snapCurrentVideoAsync { frame ->
            if (frame != null) {
                // The RGBA8 buffer is copied directly into an ARGB_8888 bitmap at 4 bytes per
                // pixel. For example, a 1280x720 frame needs 3,686,400 bytes.
                val sfb = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
                sfb.copyPixelsFromBuffer(frame.getRGBA8Data())
                val bos = ByteArrayOutputStream()
                sfb.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                frame.release()

                mainHandler.post {
                    callback?.success(Messages.BytesValueMessage().apply {
                        this.value = bos.toByteArray()
                    })
                }
            } else {
                mainHandler.post {
                    callback?.success(null)
                }
            }
        }
    }

    /**
     * Forwards the encoder's callbacks for a single export to Dart and ignores every reply except
     * the reply to the cancel query.
     */
    inner class ExportCallback(private val callbackId: Long) : SkyEncodingCallback {
        private val flutterApi = Messages.SkyEncodingCallbackFlutterApi(binaryMessenger)
        var cancelled = false

        override fun onProgress(currentTime: Double, totalTime: Double) {
            mainHandler.post {
                flutterApi.onProgress(Messages.ProgressMessage().apply {
                    this.callbackId = this@ExportCallback.callbackId
                    this.currentTime = currentTime
                    this.totalTime = totalTime
                },
                        Messages.SkyEncodingCallbackFlutterApi.Reply {})
            }
        }

        override fun onError(error: Int) {
            mainHandler.post {
                flutterApi.onError(Messages.CallbackError().apply {
                    callbackId = this@ExportCallback.callbackId
                    this.error = error.toLong()
                },
                        Messages.SkyEncodingCallbackFlutterApi.Reply {})
            }
        }

        /**
         * Returns the flag at once without waiting for the reply. The reply only updates
         * cancelled, so a cancel request takes effect on a later poll. A null reply value makes
         * the !! throw.
         */
        override fun shouldBeCancelled(): Boolean {
            mainHandler.post {
                flutterApi.shouldBeCancelled(
                        Messages.IdValueMessage().apply {
                            this.value = callbackId
                        },
                        Messages.SkyEncodingCallbackFlutterApi.Reply {
                            cancelled = it.value!!
                        }
                )
            }
            return cancelled
        }

        override fun onFinish() {
            mainHandler.post {
                flutterApi.onFinish(
                        Messages.IdValueMessage().apply {
                    this.value = callbackId
                },
                        Messages.SkyEncodingCallbackFlutterApi.Reply {})
            }
        }
    }
}
