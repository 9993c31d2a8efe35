/*
 * Keeps process-wide location state: platform LocationManager listeners for the GPS and network
 * providers, plus an AMap client. requestLocationUpdates stops any earlier session and asks
 * CommonService for permission. It registers a listener for each enabled provider and then starts
 * the AMap client. A listener stops every source after its first valid fix or when its provider
 * drops. The AMap callback stops them once a result carries an address. getCurrentLocation reads
 * the cached fixes, which stay readable after updates stop.
 */
package com.pririvia.camera.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.location.api.bean.MLocation
import tv.athena.core.axis.Axis

object LocationUtils {
    private var locationManager: LocationManager? = null
    /**
     * Each listener object outlives its registration, so its last fix can still be read after
     * stopLocationUpdates removes it from the manager.
     */
    private var networkListener: ProviderLocationListener? = null
    private var gpsListener: ProviderLocationListener? = null
    private var lastAMapLocation: AMapLocation? = null
    private var locationClient: AMapLocationClient? = null
    /**
     * Replaced with a new option object every time initLocationClient builds a client.
     */
    private var clientOption: AMapLocationClientOption = AMapLocationClientOption()

    fun getCurrentLocation(): MLocation? {
        // Fixes are read in a fixed order: the listener in networkListener first, then the one in
        // gpsListener, then the AMap result.
        val netLocation = networkListener?.getValidLocation()
        if (netLocation != null) return MLocation(netLocation.latitude, netLocation.longitude)
        val gpsLocation = gpsListener?.getValidLocation()
        if (gpsLocation != null) return MLocation(gpsLocation.latitude, gpsLocation.longitude)
        // Fall back to the AMap client's last result
        initLocationClient()
        return lastAMapLocation?.let { MLocation(it.latitude, it.longitude) }
    }

    fun stopLocationUpdates() {
        // The manager is held in a local variable so both listeners are removed from it before the
        // field is cleared.
        val lm = locationManager
        if (lm != null) {
            networkListener?.let { lm.removeUpdates(it) }
            gpsListener?.let { lm.removeUpdates(it) }
            locationManager = null
        }
        // The client reference is dropped afterwards, so the next initLocationClient builds a new
        // one.
        locationClient?.r()
        locationClient?.i()
        locationClient = null
    }

    @SuppressLint("MissingPermission")
    suspend fun requestLocationUpdates(activity: FragmentActivity) {
        // Clears any earlier listeners and client first, so repeated requests do not stack
        // registrations.
        stopLocationUpdates()

        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A missing CommonService counts as permission denied.
        val hasPermission = Axis.getService(CommonService::class.java)?.requireLocation(activity, true) ?: false
        if (hasPermission) {
            locationManager?.apply {
                // A provider is used only if it is listed and enabled. Updates are requested at
                // most every 2000 ms and after 1 m of movement.
                if (allProviders?.contains(LocationManager.GPS_PROVIDER) == true && isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val listener = ProviderLocationListener()
                    networkListener = listener
                    requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 1F, listener)
                }
                if (allProviders?.contains(LocationManager.NETWORK_PROVIDER) == true && isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    val listener = ProviderLocationListener()
                    gpsListener = listener
                    requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 1F, listener)
                }
            }
            // The AMap client starts whenever permission is granted, alongside any platform
            // providers.
            initLocationClient()
        } else {
            LogUtils.d("获取地理位置失败, Build.VERSION.SDK_INT: ${Build.VERSION.SDK_INT >= Build.VERSION_CODES.M}, requestPermission: $hasPermission")
        }
    }

    private fun initLocationClient() {
        // Keeps a single client; once one exists, this call does nothing.
        if (locationClient != null) return

        locationClient = AMapLocationClient(RuntimeContext.getContext())
        clientOption = AMapLocationClientOption()
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        clientOption.e0(true)
        clientOption.f0(true)
        clientOption.b0(true)
        clientOption.W(false)
        locationClient?.setLocationOption(clientOption)
        locationClient?.b(true)
        locationClient?.l { onLocationUpdate(it) }
        locationClient?.p()
    }

    private fun onLocationUpdate(location: AMapLocation) {
        // Failed results are ignored, and the previous successful result stays cached.
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) return
        lastAMapLocation = location
        val locationAddress = location.address
        // A successful result with an empty address is cached, but updates keep running.
        if (locationAddress.isNotEmpty()) {
            // This also removes the platform listeners, not just the AMap client.
            stopLocationUpdates()
        }
    }

    class ProviderLocationListener : LocationListener {
        var lastLocation: Location? = null
        /**
         * Gates getValidLocation; a cached lastLocation is hidden once a provider failure clears
         * this.
         */
        var hasFix = false

        fun getValidLocation(): Location? {
            return if (hasFix) lastLocation else null
        }

        override fun onLocationChanged(location: Location) {
            // A fix with either coordinate exactly 0.0 is dropped, so (0.0, 30.5) never counts.
            if (location.latitude == 0.0 || location.longitude == 0.0) return
            // The first fix is kept as the object itself; later fixes copy their fields into it
            // through Location.set.
            if (lastLocation == null) lastLocation = location
            lastLocation?.set(location)
            hasFix = true
            // One valid fix from either provider stops every source, including the AMap client.
            stopLocationUpdates()
        }

        override fun onProviderEnabled(p0: String) {
        }

        override fun onProviderDisabled(p0: String) {
            // Only this listener's fix is invalidated; the other listener keeps whatever it had.
            hasFix = false
            stopLocationUpdates()
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            // Any status other than out of service or temporarily unavailable leaves state
            // unchanged.
            if (status != LocationProvider.OUT_OF_SERVICE && status != LocationProvider.TEMPORARILY_UNAVAILABLE) {
                return
            }
            hasFix = false
            stopLocationUpdates()
        }
    }
}
