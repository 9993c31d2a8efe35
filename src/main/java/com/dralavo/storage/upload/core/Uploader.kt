package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import app.upload.core.UploadResult
import io.reactivex.Observable

/**
 * Each call returns an Observable that carries the result of uploading one local file.
 */
@Keep
interface Uploader {

    /**
     * 单文件上传
     * @param filePath 文件本地地址
     * @return Observable<UploadResult> 上传结果
     */
    fun uploadFile(filePath: String): Observable<UploadResult>

    /**
     * 单文件上传,可以监听上传进度
     * @param filePath 文件本地地址
     * @return Observable<UploadResult> 上传结果
     */
    fun uploadFileWithProgress(filePath: String): Observable<UploadResult>

    /**
     * Same contract as uploadFileWithProgress; GcsUploader simply delegates to it.
     */
    fun uploadFileWithProgressForFimo(filePath: String): Observable<UploadResult>

}
