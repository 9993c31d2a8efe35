package tv.athena.http.api.annotations

/**
 * The argument, a String, is the full url of the request.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Url
