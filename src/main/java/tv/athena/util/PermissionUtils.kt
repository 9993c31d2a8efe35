/*
 * Probes microphone and camera access by actually using the hardware rather than querying a
 * permission API. The audio check starts an AudioRecord at 44100 Hz stereo 16-bit PCM, then judges
 * access from its recording state and one read. The camera check picks a camera by facing and
 * makes up to three attempts to open it and write its parameters back. Both checks log failures
 * through ULog and return false.
 */
package tv.athena.util

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import tv.athena.util.log.ULog

/**
 * Detect if the device has android.permission.Camera/android.permission.RECORD_AUDIO auth or not
 */
object PermissionUtils {

    const val TAG = "PermissionUtils"

    @JvmStatic
    fun checkAudioAuth(): Boolean {
        val cfg = AudioFormat.CHANNEL_IN_STEREO
        val format = AudioFormat.ENCODING_PCM_16BIT
        val frequency = 44100

        // The read buffer below reuses this size, although the read itself asks for 1024 bytes.
        val buffsize = AudioRecord.getMinBufferSize(frequency, cfg, format)
        val recording: AudioRecord = try {
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, frequency, cfg, format, buffsize)
            record.startRecording()
            record
        } catch (e: Throwable) {
            // Any throwable while constructing or starting the recorder is treated as no audio
            // access.
            ULog.e(TAG, {}, e)
            return false
        }

        // 既不在录音也不是停止状态，视为没有权限
        if (recording.recordingState != AudioRecord.RECORDSTATE_RECORDING
                && recording.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
            recording.release()
            return false
        } else if (recording.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
            // A stopped state right after startRecording is counted as having permission; the
            // recorder is released on this path.
            recording.release()
            return true
        } else {
            // 录音已启动，再读取一次数据确认能拿到有效数据
            val dataBuffer = ByteArray(buffsize)
            // A started recorder must deliver data to count as access: ERROR_INVALID_OPERATION or
            // a count of zero or less returns false.
            val size = recording.read(dataBuffer, 0, 1024)
            if (size == AudioRecord.ERROR_INVALID_OPERATION || size <= 0) {
                recording.stop()
                recording.release()
                return false
            } else {
                // The recorder is stopped and released after the read, whatever its result.
                recording.stop()
                recording.release()
            }
            return true
        }
    }

    @JvmStatic
    fun checkCameraAuth(isCameraFront: Boolean): Boolean {
        // cameraID stays -1 when no camera has the requested facing or the info lookup throws, and
        // then falls back to camera 0.
        var camera: Camera? = null
        var cameraID = -1
        try {
            val cameraInfo = Camera.CameraInfo()
            val noOfCameras = Camera.getNumberOfCameras()
            for (i in 0 until noOfCameras) {
                Camera.getCameraInfo(i, cameraInfo)
                if (isCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || (!isCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    cameraID = i
                    break
                }
            }
        } catch (e: Exception) {
            ULog.i(TAG, "CameraInfo:" + e)
        }

        if (cameraID == -1) {
            cameraID = 0
        }
        var isOpened = false
        // Three attempts, i = 0, 1 and 2. The finally block releases the camera after every
        // attempt, including the successful one, so the check never leaves the camera open.
        for (i in 0..2) {
            try {
                camera = Camera.open(cameraID)
                if (camera == null) {
                    throw NullPointerException()
                }
                // Reading the parameters and assigning them back exercises the opened camera. If
                // either step throws, isOpened stays false for that attempt and the loop tries
                // again.
                camera.parameters = camera.parameters
                isOpened = true
                ULog.i(TAG, "openCamera OK cameraID:$cameraID try time=$i")
                break
            } catch (e: Exception) {
                ULog.e(TAG, "openCamera cameraID:$cameraID try time=$i ", e)
            } finally {
                if (camera != null) {
                    try {
                        camera.release()
                        camera = null
                    } catch (e: Exception) {
                        ULog.e(TAG, "checkRecordAuth release IOException ", e)
                    }
                }
            }
        }
        return isOpened
    }
}
