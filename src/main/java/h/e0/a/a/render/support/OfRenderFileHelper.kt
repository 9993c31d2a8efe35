/*
 * Copies files out of the APK assets into app-private storage and deletes files in the background.
 * copyAssetDir mirrors one asset folder under filesDir and skips names that already exist.
 * copyAssetToCache writes one asset to a timestamp-named file under cacheDir/of_render and returns
 * its path. Both copy through the shared copyStream loop. getOrCreateDir resolves or creates a
 * folder under filesDir, and deleteFilesAsync hands a path list to a fixed pool of worker threads.
 */
package h.e0.a.a.render.support

import android.content.Context
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object OfRenderFileHelper {
    /** 删除文件线程池大小 */
    const val DELETE_THREAD_COUNT = 2

    /**
     * All deleteFilesAsync calls share these two threads, so two batches may be deleted in
     * parallel in either order.
     */
    private val deleteExecutor: ExecutorService = Executors.newFixedThreadPool(DELETE_THREAD_COUNT)

    class DeleteFilesTask constructor(private val fileList: ArrayList<String>) : Runnable {
        override fun run() {
            // Paths that no longer exist are skipped, and the result of delete is ignored, so a
            // file that cannot be removed is passed over silently.
            for (fileName in fileList) {
                val file = File(fileName)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    fun deleteFilesAsync(fileList: ArrayList<String>) {
        // The list is copied first, so the caller may change or reuse its own list once this
        // returns.
        deleteExecutor.execute(DeleteFilesTask(ArrayList<String>(fileList)))
    }

    /**
     * 得到指定目录
     * 如果不存在，则创建
     */
    fun getOrCreateDir(context: Context?, dirName: String? = null): File? {
        // A null or empty dirName returns filesDir itself without creating anything; a null
        // context yields null in both branches.
        val result: File? = when {
            dirName.isNullOrEmpty() -> {
                context?.filesDir
            }
            else -> {
                val parentDir: File? = context?.filesDir
                if (parentDir == null) {
                    null
                } else {
                    val dir = File(parentDir, dirName)
                    // An existing directory is reused. If a plain file already has that name,
                    // mkdirs fails and the result is null.
                    if ((dir.exists() && dir.isDirectory) || dir.mkdirs()) {
                        dir
                    } else {
                        null
                    }
                }
            }
        }
        return result
    }


    /**
     * 从 asset 中复制整个文件夹内容
     * 将 asset 目录下的文件复制到指定的文件夹下
     *
     * @param srcDirName 待复制资源目录名
     * @param dstDirName 复制到 filesDir 下的目标目录名
     */
    fun copyAssetDir(context: Context?, srcDirName: String, dstDirName: String): Boolean {
        if (context == null) {
            return false
        }

        val filesPath = context.filesDir
        if (!filesPath.exists()) {
            filesPath.mkdirs()
        }

        // The target folder is filesDir plus dstDirName, built by string concatenation with the
        // platform separator.
        val dirFile = File("${filesPath.absolutePath}${File.separator}$dstDirName")
        if ((dirFile.exists() && dirFile.isDirectory) || dirFile.mkdirs()) {
            // assets.list returns the entry names directly inside srcDirName. A null or empty list
            // copies nothing and the method still returns true.
            val currAssetList = context.assets.list(srcDirName)
            currAssetList?.forEach { currName ->

                val dstCurrFile = File(dirFile, currName)
                // An asset name that already exists in the target is skipped, and the remaining
                // assets are still checked and copied.
                if (dstCurrFile.exists()) {
                    return@forEach
                }

                // The copy goes to a temporary file that is renamed only after it completes, so a
                // failed copy leaves no target file behind.
                val tmpFile = File(dirFile, "$currName.tmp")
                // Only the stream copy is inside the try; an exception from createNewFile,
                // assets.open or FileOutputStream reaches the caller.
                tmpFile.createNewFile()

                val sourcePath = "${srcDirName}${File.separator}$currName"
                context.assets.open(sourcePath).use { assetFileIn ->
                    val dstQueneFileOut = FileOutputStream(tmpFile)
                    dstQueneFileOut.use { dstQueneFileOutput ->
                        try {
                            copyStream(assetFileIn, dstQueneFileOutput)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // This returns from copyAssetDir itself; use still closes both streams
                            // first, and assets not yet visited are not copied.
                            return false
                        }
                    }
                }
                // A rename that fails stops the loop with false, even if earlier assets were
                // already copied.
                if (!tmpFile.renameTo(dstCurrFile)) {
                    return false
                }
            }
        } else {
            return false
        }

        return true
    }

    /**
     * 拷贝 asset 中 assets 目录下的指定资源文件到应用缓存目录下
     * @return 返回拷贝后文件的绝对路径，失败时返回空字符串
     */
    fun copyAssetToCache(context: Context?, fileInAsset: String): String {
        if (context == null) {
            return ""
        }

        val cacheDir = context.cacheDir
        val renderTmpDirFile = File(cacheDir, "of_render")
        if (renderTmpDirFile.exists() && !renderTmpDirFile.isDirectory) {
            // A plain file sitting where the of_render folder should be is deleted so the folder
            // can be created.
            renderTmpDirFile.delete()
        }
        if (!renderTmpDirFile.exists() && !renderTmpDirFile.mkdirs()) {
            return ""
        }

        // For example, "filters/a.png" becomes "<current millis>_a.png" in cacheDir/of_render.
        val tempFile = File(renderTmpDirFile, buildUniqueFileName(fileInAsset))
        if (tempFile.exists()) {
            // Two calls for the same asset name within one millisecond produce the same name; the
            // second call finds the file and returns an empty string.
            return ""
        }

        if (!tempFile.createNewFile()) {
            return ""
        }

        val outPath = tempFile.absolutePath
        // The empty file created above is opened again by FileOutputStream and overwritten with
        // the asset bytes.
        val copyRet = copyAssetFile(context, fileInAsset, outPath)
        return if (copyRet) {
            tempFile.absolutePath
        } else {
            ""
        }
    }

    /**
     * 拷贝 assets 中的文件可以输出到内部缓存目录，也可以输出到外部存储空间
     * @param fileInAsset assets 中的文件路径
     * @param dstDir 输出目标路径
     */
    fun copyAssetFile(context: Context?, fileInAsset: String, dstDir: String): Boolean {
        if (context == null) {
            return false
        }

        var ret = false
        // An empty asset path returns false without touching the assets.
        if (fileInAsset.isNotEmpty()) {
            try {
                val input = context.assets.open(fileInAsset)
                val outputStream = FileOutputStream(dstDir)
                // Both streams are closed only after a complete copy.
                copyStreamAndClose(input, outputStream)
                ret = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }


    /**
     * 将输入流的内容全部写入输出流
     */
    private fun copyStream(input: InputStream, outputStream: OutputStream) {
        // Data moves in 1024-byte chunks until read returns -1 at end of stream; a read of 0 bytes
        // just loops again.
        val buffer = ByteArray(1024)
        var read: Int
        do {
            read = input.read(buffer)
            if (-1 == read) {
                break
            }
            outputStream.write(buffer, 0, read)
        } while (true)
    }

    private fun copyStreamAndClose(input: InputStream, outputStream: OutputStream) {
        copyStream(input, outputStream)
        closeQuietly(input)
        closeQuietly(outputStream)
    }

    private fun closeQuietly(closeable: Closeable?) {
        // A null closeable is skipped, but an IOException thrown by close is not caught here.
        closeable?.close()
    }

    private fun buildUniqueFileName(fileInAsset: String): String {
        // Only the part after the last "/" is kept, and the current time in milliseconds is put in
        // front of it.
        val names = fileInAsset.split("/")
        var shortFileName = fileInAsset
        if (names.isNotEmpty()) {
            shortFileName = names.last()
        }
        val suffix = System.currentTimeMillis()
        return "${suffix}_$shortFileName"
    }

}
