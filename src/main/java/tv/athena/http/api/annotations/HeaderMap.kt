package tv.athena.http.api.annotations

/**
 * The argument, a Map<String, String>, is sent as headers.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class HeaderMap
