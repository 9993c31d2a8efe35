package tv.athena.http.api.annotations

/**
 * HTTP PUT method: [url] is appended to the base url that [baseUrlMapping] names in the HTTP config.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PUT(val url: String = "", val baseUrlMapping: String = "")
