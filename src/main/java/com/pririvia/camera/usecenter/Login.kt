/*
 * Runs user login: it sends the request, turns the response into a stored session and a User, and
 * reports the outcome to statistics. handleLoginResult may first upload local films, saves the
 * user fields, then suspends on two LiveData results from the common view model. The first waits
 * for the film tag names to update and the second for the films to be restored. Any exception on
 * that path becomes a toast, a failure report and a null result.
 */
package com.pririvia.camera.usecenter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserLoginData
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.usecenter.api.bean.User

import app.stats.StatisticsDispatcher
import app.camera.usecenter.UserCenterStore
import ui.toast.FimoToast as ToastUtil

import java.util.HashMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tv.athena.core.axis.Axis

suspend fun requestUserLogin(data: UserLoginData): UserCommonRsp? {
    LogUtils.i("准备开始登录...")
    // Throws NullPointerException if NetCenterService is not registered with Axis.
    return Axis.getService(NetCenterService::class.java)!!.userLoginAsync(data).await()
}

fun reportLoginSuccess(data: UserLoginData) {
    // Maps the login origin to the label sent as key1; origins other than GOOGLE and WX become
    // unknown.
    val type = when (data.orgin) {
        UserLoginData.Orgin.GOOGLE -> "Google"
        UserLoginData.Orgin.WX -> "WeiXin"
        else -> "unknown"
    }
    StatisticsDispatcher.getInstance().logEventWithParams(
        "30001",
        "1002",
        hashMapOf("key1" to type)
    )
}

fun reportLoginFailed(data: UserLoginData, reason: String?) {
    val type = when (data.orgin) {
        UserLoginData.Orgin.GOOGLE -> "Google"
        UserLoginData.Orgin.WX -> "WeiXin"
        else -> "unknown"
    }
    StatisticsDispatcher.getInstance().logEventWithParams(
        "30001",
        "1003",
        hashMapOf("key1" to type, "key2" to (reason ?: ""))
    )
}

suspend fun handleLoginResult(
    activity: FragmentActivity,
    loginData: UserLoginData,
    loginResult: UserCommonRsp,
    localFilms: List<UserSyncData.Film>?
): User? {
    return try {
        // A first sync runs only when the server marks the user NOT_SYNC and local films were
        // passed. In that case the sync response replaces the login response for every step below.
        val resultTemp = if (loginResult.user.sync == UserCommonRsp.Sync.NOT_SYNC
            && localFilms != null
        ) {
            LogUtils.i("开始进行首次同步, $localFilms")
            val syncData = UserSyncData().apply {
                films = localFilms
            }
            val syncResult = Axis.getService(NetCenterService::class.java)!!
                .userAsync(loginResult.user.token, syncData)?.await()
            LogUtils.i("首次同步完成")
            syncResult
        } else {
            loginResult
        }

        val dataService = Axis.getService(DataService::class.java)
        val viewModel = dataService!!.getCommonViewModel(activity)

        LogUtils.i("登录成功")

        // A null sync response fails here with NullPointerException, which the catch below turns
        // into a failed login.
        val result = resultTemp!!

        LogUtils.i("username: ${result.user.name}")
        LogUtils.i("films: ${result.films}")

        // The session is saved before the tag and restore steps, so it stays stored even if a
        // later step throws.
        UserCenterStore.setId(result.user.id)
        UserCenterStore.setToken(result.user.token)
        UserCenterStore.setName(result.user.name)
        UserCenterStore.setAvatar(result.user.icon)
        UserCenterStore.setPhone(result.user.phone)
        UserCenterStore.setLoginType(result.user.origin)
        UserCenterStore.setSubscription(result.userSubscription)

        val user = User(
            result.user.id,
            result.user.token,
            result.user.name,
            result.user.icon,
            result.user.phone,
            result.userSubscription?.valid ?: false,
            result.user.origin
        )

        suspendCoroutine<Boolean> { continuation ->

            val updateLiveData = viewModel.updateFilmTagName(HashMap<String, String>().apply {
                // Maps goodId to tagName; a repeated goodId keeps the last tag name.
                result.films.forEach {
                    put(it.goodId, it.tagName)
                }
            })
            // LiveData.observe must run on the main thread, so registration is launched on
            // Dispatchers.Main; the coroutine stays suspended until LoginResultObserver resumes
            // it.
            CoroutineScope(Dispatchers.Main).launch {
                updateLiveData.observe(activity, LoginResultObserver(continuation))
            }
        }

        // Resumes once restore reports true, or with false if the activity is destroyed first.
        suspendCoroutine<Boolean> { continuation ->
            var done = false
            // Restore success, activity destruction and the check below can each call finish, and
            // the done flag lets only the first one resume the continuation.
            val finish = { success: Boolean ->
                if (!done) {
                    done = true
                    continuation.resume(success)
                }
            }
            val listToRestore = arrayListOf<String>()
            result.films.forEach {
                listToRestore.add(it.goodId)
            }

            val restoreLiveData = viewModel.restoreFilm(listToRestore)

            restoreLiveData.observe(activity, Observer { success ->
                if (success) {
                    viewModel.setFilmCommon(result.filmsCommonOrder, user.subscriptionVip)
                    finish(true)
                }
            })
            activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) finish(false)
            })
            // An observer added to a destroyed lifecycle gets no ON_DESTROY event, so that case is
            // checked here directly.
            if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) finish(false)
        }

        reportLoginSuccess(loginData)

        user
    } catch (e: Exception) {
        LogUtils.d("登录服务发生错误，$e")
        // Shows the exception message when there is one, otherwise the fixed fallback text.
        ToastUtil.showShortMessage(e.message ?: "登录失败")
        reportLoginFailed(loginData, e.toString())
        null
    }
}
