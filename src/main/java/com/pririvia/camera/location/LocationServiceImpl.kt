/*
 * Implements the registered LocationService by delegating to LocationUtils. A locating flag stops
 * repeated start calls until release clears it.
 */
package com.pririvia.camera.location

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocationClient
import com.pririvia.camera.location.api.LocationService
import com.pririvia.camera.location.api.bean.MLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = LocationService::class)
class LocationServiceImpl : LocationService {
    /**
     * Set by startLocation and cleared only by release. LocationUtils stopping itself after a fix
     * does not reset it, so later starts return early until release runs.
     */
    private var locating = false

    override fun getLastLocation(): MLocation? {
        return LocationUtils.getCurrentLocation()
    }

    override fun initPrivacyCheck(context: Context, isAgree: Boolean) {
        // Privacy display is always reported as shown; only the agreement follows isAgree.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, isAgree)
    }

    override fun release() {
        locating = false
        // The stop runs later on the main dispatcher, so it can finish after release returns.
        CoroutineScope(Dispatchers.Main).launch {
            LocationUtils.stopLocationUpdates()
        }
    }

    override suspend fun startLocation(activity: FragmentActivity) {
        if (locating) return
        locating = true
        LocationUtils.requestLocationUpdates(activity)
    }
}
