/*
 * Returns the device brand and model from Build, and reads total memory from /proc/meminfo,
 * keeping the parsed figure in a volatile field. The field holds -1 until a read succeeds, so a
 * failed read returns -1 and the next call tries again.
 */
package app.util

import android.os.Build
import java.io.BufferedReader
import java.io.FileReader
import kotlin.math.ceil

object DeviceInfo {

    private const val UNSET_VALUE = -1

    @Volatile
    private var cachedTotalMemoryMb: Int = UNSET_VALUE


    /**
     * 获取设备品牌
     */
    fun getBrand(): String {
        return Build.BRAND
    }

    /**
     * 获取设备型号
     */
    fun getModel(): String {
        return Build.MODEL
    }

    /**
     * 获取设备总内存(GB)
     */
    fun getTotalMemoryMb(): Int {
        if (cachedTotalMemoryMb != UNSET_VALUE) {
            return cachedTotalMemoryMb
        }

        var mRandomAccessFile: FileReader? = null
        var mBufferedReader: BufferedReader? = null
        var result: String? = null //单位kb
        try {
            mRandomAccessFile = FileReader("/proc/meminfo")
            mBufferedReader = BufferedReader(mRandomAccessFile, 8 * 1024)
            val readLine = mBufferedReader.readLine()
            //获取的文件中第一行为总内存大小，将这个内存字符串转为内存大小，这个单位是kb
            val regex = Regex("\\s+")
            // A first line such as "MemTotal: 5800000 kB" splits on whitespace into label, number
            // and unit, so index 1 is the count in kB. A missing line throws, the exception is
            // caught, and result stays null.
            result = readLine.split(regex)[1]
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mRandomAccessFile?.close()
            mBufferedReader?.close()
        }
        result?.let {
            // Dividing the kB count by 1024*1024 and rounding up gives whole gigabytes, e.g.
            // 5800000 / 1048576 ≈ 5.53 becomes 6.
            val currentTotalMemoryMb = ceil((it.toFloat() / (1024 * 1024))).toInt()

            cachedTotalMemoryMb = currentTotalMemoryMb
        }

        return cachedTotalMemoryMb

    }

}
