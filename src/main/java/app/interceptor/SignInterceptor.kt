/*
 * Signs POST requests to user endpoints and checks the signature on their successful responses.
 * intercept filters by method and URL, then adds a sign header holding the MD5 of the request body
 * wrapped by buildSignPayload. verifyResponse hashes the response body the same way and compares
 * the result with the response's sign header. A mismatch becomes a 403 response; responses with no
 * sign header or no body are returned as they are.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import app.file.Md5Util as MD5Utils
import java.io.IOException
import java.nio.charset.Charset

/**
 *  description ： post获取敏感接口添加http header请求认证sign
 */
class SignInterceptor : Interceptor {
    companion object {
        private const val METHOD_POST = "post"
        //请求认证时以此为key策略
        private const val HEADER_SIGN = "sign"
        private const val PATH_USER = "/user" //POST 敏感接口
        private const val PATH_USER_SYNC = "/user/sync" //POST 敏感接口
    }

    /**
     * charset
     */
    private val CHARSET: Charset = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //请求
        val request = chain.request()
        // Lower-casing makes the match against "post" case-insensitive.
        val reqMethod: String = request.method.toLowerCase()
        if (reqMethod != METHOD_POST) {
            return chain.proceed(request)
        }
        val url = request.url.toUri().toString().toLowerCase()
        // A plain substring test on the whole lower-cased URL, query included, so any URL
        // containing "/user" qualifies, such as "/username" as well as "/user/sync".
        if (!url.contains(PATH_USER) && !url.contains(PATH_USER_SYNC)) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder()
        //增加header sign
        addSignHeader(request, builder)
        //增加额外的header
        addExtraHeaders(request, builder)
        //返回结果
        val responseRoot = chain.proceed(builder.build())
        return verifyResponse(responseRoot)
    }

    /**
     * 签名验证，仅对接口响应成功的状态做验证
     *
     * @param responseRoot 响应java对象
     * @return response
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun verifyResponse(responseRoot: Response): Response {
        if (!responseRoot.isSuccessful) {
            return responseRoot
        }
        val sign = responseRoot.header(HEADER_SIGN) ?: return responseRoot
        // The whole body is buffered and a clone is read, so the original source is not consumed
        // and the caller can still read the body.
        val body = (responseRoot.body ?: return responseRoot).source().let {
            it.request(Long.MAX_VALUE) // Buffer the entire body.
            it.buffer().clone()
        }
        val resString = body.readString(CHARSET)
        //验证
        val rSign = MD5Utils.stringMd5(buildSignPayload(resString))
        // The header is lower-cased before comparing; the replacement response keeps the original
        // headers but gets code 403 and a plain-text body.
        if (rSign != sign.toLowerCase()) {
            val builder = responseRoot.newBuilder()
            builder.code(403)
            builder.message("Forbidden")
            builder.body(
                "The Sign is error.".toResponseBody("text/plain; charset=UTF-8".toMediaType())
            )
            return builder.build()
        }
        return responseRoot
    }

    private fun buildSignPayload(data: String): String {
        return "(data=$data&key=YOUR_SIGN_KEY)"
    }

    /**
     * 加入签名header
     */
    private fun addSignHeader(request: Request?, builder: Request.Builder) {
        // A request with no body is signed over an empty string, so the payload is still wrapped
        // by buildSignPayload.
        if (request == null) return

        val bodyStr = if (null == request.body) {
            ""
        } else {
            readBody(request.body)
        }

        val content = buildSignPayload(bodyStr)
        val rest = MD5Utils.stringMd5(content)
        val log = "加密内容：$content, 结果：$rest"

        // Headers are rebuilt from the request's own set and add appends, so existing headers,
        // including any earlier sign value, are kept alongside the new one.
        val headersBuilder = request.headers.newBuilder()
        headersBuilder.add(HEADER_SIGN, rest)
        builder.headers(headersBuilder.build())
    }

    /**
     * Writes the body into a buffer and reads it back as UTF-8; if writeTo throws an IOException,
     * the result stays empty and the sign is computed over an empty body.
     */
    private fun readBody(body: RequestBody?): String {
        var bodyStr = ""
        try {
            val requestBuffer = Buffer()
            if (null == body) return ""
            body.writeTo(requestBuffer)
            bodyStr = requestBuffer.readUtf8()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bodyStr
    }

    /**
     * 额外的header，如果需要，可拓展
     *
     * @param request 请求
     * @param builder  构造器
     */
    private fun addExtraHeaders(request: Request, builder: Request.Builder) {}
}
