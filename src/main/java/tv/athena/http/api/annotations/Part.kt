package tv.athena.http.api.annotations

/**
 * The argument, an IMultipartBody, is one part of a multipart body of [multipartType].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Part(val multipartType: String = "multipart/form-data")
