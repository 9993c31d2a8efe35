package tv.athena.http.api.annotations

/**
 * The argument, a Map<String, String>, is sent as form (POST) parameters.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PostParamMap
