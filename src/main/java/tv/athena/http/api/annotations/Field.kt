package tv.athena.http.api.annotations

/**
 * The argument is sent as the form field named [key].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val key: String)
