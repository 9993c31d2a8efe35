/*
 * Gathers app log files into one archive for upload, and also reads log times from file names and
 * saves bitmaps to disk. collectLogBySize first asks fillAppLogs for a time-sorted selection
 * capped at 30 MiB and checks free external storage. It then unpacks archives into tempDir, merges
 * those entries with the plain logs while settling name clashes, compresses the result into
 * logPath and deletes tempDir. Files count as duplicates by name alone, so same-named files from
 * different folders clash. The object keeps no mutable state; its compiled patterns and constants
 * are only read.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.core.util.Pair
import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.util.Arrays
import java.util.regex.Pattern
import tv.athena.feedback.hide.logupload.logcompress.LogZipCompress
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.FP
import tv.athena.util.TimeUtils
import tv.athena.util.file.YYFileUtils
import tv.athena.util.valid.BlankUtil

object LogUploadUtil {
    const val TAG = "feedback_LogUploadUtil"
    /**
     * Hour-level stamp of four year digits, then month, day and hour, joined by underscores;
     * parseLogCreateTime tries it only after the minute-level pattern fails.
     */
    private const val PATTERN_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
    private const val PATTERN_WITH_MINUTE_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
    private val PATTERN = Pattern.compile(PATTERN_STR)
    private val PATTERN_WITH_MINUTE = Pattern.compile(PATTERN_WITH_MINUTE_STR)
    private const val LOG_DATE_FORMAT_STR = "yyyy_MM_dd_HH"
    const val JPG_SUFFIX = ".jpg"
    const val PNG_SUFFIX = ".png"
    const val WEBP_SUFFIX = ".webp"
    /**
     * Names starting with "Android_" and holding a six-field dash-separated stamp are treated as
     * archives already uploaded, and collectLogBySize deletes them instead of unpacking.
     */
    private val REGEX_FOR_UPLOAD_ZIP_NAME = "Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*".toRegex()
    private const val LOG_DATE_WITH_MINUTE_FORMAT_STR = "yyyy_MM_dd_HH_mm"

    /**
     * Returns the archive path reported by compressFiles, or null when there are no logs, free
     * space is too low or compression fails; the early null returns leave tempDir in place, and
     * with nothing to compress it deletes tempDir and returns null.
     */
    fun collectLogBySize(tempDir: String, logList: Array<File>?, logPath: String): String? {
        KLog.i(TAG, "collectLogBySize")

        //即将被压缩的文件
        val appLogFiles = java.util.ArrayList<File>()

        if (!fillAppLogs(appLogFiles, logList)) {
            KLog.e(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)")
            return null
        }

        // The limit is 1024*1024*30 = 31,457,280 bytes; getSdFreeSize yields 0 when StatFs throws,
        // so a failed query also aborts here.
        val sd = getSdFreeSize()
        if (sd <= 1024 * 1024 * 30) {
            KLog.e(TAG, "collectLogBySize getSDFreeSize = $sd <= ${1024 * 1024 * 30}")
            return null
        }

        val waitForCompressFiles = java.util.ArrayList<File>() // 即将被压缩的文件

        //解压后合并文件

        if (appLogFiles.isNotEmpty()) {
            for (f in appLogFiles) {
                val name = f.name
                if (checkCompressed(name)) {
                    try {
                        //删除大小<200字节的压缩文件
                        if (f.length() < 200) {
                            f.delete()
                            continue
                        }

                        //被上传过的文件直接删除
                        val filename = f.name
                        if (filename.matches(REGEX_FOR_UPLOAD_ZIP_NAME)) {
                            YYFileUtils.removeFile(f.absolutePath)
                            KLog.e(TAG, "collectLogBySize delete uploaded file ${f.absolutePath}")
                            continue
                        }

                        //解压
                        LogZipCompress.getInstance().decompress(f, tempDir)
                    } catch (e: Exception) {
                        KLog.e(TAG, "collectLogBySize ", e)
                    }
                } else {
                    // For plain logs the first file with a given name wins, and later files with
                    // the same name are dropped.
                    if (!isDuplicationFile(waitForCompressFiles, f)) {
                        waitForCompressFiles.add(f)
                    }
                }
            }
        }

        // listFiles returns null when tempDir does not exist, for example when nothing was
        // unpacked, and then no extra files are merged.
        val unzipLogDir = File(tempDir)
        val unzipLogFiles = unzipLogDir.listFiles()
        if (unzipLogFiles != null) {
            for (f in unzipLogFiles) {
                if (!isDuplicationFile(waitForCompressFiles, f)) {
                    waitForCompressFiles.add(f)
                } else {
                    // An unpacked file whose name clashes gets "from_zip" appended to its full
                    // path, so app.log becomes app.logfrom_zip; if renameTo fails, the file is
                    // left out of the archive.
                    val renameFile = File(f.canonicalPath + "from_zip")
                    if (renameFile.exists() || isDuplicationFile(waitForCompressFiles, renameFile)) {
                        KLog.e(TAG,
                            "collectLogBySize renameFail ${renameFile.canonicalPath} exists")
                        continue
                    }
                    if (f.renameTo(renameFile)) {
                        waitForCompressFiles.add(renameFile)
                    }
                }
            }
        }

        //开始压缩
        var rzip: String? = null
        if (waitForCompressFiles.size > 0) {
            insurePathExist(logPath)
            // The pair holds an error code first and the archive path second; only code 0 with a
            // non-blank path counts as success.
            val array = LogZipCompress.getInstance().compressFiles(waitForCompressFiles, 0, logPath)
            if (array.first == null || array.first != 0 || BlankUtil.isBlank(array.second)) {
                KLog.e(TAG, "collectLogBySize compressFiles errorId = ${array.first}")
                return null
            } else {
                rzip = array.second
                KLog.i(TAG, "collectLogBySize compressFiles success = ${array.second}")
            }
        }
        // This runs after compression because the archive is built from the unpacked files inside
        // tempDir.
        deleteDir(unzipLogDir)

        return rzip
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false and
     * leaving later children and the directory itself; a plain file is simply deleted.
     */
    fun deleteDir(dir: File): Boolean {
        if (dir.isDirectory) {
            val children = dir.list() ?: return false
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }

        return dir.delete()
    }

    /**
     * Checks only the suffix, case-sensitively, so ".ZIP" is treated as a plain log.
     */
    private fun checkCompressed(fileName: String): Boolean {
        return fileName.endsWith(".zip") || fileName.endsWith(".7z")
    }

    /**
     * 获取应用内部日志文件，按时间排序
     *
     * @param srcLogFiles 接收日志参数
     * @return true 获取成功  false获取失败
     */
    private fun fillAppLogs(srcLogFiles: MutableList<File>, logFiles: Array<File>?): Boolean {
        // A null or empty array is the only failure; the result is true even if every file is
        // skipped.
        if (logFiles == null || logFiles.isEmpty()) {
            KLog.e(TAG, "logArray == null || logArray.size == 0")
            return false
        }
        //根据时间排序
        Arrays.sort(logFiles, TimeComparator())

        //剩余可收集的字节数,上限为30M
        var sumSrc = 31457280f

        // Arrays.sort above reorders the caller's array in place. Files are taken in that order
        // against a budget of 31,457,280 bytes; a file that does not fit is skipped, but a later,
        // smaller one can still be added.
        for (f in logFiles) {
            if (!f.exists() || f.isDirectory) {
                continue
            }

            val fName = f.name

            // Archives and plain files follow the same budget rule; only a skipped plain file is
            // logged.
            if (checkCompressed(fName)) {
                //对于已经压缩的文件，放得下就加入数组中
                if (sumSrc - f.length() >= 0) {
                    sumSrc -= f.length().toFloat()
                    srcLogFiles.add(f)
                }
            } else {
                val fileBytes: Long = f.length()
                if (sumSrc - fileBytes >= 0) {
                    sumSrc -= fileBytes.toFloat()
                    srcLogFiles.add(f)
                } else {
                    KLog.e(TAG, "fillAppLogs discard file : ${f.name}")
                }
            }
        }
        return true
    }

    private fun insurePathExist(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * 获取外部存储剩余空间
     *
     * @return 单位为byte
     */
    private fun getSdFreeSize(): Long {
        // Free space is availableBlocks times blockSize of the external storage root, and any
        // Throwable leaves it at 0.
        val sdcardDir = Environment.getExternalStorageDirectory()
        var sdFreeSize: Long = 0
        try {
            val sf = StatFs(sdcardDir.path)
            val blockSize = sf.blockSize.toLong()
            @Suppress("DEPRECATION")
            val freeBlocks = sf.availableBlocks.toLong()
            sdFreeSize = freeBlocks * blockSize /* 空闲的存储容量*/
        } catch (e: Throwable) {
            KLog.e(TAG, "sdFreeSize error ", e)
        }

        return sdFreeSize
    }


    /**
     * Compares names only, by a linear scan, so the cost grows with the list.
     */
    private fun isDuplicationFile(fileList: ArrayList<File>, file: File): Boolean {
        val name = file.name

        for (f in fileList) {
            if (f.name == name) {
                KLog.i(TAG,
                    "isDuplicationFile ${file.canonicalPath}  ${f.canonicalPath}")
                return true
            }
        }

        return false
    }

    /**
     * 从日志文件名中解析出日志的创建时间，如果文件名称中没有，则返回文件最后一次更新的时间
     */
    fun parseLogCreateTime(logFile: File): Long {
        // Falls back to lastModified, which is 0 for a missing file; a name without a dot keeps
        // this value even if it holds a stamp.
        var createTime: Long = logFile.lastModified()
        //创建时间就认为是日志名称中的时间,如果名称中没有就按照最后更新的时间来显示
        if (logFile.name.contains(".")) {
            val fileName = logFile.name.substring(0, logFile.name.lastIndexOf("."))
            // The minute pattern goes first because the hour pattern would also match the start of
            // a minute stamp and lose the minutes; a parse failure keeps lastModified.
            var matcher = PATTERN_WITH_MINUTE.matcher(fileName)
            var dateStr:String? = null
            if (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                dateStr = fileName.substring(start, end)
                try {
                    val dateFragment = TimeUtils.getSimpleDateFormat(LOG_DATE_WITH_MINUTE_FORMAT_STR).parse(dateStr)
                    createTime = dateFragment.time
                } catch (ignored: ParseException) {
                }

            } else {
                // Used only when no minute-level stamp is found in the name.
                matcher = PATTERN.matcher(fileName)
                if (matcher.find()) {
                    val start = matcher.start()
                    val end = matcher.end()
                    dateStr = fileName.substring(start, end)
                    try {
                        val dateFragment = TimeUtils.getSimpleDateFormat(LOG_DATE_FORMAT_STR).parse(dateStr)
                        createTime = dateFragment.time
                    } catch (ignored: ParseException) {
                    }

                }
            }
        }
        return createTime
    }

    /**
     * Writes the bitmap at quality 80 to parentPath/realName, replacing any existing file, and
     * returns its absolute path, or "" on bad input or failure; a null format becomes JPEG.
     */
    @WorkerThread
    fun saveImg(bitmap: Bitmap?, name: String, parentPath: String, format: Bitmap.CompressFormat?): String {
        var format = format
        var realName = name
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG
        }
        if (!TextUtils.isEmpty(name)) {
            // The suffix is taken from the first dot, so "a.b.png" has suffix ".b.png" and becomes
            // "a.b.png.png"; an empty name gets no suffix.
            val nameSuffix = if (realName.indexOf(".") != -1) realName.substring(realName.indexOf(".")) else ""
            when (format) {
                Bitmap.CompressFormat.PNG -> if (PNG_SUFFIX != nameSuffix) {
                    realName += PNG_SUFFIX
                }
                Bitmap.CompressFormat.JPEG -> if (JPG_SUFFIX != nameSuffix) {
                    realName += JPG_SUFFIX
                }
                Bitmap.CompressFormat.WEBP -> if (WEBP_SUFFIX != nameSuffix) {
                    realName += WEBP_SUFFIX
                }
                else -> {
                }
            }
        }


        // These checks run after the name is built, so bad input returns "" without touching the
        // disk.
        if (bitmap == null || bitmap.isRecycled || FP.empty(parentPath)) {
            KLog.e(TAG,
                "[saveImg] wrong params, parentPath: $parentPath")
            return ""
        }
        var file: File
        var e: Exception? = null
        var path = ""
        try {
            file = File(parentPath)
            if (!file.exists()) {
                // mkdir creates only the last folder; if a parent is missing, opening the stream
                // throws, and that is caught, leaving path "".
                file.mkdir()
            }
            file = File(file, realName)
            if (file.exists()) {
                file.delete()
            }
            val fileOutputStream = FileOutputStream(file)
            bitmap.compress(format!!, 80, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            // path is set only after the stream closes, so any earlier exception leaves it "".
            path = file.absolutePath
        } catch (e1: Exception) {
            e = e1
        }

        // On success the saved path is only debug-logged; a logging exception is reported like a
        // write error but does not clear path.
        if (e == null) {
            try {
                KLog.d(TAG,
                    "[saveImg] path: %s", path)
            } catch (ex: Exception) {
                e = ex
            }
        }
        if (e != null) {
            KLog.e(TAG, "save error", e)
        }

        return path
    }

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    const val IMG_SIZE_ZOOM_LIMIT = 3 * 1024 * 1024         // 3M

}
