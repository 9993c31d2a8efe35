/*
 * Copies, restores and writes the EXIF metadata of images given as content uris, files or paths.
 * Uri targets go through openOriginalFd, which opens a descriptor read-only for openExif and
 * read-write for applyExif, and copyExif chains the two. applyExif, copyExifToFile and restoreExif
 * copy the tags in EXIF_TAGS and then set Orientation to "0". copyExifTags copies its own list
 * between two paths. addGpsLocation fills in missing GPS tags without saving them. The copy,
 * restore and write methods catch their failures and log or report them instead of throwing.
 */
package app.device

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import androidx.exifinterface.media.ExifInterface
import app.camera.util.BuglyHelper
import app.camera.util.logError
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.location.api.LocationService
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import tv.athena.core.axis.Axis

object FileCopyHelper {

    /**
     * These are the tags copied by copyExifAttributes and restoreExif. Orientation is left out
     * because both methods set it to "0" themselves.
     */
    private val EXIF_TAGS = arrayOf(
        "ColorSpace",
        "DateTime",
        "DateTimeDigitized",
        "ExposureBiasValue",
        "ExposureMode",
        "ExposureProgram",
        "ExposureTime",
        "FNumber",
        "Flash",
        "FocalLength",
        "GPSAltitude",
        "GPSAltitudeRef",
        "GPSDateStamp",
        "GPSLatitude",
        "GPSLatitudeRef",
        "GPSLongitude",
        "GPSLongitudeRef",
        "GPSProcessingMethod",
        "GPSTimeStamp",
        "ImageLength",
        "ImageWidth",
        "ISOSpeed",
        "LensMake",
        "LensModel",
        "LightSource",
        "Make",
        "MakerNote",
        "MaxApertureValue",
        "MeteringMode",
        "Model",
        "PhotographicSensitivity",
        "SubSecTime",
        "SubSecTimeDigitized",
        "SubSecTimeOriginal",
        "WhiteBalance",
        "Software",
        "ImageDescription"
    )

    /**
     * A null target is routed to the catch and only logged. When the source is null or a value is
     * empty, that tag in the target stays as it was. Orientation is still set to "0", and the
     * result is saved through the target's backing file or descriptor.
     */
    private fun copyExifAttributes(targetExif: ExifInterface?, sourceExif: ExifInterface?) {
        try {
            if (targetExif == null) {
                throw Exception("目标 exif 为空，无需拷贝")
            }
            for (exif in EXIF_TAGS) {
                val exifValue = sourceExif?.getAttribute(exif)
                if (!TextUtils.isEmpty(exifValue)) {
                    targetExif.setAttribute(exif, exifValue)
                }
            }
            targetExif.setAttribute("Orientation", "0")
            targetExif.saveAttributes()
        } catch (e: Exception) {
            logError(e)
        }
    }

    /**
     * 复制 exif 信息
     */
    fun copyExif(context: Context, targetUri: Uri?, sourceUri: Uri?) {
        // The source tags are read before the target is opened. If the source cannot be opened,
        // the target is never touched, and a null result from openExif makes applyExif return
        // without writing.
        if (targetUri == null || sourceUri == null) {
            return
        }
        val exif = try {
            openExif(context, sourceUri)
        } catch (e: Exception) {
            logError(e)
            return
        }
        applyExif(context, targetUri, exif)
    }

    private fun openOriginalFd(context: Context, uri: Uri, mode: String): ParcelFileDescriptor? {
        // The uri is wrapped with setRequireOriginal only on API 29; this asks MediaStore for the
        // unredacted original so that location tags are kept. Other levels use the uri unchanged.
        val originalUri =
            if (Build.VERSION.SDK_INT == 29) MediaStore.setRequireOriginal(uri) else uri
        return context.contentResolver.openFileDescriptor(originalUri, mode)
    }

    fun openExif(context: Context, uri: Uri?): ExifInterface? {
        if (uri == null) {
            return null
        }
        // The tags are only read, so the uri is opened read-only and closed once parsed.
        return openOriginalFd(context, uri, "r")?.use { ExifInterface(it.fileDescriptor) }
    }

    fun addGpsLocation(exif: ExifInterface): ExifInterface {
        // Tags are added only when latitude or longitude is missing. With no service or no last
        // location, the exif comes back unchanged. Nothing is saved here, so the caller must call
        // saveAttributes.
        if (exif.getAttribute("GPSLatitude") == null || exif.getAttribute("GPSLongitude") == null) {
            //没有 GPS 信息，添加
            val locService = Axis.getService(LocationService::class.java)
            locService?.getLastLocation()?.apply {
                exif.setAttribute("GPSLatitude", formatGpsCoordinate(latitude))
                exif.setAttribute("GPSLongitude", formatGpsCoordinate(longitude))
                // formatGpsCoordinate drops the sign, so the hemisphere lives in the Ref tags. For
                // example, latitude -33.5 is written as 33/1,30/1,0/1000 with Ref S, and a value
                // of exactly 0 gets S or W.
                if (latitude > 0) {
                    exif.setAttribute("GPSLatitudeRef", "N")
                } else {
                    exif.setAttribute("GPSLatitudeRef", "S")
                }
                if (longitude > 0) {
                    exif.setAttribute("GPSLongitudeRef", "E")
                } else {
                    exif.setAttribute("GPSLongitudeRef", "W")
                }
            }
        }
        return exif
    }

