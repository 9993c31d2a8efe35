package tv.athena.http.api.annotations

/**
 * The argument is sent as the query parameter named [key].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Query(val key: String)
