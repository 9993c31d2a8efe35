/*
 * Nothing is cached here: each call asks UserCenterStore for the token and id, and NetworkUtils
 * for the network state.
 */
package app.camera.util

import app.camera.usecenter.UserCenterStore
import com.blankj.utilcode.util.NetworkUtils

/**
 * The signed-in user as stored by UserCenterStore, and the network state that user actions check.
 */
object UserSession {

    /**
     * Signed in means only that the token is non-empty; the id is not checked.
     */
    val isLogin: Boolean
        get() = UserCenterStore.getToken().isNotEmpty()

    fun getUid(): String? = UserCenterStore.getId()

    /** The account id that payments are made for. */
    fun getGoogleId(): String? = getUid()

    /** This device's IPv4 address, or null when there is none. */
    fun getIp(): String? = NetworkUtils.getIPAddress(true).ifEmpty { null }

    fun isNetworkConnected(): Boolean = NetworkUtils.isConnected()

    /**
     * Makes the same check as isNetworkConnected.
     */
    fun isNetworkAvailable(): Boolean = NetworkUtils.isConnected()
}