    /**
     * 从源图片（path2）复制指定的 EXIF 参数到目标图片（path1）。
     *
     * @param copyGps 是否复制 Gps 信息
     */
    fun copyExifTags(
        path1: String,
        path2: String,
        copyGps: Boolean = true
    ) {
        try {
            // oldExif wraps the target path1 and newExif wraps the source path2. Every listed tag
            // is set even when the source lacks it, and a null value makes ExifInterface remove
            // that tag from the target.
            val oldExif = ExifInterface(path1)
            val newExif = ExifInterface(path2)
            val attributes = mutableListOf(
                "DateTime",
                "ISOSpeedRatings",
                "ExposureTime",
                "Flash",
                "FocalLength",
                "Make",
                "Model",
                "ApertureValue",
                "WhiteBalance",
                "ExposureBiasValue",
                "FNumber",
                "LightSource",
                "BrightnessValue",
                "ImageDescription",
                "Orientation",
                "Software"
            )
            // When copyGps is false, the target keeps its own GPS tags.
            if (copyGps) {
                attributes.add("GPSLatitude")
                attributes.add("GPSLongitude")
                attributes.add("GPSLatitudeRef")
                attributes.add("GPSLongitudeRef")
            }
            for (attr in attributes) {
                val value = newExif.getAttribute(attr)
                oldExif.setAttribute(attr, value)
            }
            oldExif.saveAttributes()
        } catch (e: Exception) {
            LogUtils.d("EXIF Replace Error: $e")
            BuglyHelper.reportException(e)
        }
    }

    /**
     * 复制 exif 信息
     */
    fun applyExif(context: Context, uri: Uri?, exif: ExifInterface?) {
        if (uri == null) {
            return
        }
        if (exif == null) {
            return
        }
        try {
            // Opening the uri may throw; the catch here handles that too.
            val pfd = openOriginalFd(context, uri, "rw")
            // The descriptor is opened read-write because saveAttributes in copyExifAttributes
            // writes through it. A null descriptor reaches copyExifAttributes as a null target and
            // is only logged, and use closes the descriptor after the save.
            pfd.use {
                copyExifAttributes(it?.let { p -> ExifInterface(p.fileDescriptor) }, exif)
            }
        } catch (e: Exception) {
            logError(e)
        }
    }

    /**
     * 复制 exif 信息
     */
    fun copyExifToFile(file: File, exif: ExifInterface?) {
        if (exif == null) {
            return
        }
        try {
            // The copied tags are saved into the file itself.
            val newExif = ExifInterface(file)
            copyExifAttributes(newExif, exif)
        } catch (e: Exception) {
            logError(e)
        }
    }


    /**
     * 恢复 exif 信息
     */
    fun restoreExif(path: String, originalExif: ExifInterface) {
        try {
            // Performs the same copy as copyExifAttributes, but on a path and with a non-null
            // source, and errors are printed instead of logged.
            val exif1 = ExifInterface(path)
            for (attr in EXIF_TAGS) {
                val attrValue: String? = originalExif.getAttribute(attr)
                if (!TextUtils.isEmpty(attrValue)) {
                    exif1.setAttribute(attr, attrValue)
                }
            }
            exif1.setAttribute("Orientation", "0")
            exif1.saveAttributes()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 写入拍摄信息，只写入必须的参数。
     */
    fun writeCameraInfo(exif: ExifInterface, filmName: String, filmIso: String, width: Int, height: Int) {
        try {
            // An existing DateTime is kept; otherwise the current local time is written in the
            // colon-separated EXIF date pattern.
            if (exif.getAttribute("DateTime") == null) {
                val sdf = SimpleDateFormat()
                sdf.applyPattern("yyyy:MM:dd HH:mm:ss")
                exif.setAttribute("DateTime", sdf.format(Date()))
            }
            // Width and height go into both the pixel-dimension tags and the image-size tags, so a
            // reader of either pair sees the same size.
            exif.setAttribute("PixelXDimension", width.toString())
            exif.setAttribute("ImageWidth", width.toString())

            exif.setAttribute("PixelYDimension", height.toString())
            exif.setAttribute("ImageLength", height.toString())
            // Under the EXIF standard, Orientation 1 marks the stored pixels as upright.
            exif.setAttribute("Orientation", "1")
            exif.setAttribute("PhotographicSensitivity", filmIso)
            //设置软件名称
            exif.setAttribute("Software", "Pictor")
            //设置图片描述
            exif.setAttribute("ImageDescription", "Shot with Pictor ${filmName}.")
            // None of the values above reach the file until this call.
            exif.saveAttributes()
        } catch (e: Exception) {
            LogUtils.d("EXIF Write Error: $e")
            BuglyHelper.reportException(e)
        }
    }

}
