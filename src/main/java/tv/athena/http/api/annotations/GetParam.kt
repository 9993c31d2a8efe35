package tv.athena.http.api.annotations

/**
 * The argument is sent as the query (GET) parameter named [key].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class GetParam(val key: String)
