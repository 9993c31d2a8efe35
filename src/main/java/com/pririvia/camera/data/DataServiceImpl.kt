/*
 * Implements the data service registered with Axis, covering film trial counting, access to the
 * common view model, asynchronous film queries and choosing a film to mark as in use. Trial state
 * is one preference string holding a JSON object that maps a film tip to how many times it has
 * been tried. recordFilmTrialEnds increments that count and isFilmTrialEnd compares it against a
 * per-film limit. Both run on the Default dispatcher with the handler below, which logs the error
 * and reports it through BuglyHelper. Film queries go through the IFilmPhotoRepository service,
 * while resetFilmInUse works on the database DAO directly.
 */
package com.pririvia.camera.data

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.data.db.AppDataBase
import com.google.gson.reflect.TypeToken
import com.blankj.utilcode.util.GsonUtils as JsonUtils
import app.camera.util.BuglyHelper
import app.config2.ConfigConstants
import app.device.AppPreferences
import app.file.PreferenceUtil
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = DataService::class)
class DataServiceImpl : DataService {

    /**
     * Keyed with the CoroutineExceptionHandler key, so adding it to a context replaces any other
     * exception handler already there.
     */
    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

    override suspend fun isFilmTrialEnd(tip: String): Boolean = withContext(Dispatchers.Default + exceptionHandler) {
        val recordStr = AppPreferences.instance.filmTrialRecord
        // An empty preference means nothing has been recorded yet, so every film starts with a
        // count of 0.
        val recordMap = if (recordStr.isEmpty()) HashMap<String, Int>() else JsonUtils.fromJson<HashMap<String, Int>>(
            recordStr, TrialTimesTypeToken().type
        )

        // The limit is 3 for polaroid or tear films; for other films it is the stored
        // "sp_key_trail_times" value, which is 1 when the key is unset.
        var trialTimes = 1
        if (FilmUtil.isPolaroid(tip) || FilmUtil.isTear(tip)) {
            // 拍立得和动态胶卷最多试用3张
            trialTimes = 3
        } else {
            // 此时为普通胶卷
            val startPreviewUseTimes = PreferenceUtil.getIntByKey(
                "sp_key_trail_times", 1
            )
            trialTimes = startPreviewUseTimes
        }

        val useTimes = recordMap[tip] ?: 0
        // Returns true while trials remain: a polaroid used twice gives 2 < 3, true; after a third
        // use, 3 < 3 is false.
        useTimes < trialTimes
    }

    override fun commonViewModel(context: Context): ICommonViewModel {
        // create is called on the factory itself, not through a ViewModelStore, so each call
        // builds a new CommonViewModel bound to the Application.
        return ViewModelProvider.AndroidViewModelFactory.getInstance(context.applicationContext as Application)
            .create(CommonViewModel::class.java)
    }


    override fun getCommonViewModel(context: Fragment): ICommonViewModel {
        // requireActivity throws if the fragment is not attached to an activity.
        return getCommonViewModel(context.requireActivity())
    }

    override fun getCommonViewModel(context: FragmentActivity): ICommonViewModel {
        return commonViewModel(context.applicationContext)
    }

    override fun queryAllFilmAsync(): Deferred<List<Film>?> {
        // Each call opens a new scope that no lifecycle cancels. The result is null when the
        // repository service is not registered.
        return CoroutineScope(Dispatchers.Default).async {
            val iFilmPhotoRepository = Axis.getService(IFilmPhotoRepository::class.java)
            iFilmPhotoRepository?.queryFilmAll()
        }
    }

    override fun queryFilmAsync(tip: String): Deferred<Film?> {
        return CoroutineScope(Dispatchers.Default).async {
            val iFilmPhotoRepository = Axis.getService(IFilmPhotoRepository::class.java)
            iFilmPhotoRepository?.queryFilmByTip(tip)
        }
    }

    private class ExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Only logs and reports the exception; nothing is rethrown.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtils.d("data service error handler receive: ${exception.message}, throwable: $exception")
            BuglyHelper.reportException(exception)
        }
    }

    override suspend fun recordFilmTrialEnds(tip: String) = withContext(Dispatchers.Default + exceptionHandler) {
        // 记录试用的是否用完
        // 格式: {胶卷tip: 已试用次数}
        val recordStr = AppPreferences.instance.filmTrialRecord
        val recordMap = if (recordStr.isEmpty()) HashMap<String, Int>() else JsonUtils.fromJson<HashMap<String, Int>>(
            recordStr, TrialTimesRecordTypeToken().type
        )
        // A tip with no entry counts as 0, so its first recorded use stores 1. The whole map is
        // then written back as JSON.
        val times = recordMap[tip] ?: 0
        recordMap[tip] = times + 1
        val recordNew = JsonUtils.toJson(recordMap)
        AppPreferences.instance.filmTrialRecord = recordNew
    }

    class TrialTimesTypeToken : TypeToken<HashMap<String, Int>>()
    class TrialTimesRecordTypeToken : TypeToken<HashMap<String, Int>>()

    /**
     * Returns null without changes when the database or DAO is unavailable. Otherwise it picks the
     * first film from this ordered list: common films, then latest films, then the first
     * configured initial tip, then a fixed tip.
     */
    override fun resetFilmInUse(): Film? {
        val db = AppDataBase.getInstance()
        if (db == null) {
            LogUtils.d("数据库实例丢失，重置胶卷失败！")
            return null
        }
        val dao = db.filmDao
        if (dao == null) {
            LogUtils.d("数据库实例丢失，重置胶卷失败！")
            return null
        }

        LogUtils.i("开始重置正在使用中的胶卷")
        var filmInUse: Film? = null

        val usualFilms = dao.queryCommonFilms()
        if (!usualFilms.isNullOrEmpty()) {
            LogUtils.i("设置常用胶卷中的第一个胶卷")
            filmInUse = usualFilms[0]
        } else {
            val lastUseFilms = dao.queryLatestFilms()
            if (!lastUseFilms.isNullOrEmpty()) {
                LogUtils.i("设置最近使用中的第一个胶卷")
                filmInUse = lastUseFilms[0]
            } else {
                val defaultFilmTips = ConfigConstants.config.filmInitCanUseList
                if (!defaultFilmTips.isNullOrEmpty()) {
                    LogUtils.i("设置为默认配置中的第一个胶卷")
                    filmInUse = dao.queryByTip(defaultFilmTips[0])
                } else {
                    LogUtils.i("手动设置为 business 400")
                    filmInUse = dao.queryByTip("fimoBusiness400")
                }
            }
        }

        LogUtils.i("手动设置胶卷: $filmInUse 为正在使用")
        /**
         * Writes only when the chosen film exists and is not already flagged, so an already active
         * film is returned without a database update.
         */
        if (filmInUse != null && !filmInUse.isUse) {
            filmInUse.isUse = true
            dao.update(filmInUse)
        }

        return filmInUse
    }

}
