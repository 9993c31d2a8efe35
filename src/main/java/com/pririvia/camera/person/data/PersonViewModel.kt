/*
 * Builds film wrappers for the person screen from a full film list and a list of commonly used
 * films, and publishes them through LiveData. setFilm rebuilds the private lists under a lock on
 * allFilms. It reuses one wrapper per common film, so that wrapper is shared between the common
 * list and the full or bought lists, then posts the visible list and an INIT PortableInfo.
 * selectVisibleItems picks the visible list from boughtFilterLiveData and showTypeLiveData, and
 * postVisibleItems re-posts that choice without rebuilding anything.
 */
package com.pririvia.camera.person.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.person.film.FilmPreferences
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.person.constants.FilmRecommendStatus
import com.pririvia.camera.person.constants.FilmShowType
import com.pririvia.camera.person.constants.PortableControl
import kotlinx.coroutines.launch
import person.drag.ChooseStatus
import person.drag.FilmWrapper
import person.drag.PortableInfo

class PersonViewModel : ViewModel() {

    var filmListLiveData = MutableLiveData<ArrayList<FilmWrapper>>()
    val recommendLiveData = MutableLiveData<ChooseStatus>()
    val showTypeLiveData = MutableLiveData<FilmShowType>()
    var portableInfoLiveData = MutableLiveData<PortableInfo>()
    val boughtFilterLiveData = MutableLiveData<Boolean>()//全部底片/我的底片 (是否在全部展示我的底片)

    private val allFilms = ArrayList<Film>() // 原始数据
    private val allItems = ArrayList<FilmWrapper>() // 全部展示的item
    private val boughtItems = ArrayList<FilmWrapper>() // 我的购买内容item
    private val recommendItems = ArrayList<FilmWrapper>() // 个人界面展示的常用底片列表

    val allCount get() = allItems.size // 全部底片数量

    // 根据选择探索或者我的，决定选择展示的集合
    private fun selectVisibleItems(): ArrayList<FilmWrapper> {
        // A null filter value counts as false here, so until the flag is set the show type
        // decides.
        if (boughtFilterLiveData.value == true) { // 全部底片
            return allItems
        } else { // 我的底片
            // Only FilmShowType.MYSELF selects boughtItems; any other or null show type falls back
            // to allItems.
            return when (showTypeLiveData.value) {
                FilmShowType.MYSELF -> boughtItems
                else -> allItems
            }
        }
    }

    /**
     * This ignores the show type: when the flag is not true it reports the bought count.
     */
    val visibleCount
        get() = if (boughtFilterLiveData.value == true) {
            allItems.size
        } else {
            boughtItems.size
        }

    /** 加载展示样机类型 */
    fun loadShowType() {
        // postValue delivers the stored show type later on the main thread, so
        // showTypeLiveData.value can still hold the old value right after this call.
        showTypeLiveData.postValue(FilmPreferences.getFilmShowType())
    }

    /**
     *
     * @param orgData List<Film> ：自己引入之所有底片
     * @param commonData List<Film> ：常用底片
     */
    fun setFilm(orgData: List<Film>, commonData: List<Film>) {
        // Runs on a fresh main-thread scope not tied to the ViewModel, so the work continues after
        // onCleared; results go out through postValue.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
            // Holding the lock on allFilms keeps two rebuilds that lock it from interleaving their
            // clear and add steps on the shared lists.
            synchronized(allFilms) {
                allFilms.clear()
                allFilms.addAll(orgData)
                allItems.clear()
                boughtItems.clear()

                recommendItems.clear()

                /** 先放常用列表 START */
                commonData.forEach {
                    // Each common film gets its own wrapper marked PORTABLE, and these wrappers
                    // are the items later handed out in PortableInfo.
                    FilmWrapper(it).let { item ->
                        item.recommendStatus = FilmRecommendStatus.PORTABLE
                        recommendItems.add(item)
                    }
                }
                /** 再放全部列表 START */

                orgData.forEach {
                    var item: FilmWrapper? = null
                    // A linear search by tip where the first match wins. A film found here reuses
                    // the common wrapper, so a change to that wrapper shows in both lists.
                    for (i in recommendItems) {
                        if (i.film.tip == it.tip) {
                            item = i
                            break
                        }
                    }
                    if (item == null) {
                        item = FilmWrapper(it)
                    }
                    // Example with the flag false and orgData A (bought), B, C (bought): the loop
                    // gives allItems [B] and boughtItems [A, C], and the insert below turns
                    // allItems into [A, C, B]. With the flag true, allItems keeps the input order
                    // [A, B, C].
                    if (it.isBuy) {
                        boughtItems.add(item)
                        if (boughtFilterLiveData.value == true) {
                            allItems.add(item)
                        }
                    } else {
                        allItems.add(item)
                    }
                }
                // A null flag is treated like false, so bought films are then moved to the
                // front of allItems.
                if (boughtFilterLiveData.value != true) {
                    allItems.addAll(0, boughtItems)
                }

                // 展示底片
                filmListLiveData.postValue(selectVisibleItems())
                // 初始化可移动、拖拽item
                portableInfoLiveData.postValue(
                    PortableInfo(
                        PortableControl.INIT,
                        -1,
                        recommendItems
                    )
                )
            }
        }
    }

    /**
     * Re-reads the current flag and show type to choose between the lists built by the last
     * setFilm.
     */
    fun postVisibleItems() {
        filmListLiveData.postValue(selectVisibleItems())
    }
}
