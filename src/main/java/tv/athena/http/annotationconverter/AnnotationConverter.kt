/*
 * Turns the annotations on a service method and its parameters into settings on a RequestBuilder.
 * parseMethodAnnotation reads the HTTP verb, path and base-URL key from Get, Post, PUT or DELETE.
 * It looks the key up in a map, can upgrade that base URL to https, and sets the method and
 * relative URL. The public parseParameAnnotation passes each annotation on one parameter to a
 * private overload, which checks the parameter's declared type and then adds headers, params,
 * parts or a body. Failed checks become IllegalArgumentException, built by methodError and thrown
 * by the caller.
 */
package tv.athena.http.annotationconverter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.Field
import tv.athena.http.api.annotations.FieldMap
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Part
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url
import tv.athena.util.ClazzTypeUtils

object AnnotationConverter {
    /**
     * Mutable prefixes that convertToHttps reads at call time, so changing them changes both the
     * match and the replacement; HTTP is used as a regex pattern.
     */
    @JvmField
    var HTTP: String = "http:"
    @JvmField
    var HTTPS: String = "https:"

    private fun convertToHttps(url: String, convertToHttps: Boolean): String {
        if (url.startsWith(HTTPS)) return url
        return if (convertToHttps) url.replaceFirst(Regex(HTTP), HTTPS)
        else url
    }

    /**
     * Overload with no cause; it delegates to the three-argument methodError further down.
     */
    private fun methodError(message: String, vararg args: Any?): RuntimeException {
        return methodError(null, message, *args)
    }

    /**
     * Adds a parameter marker to the message and wraps it through methodError, so the message is
     * still treated as a format string.
     */
    private fun parameterError(message: String, vararg args: Any?) =
        methodError("$message (parameter #)", *args)

