/*
 * Declares the data API that DataService$$AxisBinder resolves to DataServiceImpl. It hands out a
 * common view model for an activity, a fragment or a plain Context, and resets the film in use. It
 * records and checks film trial expiry by string value through suspend calls. It also queries all
 * films, or one film by tip, as Deferred results that callers await.
 */
package com.pririvia.camera.data.api

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import kotlinx.coroutines.Deferred

@Keep
interface DataService {
    /**
     * 获取当前FragmentActivity下的通用ViewModel
     */
    fun getCommonViewModel(context: FragmentActivity): ICommonViewModel

    /**
     * 获取当前Fragment下的通用ViewModel
     */
    fun getCommonViewModel(context: Fragment): ICommonViewModel

    fun commonViewModel(context: Context): ICommonViewModel


    /**
     * 重置正在使用的胶片
     */
    fun resetFilmInUse(): Film?

    /**
     * 记录过期胶卷
     */
    suspend fun recordFilmTrialEnds(value: String)

    /**
     * 试用胶卷是否过期
     */
    suspend fun isFilmTrialEnd(value: String): Boolean

    /**
     * 获取所有的胶卷列表
     */
    fun queryAllFilmAsync(): Deferred<List<Film>?>

    /**
     * 获取指定的film
     */
    fun queryFilmAsync(tip: String): Deferred<Film?>
}
