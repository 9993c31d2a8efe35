/*
 * Copies bundled assets out of the APK onto disk and reads asset text. copyAssetDir mirrors an
 * asset directory tree into a given folder, recursing into subdirectories and replacing existing
 * files. copyAssetFiles copies only those entries of one asset directory that are not yet on disk,
 * and it reports success only when every entry ends up present. Both copy through the private
 * copyStream helper, and copyAndClose closes both streams after a copy that returns normally.
 * readAssetText stands apart and decodes one asset as UTF-8.
 */
package app.device

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import app.camera.util.logInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

object AssetCopier {


    /**
     * 关闭输入流
     * @param inputStream 输入流
     */
    private fun closeInputStream(inputStream: InputStream?) {
        if (null != inputStream) {
            inputStream.close()
        }
    }

    /**
     * 关闭输出流
     * @param outputStream 输出流
     */
    private fun closeOutputStream(outputStream: OutputStream?) {
        if (null != outputStream) {
            outputStream.close()
        }
    }

    /**
     * 拷贝输入流到输出流
     * @param inputStream 输入流
     * @param outputStream 输出流
     */
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        // Copies in 1024-byte chunks until read returns -1; writing only len bytes keeps a short
        // final chunk from repeating stale buffer contents. Neither stream is flushed or closed
        // here, so the caller owns both.
        val buffer = ByteArray(1024)

