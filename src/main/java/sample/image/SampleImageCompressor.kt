/*
 * Produces a downscaled JPEG copy of a photo to use as a sample. compressImage decodes the source,
 * redraws it so its longer side is at most MAX_DIMENSION, and writes it at quality 100 into a new
 * file from createSampleFile. It then copies the source's Exif tags and rewrites the dimension
 * tags to the new size. Any failure to decode, create or write the file returns null.
 */
package sample.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import androidx.exifinterface.media.ExifInterface
import app.device.FileCopyHelper
import com.pririvia.camera.base.util.AppCacheFileUtils
import java.io.File
import java.io.FileOutputStream

/**
 * Description: 样片压缩
 */
object SampleImageCompressor {

    const val SAMPLE_DIR_NAME = "sample"

    const val MAX_DIMENSION = 1200f

    /**
     * 根据原始文件压缩样片，返回压缩后的文件.
     */
    fun compressImage(sourceFile: File): File? {
        if (!sourceFile.exists()) return null
        // 缩放到MAX_DIMENSION
        val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, null) ?: return null
        val maxSide = (if (bitmap.width > bitmap.height) bitmap.width else bitmap.height).toFloat()
        // scale is a divisor: a 4000x3000 photo gives 4000/1200 ≈ 3.33 and a 1200x900 output,
        // while an image at or under 1200 keeps a scale of 1.
        val scale = if (maxSide > MAX_DIMENSION) maxSide / MAX_DIMENSION else 1f
        val outBitmap = Bitmap.createBitmap((bitmap.width / scale).toInt(),
            (bitmap.height / scale).toInt(), Bitmap.Config.ARGB_4444)
        val canvas = Canvas(outBitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val mat = 1/scale
        // Scaling the canvas by 1/scale lets the full-size bitmap, drawn at the origin, fill the
        // smaller output exactly.
        canvas.scale(mat, mat)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // 保存
        val sampleFile = createSampleFile() ?: return null
        try {
            FileOutputStream(sampleFile).use {
                outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // 复制源文件的Exif数据到样片
        FileCopyHelper.copyExifTags(sampleFile.absolutePath, sourceFile.absolutePath, false)
        // 重新设置分辨率
        val attribute = ExifInterface(sampleFile)
        // Runs after the Exif copy, because the copied tags would otherwise still carry the
        // source's pixel size.
        attribute.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, outBitmap.width.toString())
        attribute.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, outBitmap.width.toString())
        attribute.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, outBitmap.height.toString())
        attribute.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, outBitmap.height.toString())
        attribute.saveAttributes()
        return sampleFile
    }

    private fun createSampleFile(): File? {
        val rootFile = AppCacheFileUtils.getCacheDirByKey("temp") ?: return null
        val sampleDir = File(rootFile, SAMPLE_DIR_NAME)
        var sampleDirCreated = true
        if (sampleDir.exists()) {
            clearOldSamples(sampleDir)
        } else {
            sampleDirCreated = sampleDir.mkdirs()
        }
        if (!sampleDirCreated) return null
        val outFile = File(sampleDir, "sample_${System.currentTimeMillis()}.jpg")
        // The millisecond timestamp keeps names distinct; a leftover file with the same name is
        // removed first, and failing to remove or create it returns null.
        if (outFile.exists() && !outFile.delete()) return null
        if (!outFile.createNewFile() ) return null
        return outFile
    }

    private fun clearOldSamples(sampleDir: File) {
        if (!sampleDir.exists() || sampleDir.isFile) return
        val files: Array<File> = sampleDir.listFiles()
        for (f in files) {
            // Generated names start with "sample_", so every earlier output matches and is deleted
            // before a new sample is written.
            val isSample = f.name.startsWith(SAMPLE_DIR_NAME)
            if (isSample && f.exists()) {
                f.delete()
            }
        }
    }

}
