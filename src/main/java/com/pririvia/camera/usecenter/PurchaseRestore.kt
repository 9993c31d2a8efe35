/*
 * Restores purchases by sending the given films and subscription to the network center and
 * applying the server's reply locally. The stored user fields are refreshed first. Film tag names
 * are then updated through the shared view model, and the function suspends until that LiveData
 * emits. Finally the returned films are restored, and the common film order is written only once
 * restoration reports true.
 */
package com.pririvia.camera.usecenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.camera.usecenter.UserCenterStore
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

suspend fun FragmentActivity.purchaseRestore(
    filmList: List<UserSyncData.Film>?, subscription: UserSubscription? = null
): UserCommonRsp? {
    try {
        LogUtils.i("开始恢复购买")
        val userSyncData = UserSyncData()
        userSyncData.films = filmList
        userSyncData.subscribe = subscription
        val netCenterService = Axis.getService(NetCenterService::class.java)!!
        // A null server reply ends the restore with null before any local state is touched.
        val userSyncDataRsp = netCenterService.userAsync(userSyncData).await() ?: return null
        val dataService = Axis.getService(DataService::class.java)!!
        val dataServiceViewModel = dataService.getCommonViewModel(this)
        // 先更新下用户信息
        UserCenterStore.setId(userSyncDataRsp.user.id)
        UserCenterStore.setName(userSyncDataRsp.user.name)
        UserCenterStore.setAvatar(userSyncDataRsp.user.icon)
        UserCenterStore.setSubscription(userSyncDataRsp.userSubscription)
        // Maps each returned goodId to its tag name; if a goodId repeats, the last film's tag name
        // wins.
        val map = HashMap<String, String>()
        userSyncDataRsp.films.forEach {
            map[it.goodId] = it.tagName
        }
        // The suspension below lasts until this LiveData delivers a value to an active activity;
        // observe must be called on the main thread, hence the Main launch.
        val updateFilmTagNameResult = dataServiceViewModel.updateFilmTagName(map)
        // 等待胶片标签名更新完成
        suspendCoroutine<Boolean> { continuation ->
            CoroutineScope(Dispatchers.Main).launch {
            updateFilmTagNameResult.observe(
                this@purchaseRestore,
                Observer<Boolean> { continuation.resume(it) })
            }
        }

        val goodIds = ArrayList<String>()
        userSyncDataRsp.films.forEach {
            goodIds.add(it.goodId)
        }
        LogUtils.i("恢复购买结束")
        // Only the observer is registered here; the function returns without waiting for
        // restoreFilm, so setFilmCommon may run after the caller already has the response.
        withContext(Dispatchers.Main) {
            dataServiceViewModel.restoreFilm(goodIds).observe(this@purchaseRestore) {
                if (it) {
                    val filmsCommonOrder = userSyncDataRsp.filmsCommonOrder
                    val userSubscription = userSyncDataRsp.userSubscription
                    dataServiceViewModel.setFilmCommon(
                        filmsCommonOrder,
                        userSubscription != null && userSubscription.valid
                    )
                }
            }
        }
        return userSyncDataRsp
    } catch (e: Exception) {
        // Any exception, including a missing service reached through !! or a failed await, is
        // logged and turned into null.
        LogUtils.d("恢复购买失败，$e")
        return null
    }
}
