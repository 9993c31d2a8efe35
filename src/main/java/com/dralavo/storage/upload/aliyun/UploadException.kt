/*
 * Raised by the STS mappers when the token reply has a negative code or no data.
 */
package com.dralavo.storage.upload.aliyun

class UploadException(msg: String) : Exception(msg)
