/*
 * Keeps one serialized ConfigResponse per bssCode as a file in the app cache's config directory.
 * getConfigs reads that file on a CoroutinesTask and passes the result to onResponse, or an error
 * to onError. updateConfigs writes the file on another task. Both go through getCacheFile, so a
 * bssCode always maps to the same file.
 */
package tv.athena.config.manager.data

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigCacheSource : IDataSource {
    companion object {
        private var FILE_NAME_FORMAT = "config_%s.dat"
        var TAG = "ConfigCacheSource"
            private set
    }

    private fun getCacheFile(bssCode: String): File {
        // Needs the app context to be set, or the !! throws; the config subdirectory is created on
        // first use.
        val dir = File(StorageUtils.getCacheDir(RuntimeInfo.getSAppContext()!!), "config")
        if (!dir.exists()) dir.mkdirs()
        // Example: bssCode "abc" gives config_abc.dat.
        val fileName = String.format(FILE_NAME_FORMAT, bssCode)
        return File(dir, fileName)
    }

    private fun readCache(bssCode: String): ConfigResponse? {
        var fis: FileInputStream? = null
        try {
            val file = getCacheFile(bssCode)
            fis = FileInputStream(file)
            val ois = ObjectInputStream(fis)
            val out = ois.readObject()
            return out as ConfigResponse
        } catch (e: IOException) {
            KLog.d("config", "readCache error $e")
        } finally {
            fis?.close()
        }
        return null
    }


    private fun saveCache(configResponse: ConfigResponse) {
        val file = getCacheFile(configResponse.bssCode)
        var fis: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            fis = FileOutputStream(file)
            oos = ObjectOutputStream(fis)
            oos.writeObject(configResponse)
        } catch (e: FileNotFoundException) {
            KLog.d("config", "saveCache error $e")
        } finally {
            fis?.close()
            oos?.close()
        }
    }

    override fun getConfigs(request: ConfigRequest, onResponse: ((ConfigResponse) -> Unit), onError: ((Throwable?) -> Unit)?) {
        try {
            CoroutinesTask<ConfigResponse>({
                readCache(request.bssCode)
            }).onResponse {
                it?.let {
                    onResponse.invoke(it)
                } ?: {
                    onError?.invoke(Exception("cache is null"))
                }()
            }.onError {
                onError?.invoke(it)
            }.run()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override fun updateConfigs(response: ConfigResponse) {
        CoroutinesTask<Unit>(
                {
                    saveCache(response)
                }
        ).onError {
            KLog.e(TAG, "", it)
        }.run()
    }
}