    /**
     * Accepts only a declared Map type whose key and value arguments are both exactly String, so
     * Map<String, Int> or a raw Map is rejected.
     */
    private fun validateParameType(rawParameterType: Class<*>?, type: Type) {
        if (!Map::class.java.isAssignableFrom(rawParameterType)) {
            throw parameterError("Map parameter type must be Map")
        }
        // Gets the declared type as seen through Map so its two type arguments can be read;
        // without generic arguments it is not a ParameterizedType and fails below.
        val mapType = ClazzTypeUtils.getSupertype(type, rawParameterType!!, Map::class.java)
        if (mapType !is ParameterizedType) {
            throw parameterError("Map must include generic types (e.g., Map<String, String>)")
        }
        val keyType = ClazzTypeUtils.getParameterUpperBound(0, mapType)
        val valueType = ClazzTypeUtils.getParameterUpperBound(1, mapType)
        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterError("Map keys or values must be of type String -> keyType:$keyType ,valueType $valueType")
        }
    }

    /**
     * Applies one parameter annotation: type is the declared generic type and args the runtime
     * value; unrecognised annotations fall through to the else branch.
     */
    private fun <T> parseParameAnnotation(
        request: RequestBuilder<T>,
        annotation: Annotation,
        type: Type,
        args: Any?
    ) {
        // Erases generics to a Class so the String and List checks can compare classes directly.
        val rawType = ClazzTypeUtils.getRawType(type)
        when (annotation) {
            is Url -> { //是否和Get的Url冲突，产生覆盖 TODO
                if (rawType != String::class.java) {
                    throw parameterError("@Url  must be of type String: $rawType")
                }
                // The value goes through a string template, so a null argument becomes the text
                // "null".
                request.mGotUrl = "${args}"
            }
            is Header -> {
                if (rawType != String::class.java) {
                    throw parameterError("@Header  must be of type String: $rawType")
                }
                val key = annotation.key
                // The raw-type check above makes this String cast match the declared type.
                request.addHeader(key, args as String)
            }
            is HeaderMap -> {
                validateParameType(rawType, type)
                request.addHeaders(args as Map<String, String>)
            }
            is PostParam -> {
                // PostParam and Field both call addPostParam, and GetParam and Query both call
                // addGetParam, with the value turned into text.
                request.addPostParam(annotation.key, "${args}")
            }
            is PostParamMap -> {
                validateParameType(rawType, type)
                request.addPostParams(args as Map<String, String>)
            }
            is GetParam -> {
                request.addGetParam(annotation.key, "${args}")
            }
            is GetParamMap -> {
                validateParameType(rawType, type)
                request.addGetParams(args as Map<String, String>)
            }
            is Part -> {
                request.setMultiPartType(annotation.multipartType)
                // Part checks the runtime value rather than the declared type, so a null argument
                // fails here.
                if (args !is IMultipartBody) {
                    throw parameterError("@Part  must be of type MultipartBody: $rawType")
                }
                request.addMultipartBody(args)
            }
            is PartList -> {
                request.setMultiPartType(annotation.multipartType)
                // PartList requires a List whose element type is assignable to IMultipartBody,
                // e.g. List<MultipartBody> passes and List<File> fails.
                if (!List::class.java.isAssignableFrom(rawType)) {
                    throw parameterError("List parameter type must be List")
                }
                val supertype = ClazzTypeUtils.getSupertype(type, rawType!!, List::class.java)
                if (supertype !is ParameterizedType) {
                    throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
                }
                ClazzTypeUtils.getParameterUpperBound(0, supertype).let {
                    if (!IMultipartBody::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(it)))
                        throw parameterError("PartList   must be of type IMultipageBody -> Type $it")
                }
                request.addMultipartBodys(args as List<IMultipartBody>)
            }
            is Field -> {
                request.addPostParam(annotation.key, "${args}")
            }
            is FieldMap -> {
                validateParameType(rawType, type)
                request.addPostParams(args as Map<String, String>)
            }
            is Query -> {
                request.addGetParam(annotation.key, "${args}")
            }
            is QueryMap -> {
                validateParameType(rawType, type)
                request.addGetParams(args as Map<String, String>)
            }
            is Body -> {
                // A null body is skipped, so any body already set on the builder stays.
                if (args != null) request.setBody(args)
            }

            else -> {
                // Unsupported annotations are ignored
                val message = "else ----------------------->annotation:${annotation::class.java.name}"
            }
        }
    }

    fun <T> parseMethodAnnotation(
        request: RequestBuilder<T>,
        annotation: Annotation,
        baseUrlMap: Map<String, String>?,
        convertToHttps: Boolean
    ) {
        var method = "GET"
        var url = ""
        var baseUrlMapping = ""
        when (annotation) {
            is Get -> {
                baseUrlMapping = annotation.baseUrlMapping
                method = "GET"
                url = annotation.url
            }
            is Post -> {
                baseUrlMapping = annotation.baseUrlMapping
                method = "POST"
                url = annotation.url
            }
            is PUT -> {
                baseUrlMapping = annotation.baseUrlMapping
                method = "PUT"
                url = annotation.url
            }
            is DELETE -> {
                baseUrlMapping = annotation.baseUrlMapping
                method = "DELETE"
                url = annotation.url
            }
        }
        var relativeUrl = baseUrlMap?.get(baseUrlMapping) ?: ""
        // Only the looked-up base part is upgraded; the annotation's own url is appended
        // afterwards unchanged.
        relativeUrl = convertToHttps(relativeUrl, convertToHttps)
        relativeUrl += url
        request.setMethod(method).setRelativeUrl(relativeUrl)

    }

    /**
     * Formats message with args via String.format and returns, without throwing, an
     * IllegalArgumentException carrying the optional cause.
     */
    private fun methodError(cause: Throwable?, message: String, vararg args: Any?): RuntimeException {
        val format = String.format(message, *args)
        return IllegalArgumentException(format, cause)
    }

    /**
     * Applies every annotation of one parameter in array order with the same type and value, so a
     * later Url or Body can replace an earlier one; an empty array does nothing.
     */
    fun <T> parseParameAnnotation(
        request: RequestBuilder<T>,
        annotations: Array<Annotation>,
        type: Type,
        args: Any?
    ) {
        annotations.forEach {
            parseParameAnnotation(request, it, type, args)
        }
    }


}