        while (true) {
            val len = inputStream.read(buffer)
            if (-1 == len) {
                break
            }
            outputStream.write(buffer, 0, len)
        }
    }

    /**
     * 拷贝输入流到输出流并且关闭输入流和输出流
     * @param inputStream 输入流
     * @param outputStream 输出流
     */
    private fun copyAndClose(inputStream: InputStream, outputStream: OutputStream) {
        this.copyStream(inputStream, outputStream)
        this.closeInputStream(inputStream)
        this.closeOutputStream(outputStream)
    }

    /**
     * Returns true when the path ends up as a directory. An existing directory is kept as it is,
     * and an existing plain file at that path is deleted and replaced through mkdirs. In the other
     * cases the result is whatever mkdirs returns.
     */
    private fun createFolder(folder: File): Boolean {
        logInfo("Create folder: ${folder.absoluteFile}")
        return if (folder.exists()) {
            if (folder.isDirectory)
                true
            else {
                folder.delete()
                folder.mkdirs()
            }
        } else {
            folder.mkdirs()
        }
    }

    /**
     * 将assets下的文件及文件夹资源(Asset)拷贝到应用沙盒目录
     * @param myContext Context
     * @param srcDirName assets下的目录名称
     * @param folderPath 用户沙盒目录下应用创建的目录
     */
    fun copyAssetDir(myContext: Context?, srcDirName: String, folderPath: String): Array<String>? {
        // Without a context there are no assets to read, so null signals failure in the same way
        // as the abort paths below.
        if (myContext == null) {
            return null
        }
        val sdDirectory = myContext.filesDir
        if (!sdDirectory.exists()) {
            sdDirectory.mkdirs()
        }
        val outPutFolder = File(folderPath)
        if (!this.createFolder(outPutFolder)) {
            return null
        }
        // An empty srcDirName lists the asset root; a null listing aborts with null.
        val inPutfiles = myContext.assets.list(srcDirName) ?: return null
        for (fileName in inPutfiles) {
            // Builds the path relative to the asset root. For example, srcDirName "fonts" and
            // fileName "a.ttf" give "fonts/a.ttf", while at the root the bare name is used.
            val newAssetName = if (srcDirName.isEmpty()) {
                fileName
            } else {
                srcDirName + File.separator + fileName
            }
            // 能打开即为文件，否则视为目录
            var isFile = true
            // Only FileNotFoundException marks an entry as a directory; any other IOException from
            // open propagates out of this method.
            try {
                val assetManager = myContext.assets
                assetManager.open(newAssetName).close()
            } catch (fNFE: FileNotFoundException) {
                isFile = false
            }
            if (isFile) {
                val outFile = File(outPutFolder, fileName)
                // An existing target is replaced. A failed delete or create stops the whole copy
                // with null, and files copied earlier stay in place.
                if (outFile.exists()) {
                    val rv = outFile.delete()
                    if (!rv) {
                        logInfo("File delete failure: ${outFile.absoluteFile}")
                        return null
                    }
                }
                val rv2 = outFile.createNewFile()
                if (rv2) {
                    logInfo("Create new file: ${outFile.absoluteFile}")
                } else {
                    logInfo("File create failure: ${outFile.absoluteFile}")
                    return null
                }
                // use closes both streams even when the catch returns null from inside the
                // lambdas.
                myContext.assets.open(newAssetName).use { `in` ->
                    FileOutputStream(outFile).use { out ->
                        try {
                            this.copyStream(`in`, out)
                        } catch (e: Exception) {
                            logInfo("拷贝失败：$newAssetName --> ${outFile.absoluteFile}")
                            e.printStackTrace()
                            return null
                        }
                    }
                }
            } else {
                // The recursive result is ignored, so a failure inside a subdirectory neither
                // stops this level nor changes its result.
                copyAssetDir(myContext, newAssetName, folderPath + File.separator + fileName)
            }
        }
        // 返回目标目录下的文件列表
        return File(folderPath).list()
    }

    /**
     * 拷贝多个文件到目标目录
     * @param context 上下文对象
     * @param dirInAsset assets 中的源目录
     * @param dstDir 目标保存目录
     */
    fun copyAssetFiles(context: Context?, dirInAsset: String, dstDir: String): Array<String>? {
        if (context == null) {
            return null
        }

        val assetMgr = context.assets
        val names = assetMgr.list(dirInAsset)
        if (names == null || names.isEmpty()) {
            return null
        }

        // msg gets the destination path of each entry that is on disk after its step and stays
        // empty otherwise. For three assets where the second copy throws, msg ends as path0,
        // empty, path2, so succnum is 2 and the method returns null.
        val len = names.size
        val msg = Array(len) { "" }
        val dsts = Array(len) { "" }

        for (i in names.indices) {
            val name = names[i]
            dsts[i] = dstDir + File.separator + name
            // A destination that already exists counts as done and is not overwritten, so repeated
            // calls copy only what is missing.
            if (!TextUtils.isEmpty(dsts[i]) && File(dsts[i]).exists()) {
                msg[i] = dsts[i]
                continue
            }

            val dstFilePath = dstDir + File.separator + name
            val assetFilePath = dirInAsset + File.separator + name
            try {
                val inputStream = assetMgr.open(assetFilePath)
                // dstDir is not created here; if it is missing, every open fails and the result is
                // null.
                // The copy goes to a temporary file that is renamed only once complete, so a failed
                // copy leaves no file that a later call counts as copied.
                val outputStream = FileOutputStream("$dstFilePath.tmp")
                this.copyAndClose(inputStream, outputStream)
                // When the rename fails, the entry is not marked, its slot stays empty and the
                // final result becomes null.
                if (!File("$dstFilePath.tmp").renameTo(File(dstFilePath))) continue
                msg[i] = dsts[i]
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        var succnum = 0
        for (name in msg) {
            if (!TextUtils.isEmpty(name)) {
                succnum++
            }
        }

        // The path array is returned only for a complete set; on any failure the method returns
        // null, although successful copies stay on disk.
        return if (succnum == len) {
            msg
        } else {
            null
        }
    }


    /**
     * Reads the asset one byte at a time into memory and decodes the bytes as UTF-8. Any
     * exception, including a missing asset, is printed and the initial empty output is returned,
     * so a missing asset and an empty one give the same result.
     */
    fun readAssetText(fileName: String, resource: Resources): String {
        var output = ""
        try {
            val myAssetsInputStream = resource.assets.open(fileName)
            val myOutputStream = ByteArrayOutputStream()
            var i: Int
            i = myAssetsInputStream.read()
            while (i != -1) {
                myOutputStream.write(i)
                i = myAssetsInputStream.read()
            }
            val buffer = myOutputStream.toByteArray()
            myOutputStream.close()
            myAssetsInputStream.close()
            output = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return output
    }

}
