/*
 * Exposes Fuel's RequestFactory.Convenience API as a singleton. Every request builder, in both its
 * path-string and its convertible form, is forwarded unchanged to FuelManager.instance: get, post,
 * put, patch, delete, head, request, upload and download. No URL, parameter or header handling
 * happens here. A flag toggled through isLogEnabled gates logIfEnabled, which builds and prints a
 * message only while the flag is on.
 */
package net.obronor

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.requests.DownloadRequest
import com.github.kittinunf.fuel.core.requests.UploadRequest
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.RequestFactory

object FuelHttpClient : RequestFactory.Convenience {

    /**
     * Backing flag; false until a caller sets isLogEnabled, so logging is off by default.
     */
    private var logEnabled = false
    /**
     * Public view of logEnabled. Reads and writes go straight to the field, so a change takes
     * effect on the next logIfEnabled call.
     */
    var isLogEnabled: Boolean
        get() = logEnabled
        set(value) {
            logEnabled = value
        }

    /**
     * Evaluated on each access, so callers get the current shared instance with its configuration intact.
     */
    val client: FuelManager
        get() = FuelManager.instance

    /**
     * The message lambda runs only when logging is on, so building an expensive string costs
     * nothing while logging is off. Output goes to standard output through println.
     */
    fun logIfEnabled(message: () -> String) {
        if (logEnabled) {
            println(message())
        }
    }

    /**
     * Parameters may be null and are passed through as given; encoding them is left to
     * FuelManager.
     */
    override fun get(path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.get(path, parameters)
    }

    /**
     * Download and upload builders take an explicit Method, unlike the verb-named builders, which
     * fix the method by their name.
     */
    override fun download(convertible: RequestFactory.PathStringConvertible,
                   method: Method,
                   parameters: List<Pair<String, Any?>>?): DownloadRequest {
        return fuelManager.download(convertible, method, parameters)
    }

    override fun post(path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.post(path, parameters)
    }

    override fun put(path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.put(path, parameters)
    }

    /**
     * Convertible overloads take the path from the PathStringConvertible instead of a plain string
     * and otherwise behave like the path-string overloads.
     */
    override fun get(convertible: RequestFactory.PathStringConvertible, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.get(convertible, parameters)
    }

    override fun upload(convertible: RequestFactory.PathStringConvertible,
                   method: Method,
                   parameters: List<Pair<String, Any?>>?): UploadRequest {
        return fuelManager.upload(convertible, method, parameters)
    }

    override fun post(convertible: RequestFactory.PathStringConvertible, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.post(convertible, parameters)
    }

    /**
     * A RequestConvertible already describes the whole request, so no method, path or parameters
     * are added here.
     */
    override fun request(convertible: RequestFactory.RequestConvertible): Request {
        return fuelManager.request(convertible)
    }

    override fun patch(path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.patch(path, parameters)
    }

    override fun put(convertible: RequestFactory.PathStringConvertible, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.put(convertible, parameters)
    }

    override fun delete(path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.delete(path, parameters)
    }

    override fun upload(path: String, method: Method,
                   parameters: List<Pair<String, Any?>>?): UploadRequest {
        return fuelManager.upload(path, method, parameters)
    }

    override fun head(path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.head(path, parameters)
    }

    /**
     * General form in which the caller picks the Method; the verb-named overloads fix it by name.
     */
    override fun request(method: Method, path: String, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.request(method, path, parameters)
    }

    override fun patch(convertible: RequestFactory.PathStringConvertible, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.patch(convertible, parameters)
    }

    override fun delete(convertible: RequestFactory.PathStringConvertible,
                   parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.delete(convertible, parameters)
    }

    override fun head(convertible: RequestFactory.PathStringConvertible, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.head(convertible, parameters)
    }

    override fun request(method: Method, convertible: RequestFactory.PathStringConvertible, parameters: List<Pair<String, Any?>>?): Request {
        return fuelManager.request(method, convertible, parameters)
    }

    override fun download(path: String, method: Method,
                   parameters: List<Pair<String, Any?>>?): DownloadRequest {
        return fuelManager.download(path, method, parameters)
    }

    /**
     * Read once when the object is initialized, which happens before any of the methods above can
     * run. The forwarding methods use this captured value, whereas client reads
     * FuelManager.instance again on each access.
     */
    private val fuelManager = FuelManager.instance

}
