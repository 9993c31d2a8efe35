package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import app.upload.core.UploadResult
import j.c.z

/**
 * Each call returns a z that carries the result of uploading one local file.
 */
@Keep
interface Uploader {

    /**
     * 单文件上传
     * @param filePath 文件本地地址
     * @return z<UploadResult> 上传结果
     */
    fun uploadFile(filePath: String): z<UploadResult>

    /**
     * 单文件上传,可以监听上传进度
     * @param filePath 文件本地地址
     * @return z<UploadResult> 上传结果
     */
    fun uploadFileWithProgress(filePath: String): z<UploadResult>

    /**
     * Same contract as uploadFileWithProgress; GcsUploader simply delegates to it.
     */
    fun uploadFileWithProgressForFimo(filePath: String): z<UploadResult>

}
