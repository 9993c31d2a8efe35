package tv.athena.http.api.annotations

/**
 * The argument, a List of IMultipartBody, gives the parts of a multipart body of [multipartType].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PartList(val multipartType: String = "multipart/form-data")
