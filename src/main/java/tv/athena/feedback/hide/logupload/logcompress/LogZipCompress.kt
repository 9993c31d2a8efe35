/*
 * Builds the single zip used for a log upload and unpacks zipped logs into a folder, both through
 * java.util.zip streams that use closes. The shared instance from getInstance keeps no state, so
 * calls don't depend on each other. compressFiles gives its outcome as one of the companion error
 * codes together with the zip path.
 */
package tv.athena.feedback.hide.logupload.logcompress

import androidx.core.util.Pair
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import tv.athena.klog.api.KLog

/**
 * Zips log files for upload and unpacks zipped logs found among them.
 */
class LogZipCompress private constructor() {

    companion object {
        private const val TAG = "LogZipCompress"
        const val ERROR_NONE = 0
        const val ERROR_NO_FILE = 1
        const val ERROR_IO = 2

        /**
         * The constructor is private, so this is the only instance.
         */
        private val instance = LogZipCompress()

        @JvmStatic
        fun getInstance(): LogZipCompress = instance
    }

    /**
     * Unpacks [zip] into [destDir], flat (entry paths are dropped, so no entry can leave the
     * directory).
     */
    fun decompress(zip: File, destDir: String) {
        val dir = File(destDir)
        if (!dir.exists()) dir.mkdirs()
        // decompress has no catch, so an I/O error while reading the zip or writing a file reaches
        // the caller.
        ZipInputStream(FileInputStream(zip)).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    // Only the last segment of the entry name is kept, so "a/b.log" and "c/b.log"
                    // both become destDir/b.log, and the later entry overwrites the earlier one.
                    val out = File(dir, File(entry.name).name)
                    FileOutputStream(out).use { zis.copyTo(it) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }

    /**
     * Puts [files] into one zip under [outDir], named Android_<time>.zip; [sizeLimit] bytes of
     * input at most (0: no limit). Gives (error id, zip path): error id 0 with the path on success.
     */
    fun compressFiles(files: List<File>, sizeLimit: Long, outDir: String): Pair<Int, String> {
        // Missing paths and directories are dropped here; when none are left, the method returns
        // ERROR_NO_FILE and creates no zip.
        val inputs = files.filter { it.isFile }
        if (inputs.isEmpty()) return Pair(ERROR_NO_FILE, "")
        // The name has a resolution of one second, so two calls in the same second into one outDir
        // write to the same file.
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        val zipFile = File(outDir, "Android_$time.zip")
        return try {
            var total = 0L
            ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
                for (f in inputs) {
                    // A file that would take the total past the limit is skipped, but later
                    // smaller files may still fit: with a limit of 100 and sizes 60, 50 and 30,
                    // the zip holds the first and third files (90 bytes).
                    if (sizeLimit > 0 && total + f.length() > sizeLimit) continue
                    total += f.length()
                    // Two inputs with the same file name make putNextEntry throw a ZipException
                    // for the duplicate entry, and that ends in ERROR_IO.
                    zos.putNextEntry(ZipEntry(f.name))
                    FileInputStream(f).use { it.copyTo(zos) }
                    zos.closeEntry()
                }
            }
            Pair(ERROR_NONE, zipFile.absolutePath)
        } catch (e: Exception) {
            KLog.e(TAG, "compressFiles", e)
            // The partly written zip is removed so that no broken archive is left in outDir.
            zipFile.delete()
            Pair(ERROR_IO, "")
        }
    }
}
