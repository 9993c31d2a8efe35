package net.obronor

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.requests.DownloadRequest
import com.github.kittinunf.fuel.core.requests.UploadRequest
import h.l.b.a.c.b0
import h.l.b.a.c.y

/**
 * Every override forwards its arguments unchanged to fuelManager and adds no behaviour of its own.
 */
object FuelHttpClient : b0.a_2 {

    private var logEnabled = false
    /**
     * Reads and writes the same flag that logIfEnabled checks.
     */
    var isLogEnabled: Boolean
        get() = logEnabled
        set(value) {
            logEnabled = value
        }

    /**
     * Evaluated on each access, so callers get a fresh result rather than a cached one.
     */
    val client: FuelManager
        get() = FuelManager.s.a().Q()

    /**
     * The message lambda runs only when logging is on, so building the string costs nothing when
     * it is off. Output goes to stdout.
     */
    fun logIfEnabled(message: () -> String) {
        if (logEnabled) {
            println(message())
        }
    }

    override fun a(path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.a(path, parameters)
    }

    override fun b(convertible: b0.c,
                   method: Method,
                   parameters: List<Pair<String, *>>?): DownloadRequest {
        return fuelManager.b(convertible, method, parameters)
    }

    override fun c(path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.c(path, parameters)
    }

    override fun d(path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.d(path, parameters)
    }

    override fun e(convertible: b0.c, parameters: List<Pair<String, *>>?): y {
        return fuelManager.e(convertible, parameters)
    }

    override fun f(convertible: b0.c,
                   method: Method,
                   parameters: List<Pair<String, *>>?): UploadRequest {
        return fuelManager.f(convertible, method, parameters)
    }

    override fun g(convertible: b0.c, parameters: List<Pair<String, *>>?): y {
        return fuelManager.g(convertible, parameters)
    }

    override fun h(convertible: b0.d): y {
        return fuelManager.h(convertible)
    }

    override fun i(path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.i(path, parameters)
    }

    override fun j(convertible: b0.c, parameters: List<Pair<String, *>>?): y {
        return fuelManager.j(convertible, parameters)
    }

    override fun k(path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.k(path, parameters)
    }

    override fun l(path: String, method: Method,
                   parameters: List<Pair<String, *>>?): UploadRequest {
        return fuelManager.l(path, method, parameters)
    }

    override fun m(path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.m(path, parameters)
    }

    override fun n(method: Method, path: String, parameters: List<Pair<String, *>>?): y {
        return fuelManager.n(method, path, parameters)
    }

    override fun o(convertible: b0.c, parameters: List<Pair<String, *>>?): y {
        return fuelManager.o(convertible, parameters)
    }

    override fun p(convertible: b0.c,
                   parameters: List<Pair<String, *>>?): y {
        return fuelManager.p(convertible, parameters)
    }

    override fun q(convertible: b0.c, parameters: List<Pair<String, *>>?): y {
        return fuelManager.q(convertible, parameters)
    }

    override fun r(method: Method, convertible: b0.c, parameters: List<Pair<String, *>>?): y {
        return fuelManager.r(method, convertible, parameters)
    }

    override fun s(path: String, method: Method,
                   parameters: List<Pair<String, *>>?): DownloadRequest {
        return fuelManager.s(path, method, parameters)
    }

    /**
     * Declared last, but object initialisation completes before any member can run, so the
     * overrides never see it unset.
     */
    private val fuelManager = FuelManager.s.a()

}
