package tv.athena.http.api.annotations

/**
 * HTTP POST method: [url] is appended to the base url that [baseUrlMapping] names in the HTTP config.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Post(val url: String = "", val baseUrlMapping: String = "")
