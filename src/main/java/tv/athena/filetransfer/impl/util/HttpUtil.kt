package tv.athena.filetransfer.impl.util

internal object HttpUtil {

    /**
     * httpCode 是否正常返回
     * @param httpCode 大于等于200 且小于等于299 则正常，其余不正常
     * @return true为正常，false为不正常
     */
    fun checkStatusCode(httpCode: Int): Boolean {
        // Only 2xx codes pass, for example 204 is true and 301 is false.
        return httpCode in 200..299
    }
}
