package com.pririvia.camera.init.api

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * Start-up work: the application init, third-party libraries after privacy consent, local data
 * before the first screen, and remote data (config, films, goods) once a screen shows.
 */
interface InitService {
    fun init(context: Application, initService: InitService?)

    fun asyncPrivacyConfig()

    suspend fun initLocalData(context: Context)

    suspend fun initRemoteData(activity: FragmentActivity)

    fun initThirdPartyLibrary(context: Context, privacyAgree: Boolean)
}
