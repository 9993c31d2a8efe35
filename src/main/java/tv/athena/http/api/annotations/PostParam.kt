package tv.athena.http.api.annotations

/**
 * The argument is sent as the form (POST) parameter named [key].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PostParam(val key: String)
