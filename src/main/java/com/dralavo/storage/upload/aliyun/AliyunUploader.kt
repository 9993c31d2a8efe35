/*
 * Gets temporary storage credentials from a server and uploads a local file to OSS with them, as
 * an RxJava chain. Each upload method signs a small JSON request and posts it through the Retrofit
 * service. One of the mapper classes turns the reply into an AliyunUploadRequest, which is then
 * flat-mapped into an Observable of UploadResult. The mappers call back into createOssIfNeed and
 * appendFileExtension and then read mOss. So the shared OSS client and its credentials live in
 * this object, and they are replaced only when the server hands out different values.
 */
package com.dralavo.storage.upload.aliyun

import aliyun.upload.OssServer
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.google.gson.Gson
import tv.athena.util.encode.MD5Utils
import app.upload.core.UploadConfig
import app.upload.core.UploadResult
import com.dralavo.storage.upload.core.Uploader
import io.reactivex.Observable
import java.security.SecureRandom
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * 上传
 */
object AliyunUploader : Uploader {

    const val platformTag: String = "adr"

    /**
     * Kept together with mEndPoint so createOssIfNeed can compare the last credentials against new
     * ones; both are set only inside createOssIfNeed, and always together.
     */
    private lateinit var mTokenProvider: OSSStsTokenCredentialProvider
    private lateinit var mEndPoint: String
    /**
     * Read by the mappers right after they call createOssIfNeed; reading it before the first such
     * call throws UninitializedPropertyAccessException.
     */
    internal lateinit var mOss: OSS

    /**
     * Source of the per-request nonce, a value from 0 to 999999.
     */
    private val mRandom = SecureRandom()

    /**
     * Built on the first upload, so UploadConfig.retrofit must be ready by then.
     */
    private val mOssServer: OssServer by lazy {
        UploadConfig.retrofit.create(OssServer::class.java)
    }

    /**
     * 先判断现有 OSS 参数是否变化,变化了才重新初始化
     */
    @Synchronized
    internal fun createOssIfNeed(accessKeyId: String, secretKeyId: String, securityToken: String, endPoint: String) {

        var needCreate = true
        // On the first call the lateinit fields are unset, so needCreate stays true and a client
        // is always built.
        val isInit = this::mTokenProvider.isInitialized && this::mEndPoint.isInitialized
        if (isInit) {
            val oldAccessKeyId = mTokenProvider.accessKeyId
            val oldSecretKeyId = mTokenProvider.secretKeyId
            val oldSecurityToken = mTokenProvider.securityToken
            val oldEndPoint = mEndPoint
            // If any one of the four values differs, the client is rebuilt; identical values reuse
            // the existing mOss.
            needCreate = oldAccessKeyId != accessKeyId || oldSecretKeyId != secretKeyId || oldSecurityToken != securityToken || oldEndPoint != endPoint
        }

        if (needCreate) {

            mTokenProvider = OSSStsTokenCredentialProvider(
                accessKeyId,
                secretKeyId,
                securityToken
            )
            mEndPoint = endPoint

            val conf = ClientConfiguration().apply {
                // 设置超时时间上限
                connectionTimeout = 60 * 1000 // 连接超时
                socketTimeout = 60 * 1000 // Socket超时
                maxConcurrentRequest = 5 // 最大并发请求数
                maxErrorRetry = 2 // 失败尝试次数
            }

            // Needs UploadConfig.mContext to be set. The new client replaces mOss for all later
            // requests, while requests already built keep the client they were handed.
            mOss = OSSClient(UploadConfig.mContext, endPoint, mTokenProvider, conf)
        }
    }

    /**
     * Builds the object key from the server prefix plus the local file's extension, dot included,
     * and drops extensions longer than five characters. Example: "/p/photo.jpeg" with prefix "k1"
     * gives "k1.jpeg"; "/p/data.backup" gives "k1" because ".backup" is seven characters long; a
     * name without a dot also gives "k1".
     */
    internal fun appendFileExtension(filename: String, objectPrefix: String): String {

        var extension: String = ""
        val index = filename.lastIndexOf(".")
        if (index != -1) {
            extension = filename.substring(index)
            if (TextUtils.isEmpty(extension) || extension.length > 5) {
                extension = ""
            }
        }

        return objectPrefix + extension
    }

    init {
        // Runs once, when the object is first touched, so SDK logging is on before any client is
        // created.
        OSSLog.enableLog()
    }

    override fun uploadFile(filePath: String): Observable<UploadResult> {

        val map: HashMap<String, Any> = HashMap()
        val os = platformTag.toLowerCase(Locale.ROOT)
        // The timestamp is in seconds, not milliseconds. With nonce 42 and timestamp T, the signed
        // string is the lowercased platformTag, then "STSToken", "42" and T, and its MD5 goes into
        // signature.
        val timestamp: Long = System.currentTimeMillis() / 1000
        val randomStr: String = mRandom.nextInt(1_000_000).toString()
        // 签名: os + event + randomStr + timestamp 的 MD5
        val sign: String = MD5Utils.getMD5String("${os}STSToken${randomStr}${timestamp}")
        map["event"] = "STSToken"
        map["signature"] = sign
        map["timestamp"] = timestamp
        map["nonce"] = randomStr

        //使用Gson
        val gson = Gson()
        val jsonBody = gson.toJson(map)
        // The map becomes a flat JSON object with the keys event, signature, timestamp and nonce.
        val body = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), jsonBody)

        // The token reply is turned into an upload request, which is then flat-mapped into the
        // upload's own stream of results.
        return mOssServer.getStsToken(body)
            .map(StsUploadMapper(filePath))
            .flatMap(UploadRequestFlatMapper)
    }

    /**
     * Sends the same signed request as uploadFile; only the mapper pair differs.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {

        val map: HashMap<String, Any> = HashMap()
        val os = platformTag.toLowerCase(Locale.ROOT)
        val timestamp: Long = System.currentTimeMillis() / 1000
        val randomStr: String = mRandom.nextInt(1_000_000).toString()
        // 签名: os + event + randomStr + timestamp 的 MD5
        val sign: String = MD5Utils.getMD5String("${os}STSToken${randomStr}${timestamp}")
        map["event"] = "STSToken"
        map["signature"] = sign
        map["timestamp"] = timestamp
        map["nonce"] = randomStr

        //使用Gson
        val gson = Gson()
        val jsonBody = gson.toJson(map)
        val body = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), jsonBody)

        return mOssServer.getStsToken(body)
            .map(ProgressStsUploadMapper(filePath))
            .flatMap(ProgressUploadRequestFlatMapper)
    }

    /**
     * Signs the same way but calls getUploadInfo, whose reply FimoUploadMapper reads without any
     * code check.
     */
    override fun uploadFileWithProgressForFimo(filePath: String): Observable<UploadResult> {

        val map: HashMap<String, Any> = HashMap()
        val os = platformTag.toLowerCase(Locale.ROOT)
        val timestamp: Long = System.currentTimeMillis() / 1000
        val randomStr: String = mRandom.nextInt(1_000_000).toString()
        // 签名: os + event + randomStr + timestamp 的 MD5
        val sign: String = MD5Utils.getMD5String("${os}STSToken${randomStr}${timestamp}")
        map["event"] = "STSToken"
        map["signature"] = sign
        map["timestamp"] = timestamp
        map["nonce"] = randomStr

        //使用Gson
        val gson = Gson()
        val jsonBody = gson.toJson(map)
        val body = RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), jsonBody)

        return mOssServer.getUploadInfo(body)
            .map(FimoUploadMapper(filePath))
            .flatMap(FimoUploadRequestFlatMapper)
    }
}
