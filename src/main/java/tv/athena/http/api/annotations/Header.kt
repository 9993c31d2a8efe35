package tv.athena.http.api.annotations

/**
 * The argument is sent as the header named [key].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Header(val key: String)
