/*
 * Keeps a list of Film records as JSON in SharedPrefsStore and draws three home-screen widget
 * layouts (2x2, 4x2, 4x4) from it. saveAndUpdate writes the list and then redraws;
 * restoreAndUpdate reads it back and redraws. Both end in updateAllWidgets, which reads the login
 * state once and hands the list to the three per-size builders. Each builder fills a fresh
 * RemoteViews, attaches deep-link PendingIntents and pushes it to every instance of its provider
 * by ComponentName. A remote cover loads later and pushes the same RemoteViews again once its
 * bitmap arrives.
 */
package com.pririvia.camera.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.IdRes

import com.pririvia.camera.R
import com.pririvia.camera.data.api.bean.Film
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.camera.util.BuglyHelper
import app.prefs.SharedPrefsStore
import app.image.ImageLoaderFactory
import app.camera.usecenter.UserCenterStore as UserInfoCache

object AppWidgetController {
    /**
     * Key under which saveAndUpdate writes and restoreAndUpdate reads the film list JSON.
     */
    const val widgetJsonKey = "widget_json"
    val gson = Gson()
    /**
     * filmIds, imageIds and nameIds are parallel: index i names the container, image and label of
     * slot i. The 4x4 widget uses all eight; the 4x2 widget uses the first four.
     */
    val filmIds = arrayListOf<Int>(R.id.film1, R.id.film2, R.id.film3, R.id.film4, R.id.film5, R.id.film6, R.id.film7, R.id.film8)
    val imageIds = arrayListOf<Int>(R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8)
    val nameIds = arrayListOf<Int>(R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5, R.id.name6, R.id.name7, R.id.name8)
    const val constOne = 1
    const val constFour = 4
    /**
     * Passed to setViewVisibility; 8 is the value of View.GONE.
     */
    const val visibilityGone = 8
    // 拉起 App 的 Request Code
    const val requestCodeWidget2x2 = 80000
    /**
     * Each film slot adds index + 1 to its widget's base, so 4x2 slot index 2 gets 81003 and 4x4
     * slot index 7 gets 82008. Bases 1000 apart keep every slot's PendingIntent separate from the
     * panel click and from other slots.
     */
    const val requestCode4x2 = 81000
    const val requestCode4x4 = 82000
    const val requestCodeMyFilm = 83000

    /**
     * With no context the dp value is truncated and not scaled. Otherwise it is rounded half up,
     * e.g. 25 dp at density 2.75 gives 68.75 + 0.5 = 69.25, so 69 px.
     */
    private fun dpToPx(context: Context?, dpValue: Float): Int {
        if (context == null) {
            return dpValue.toInt()
        }
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Each value is a substring searched for in Film.picture by getPictureType.
     */
    enum class Type(val value: String) {
        PIC_120("120"), PIC_135("135"), PIC_XPAN("xpan"),
    }

    /**
     * Uses tagName when it is non-empty, otherwise falls back to name.
     */
    fun getDisplayName(film: Film): String {
        return film.tagName.isNullOrEmpty().let {
            if (it == true) {
                film.name
            } else {
                film.tagName ?: ""
            }
        }
    }

    /**
     * A null context returns before anything is stored. The list is written before drawing so a
     * later restoreAndUpdate redraws the same films.
     */
    fun saveAndUpdate(context: Context?, filmList: List<Film>) {
        if (context == null) {
            return
        }
        val filmJson = gson.toJson(filmList)
        SharedPrefsStore.putString(widgetJsonKey, filmJson)
        updateAllWidgets(context, filmList)
    }

    fun restoreAndUpdate(context: Context) {
        // This path initialises the store itself with the given context before reading;
        // saveAndUpdate writes without doing so.
        SharedPrefsStore.init(context)
        val filmJson = SharedPrefsStore.getString(widgetJsonKey, "")
        // A missing or empty value gives an empty list, which draws every widget in its empty
        // state.
        val filmList: ArrayList<Film> = if (filmJson.isNullOrEmpty()) {
            arrayListOf()
        } else {
            try {
                // The TypeToken subclass keeps the generic ArrayList<Film> type at runtime, so
                // Gson builds Film elements rather than generic maps.
                val token: java.lang.reflect.Type = FilmListTypeToken().type
                gson.fromJson(filmJson, token)
            } catch (e: Exception) {
                e.printStackTrace()
                // On unreadable JSON the widgets are drawn empty, and the return skips the normal
                // update below.
                updateAllWidgets(context, arrayListOf())
                return
            }
        }

        updateAllWidgets(context, filmList)
    }

    private fun updateAllWidgets(context: Context, list: List<Film>) {
        val message = "AppWidgetUpdate: ${list.size} | $list"
        val manager = AppWidgetManager.getInstance(context)
        // A non-empty token counts as logged in; only then do the 4x2 and 4x4 widgets show a
        // my-collection slot.
        val isLogin = UserInfoCache.getToken().isNotEmpty()
        update2x2(context, manager, list)
        update4x2(context, manager, list, isLogin)
        update4x4(context, manager, list, isLogin)
    }

    /**
     * Checks run in the order 120, 135, xpan and the first match wins, so a picture containing
     * both "120" and "xpan" counts as 120. A picture matching none defaults to 135.
     */
    private fun getPictureType(film: Film): Type {
        return if (film.picture.contains(Type.PIC_120.value)) {
            Type.PIC_120
        } else if (film.picture.contains(Type.PIC_135.value)) {
            Type.PIC_135
        } else if (film.picture.contains(Type.PIC_XPAN.value)) {
            Type.PIC_XPAN
        } else {
            Type.PIC_135
        }
    }

    /**
     * Shows only the first film of the list.
     */
    private fun update2x2(context: Context, manager: AppWidgetManager, list: List<Film>) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_widget_2x2)
        val componentName = ComponentName(context, AppWidget2x2::class.java)
        // With no films all film views are hidden and a tap opens the app with no film selected.
        if (list.isNullOrEmpty()) {
            views.setViewVisibility(R.id.film_expand_135, visibilityGone)
            views.setViewVisibility(R.id.film_image_135, visibilityGone)
            views.setViewVisibility(R.id.film_expand_120, visibilityGone)
            views.setViewVisibility(R.id.film_image_120, visibilityGone)
            views.setViewVisibility(R.id.film_name, visibilityGone)
            val pendingIntent = PendingIntent.getActivity(context, requestCodeWidget2x2, createFilmIntent(null), PendingIntent.FLAG_CANCEL_CURRENT)
            views.setOnClickPendingIntent(R.id.widget_2x2, pendingIntent)
            manager.updateAppWidget(componentName, views)
            return
        }
        val film = list.first()
        // 120 films and the other types use separate frame and image pairs; exactly one pair is
        // made visible.
        when (getPictureType(film)) {
            Type.PIC_120 -> {
                views.setViewVisibility(R.id.film_expand_135, visibilityGone)
                views.setViewVisibility(R.id.film_image_135, visibilityGone)
                views.setViewVisibility(R.id.film_expand_120, View.VISIBLE)
                views.setViewVisibility(R.id.film_image_120, View.VISIBLE)
                views.setViewVisibility(R.id.film_name, View.VISIBLE)
                // A film with an empty cover2d gets no picture; setImage skips the empty path.
                setImage(context, views, R.id.film_image_120, film.cover2d.firstOrNull() ?: "", AppWidget2x2::class.java)
                views.setTextViewText(R.id.film_name, getDisplayName(film))
            }

            // xpan shares the 135 frame.
            Type.PIC_135, Type.PIC_XPAN -> {
                views.setViewVisibility(R.id.film_expand_135, View.VISIBLE)
                views.setViewVisibility(R.id.film_image_135, View.VISIBLE)
                views.setViewVisibility(R.id.film_expand_120, visibilityGone)
                views.setViewVisibility(R.id.film_image_120, visibilityGone)
                views.setViewVisibility(R.id.film_name, View.VISIBLE)
                setImage(context, views, R.id.film_image_135, film.cover2d.firstOrNull() ?: "", AppWidget2x2::class.java)
                views.setTextViewText(R.id.film_name, getDisplayName(film))
            }
        }
        // A tap on the whole widget opens the deep link for the first film.
        val pendingIntent = PendingIntent.getActivity(context, requestCodeWidget2x2, createFilmIntent(film), PendingIntent.FLAG_CANCEL_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_2x2, pendingIntent)
        manager.updateAppWidget(componentName, views)
    }

    private fun update4x2(context: Context, manager: AppWidgetManager, list: List<Film>, isLogin: Boolean) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_widget_4x2)
        // The panel tap opens the app with no film; the film and collection images set their own
        // click intents below.
        val pendingIntent = PendingIntent.getActivity(context, requestCode4x2, createFilmIntent(null), PendingIntent.FLAG_CANCEL_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_4x2, pendingIntent)
        val componentName = ComponentName(context, AppWidget4x2::class.java)
        // Fills up to four slots; return@forEachIndexed skips to the next element, so films past
        // index 3 are ignored.
        list.forEachIndexed { index, film ->
            if (index >= constFour) {
                return@forEachIndexed
            }
            views.setViewVisibility(filmIds[index], View.VISIBLE)
            // When logged in, the fourth slot (index 3) shows my collection instead of the fourth
            // film.
            if (index == constFour - constOne && isLogin) {
                setMyCollectionSlot(views, imageIds[index], nameIds[index], context)
                return@forEachIndexed
            }
            views.setTextViewText(nameIds[index], getDisplayName(film))
            bindFilmSlot(context, views, imageIds[index], requestCode4x2 + index + constOne, film, AppWidget4x2::class.java)
        }
        val size = list.size
        // With fewer than four films, the slot after the last film becomes my collection if logged
        // in and the rest are hidden. For 2 films logged in: slots 0 and 1 show films, 2 is the
        // collection, 3 is gone. For 2 films logged out: slots 2 and 3 are gone.
        if (size < constFour) {
            var visibleIndex = size
            if (isLogin) {
                views.setViewVisibility(filmIds[visibleIndex], View.VISIBLE)
                setMyCollectionSlot(views, imageIds[visibleIndex], nameIds[visibleIndex], context)
                visibleIndex++
            }
            for (index in visibleIndex until constFour) {
                views.setViewVisibility(filmIds[index], visibilityGone)
            }
        }
        manager.updateAppWidget(componentName, views)
    }

    private fun update4x4(context: Context, manager: AppWidgetManager, list: List<Film>, isLogin: Boolean) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_widget_4x4)
        val pendingIntent = PendingIntent.getActivity(context, requestCode4x4, createFilmIntent(null), PendingIntent.FLAG_CANCEL_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_4x4, pendingIntent)
        val componentName = ComponentName(context, AppWidget4x4::class.java)
        // Same scheme as update4x2 over eight slots; when logged in, index 7 becomes my
        // collection.
        list.forEachIndexed { index, film ->
            if (index >= 8) {
                return@forEachIndexed
            }
            views.setViewVisibility(filmIds[index], View.VISIBLE)
            if (index == 8 - constOne && isLogin) {
                setMyCollectionSlot(views, imageIds[index], nameIds[index], context)
                return@forEachIndexed
            }
            views.setTextViewText(nameIds[index], getDisplayName(film))
            bindFilmSlot(context, views, imageIds[index], requestCode4x4 + index + constOne, film, AppWidget4x4::class.java)
        }
        val size = list.size
        // With fewer than four films, the slots after the films (and after the collection slot
        // when logged in) are hidden with GONE up to slot 7.
        if (size < constFour) {
            var visibleIndex = size
            if (isLogin) {
                views.setViewVisibility(filmIds[visibleIndex], View.VISIBLE)
                setMyCollectionSlot(views, imageIds[visibleIndex], nameIds[visibleIndex], context)
                visibleIndex++
            }
            for (index in visibleIndex until 8) {
                views.setViewVisibility(filmIds[index], visibilityGone)
            }
        } else {
            // With four to seven films the trailing slots are made INVISIBLE, which keeps their
            // space in the layout. For 5 films logged in: slots 0 to 4 show films, 5 is the
            // collection, 6 and 7 are invisible. With eight or more films nothing is hidden.
            if (size < 8) {
                var visibleIndex = size
                if (isLogin) {
                    views.setViewVisibility(filmIds[visibleIndex], View.VISIBLE)
                    setMyCollectionSlot(views, imageIds[visibleIndex], nameIds[visibleIndex], context)
                    visibleIndex++
                }
                for (index in visibleIndex until 8) {
                    views.setViewVisibility(filmIds[index], View.INVISIBLE)
                }
            }
        }
        manager.updateAppWidget(componentName, views)
    }

    /**
     * Sets the slot's cover, padding and click intent according to the film's picture type.
     */
    private fun <T> bindFilmSlot(context: Context, views: RemoteViews, @IdRes imageId: Int, requestCode: Int, film: Film, clazz: Class<T>) {
        var top = 0
        var right = 0
        var bottom = 0
        when (getPictureType(film)) {
            Type.PIC_120 -> {
                top = dpToPx(context, 4f)
                right = dpToPx(context, 0f)
                bottom = dpToPx(context, 4f)
            }

            Type.PIC_135, Type.PIC_XPAN -> {
                top = dpToPx(context, 2f)
                right = dpToPx(context, 8f)
                bottom = dpToPx(context, 2f)
            }
        }
        // Likewise, an empty cover2d leaves the slot without a picture.
        setImage(context, views, imageId, film.cover2d.firstOrNull() ?: "", clazz)
        // setViewPadding takes left, top, right, bottom. So a 120 film gets 4 dp left and right
        // and no top padding, while 135 and xpan films get 2 dp left and right and 8 dp on top.
        views.setViewPadding(imageId, top, right, bottom, 0)

        // Each slot opens its own film's deep link under its own request code.
        val pendingIntent = PendingIntent.getActivity(context, requestCode, createFilmIntent(film), PendingIntent.FLAG_CANCEL_CURRENT)
        views.setOnClickPendingIntent(imageId, pendingIntent)
    }

    private fun <T> setImage(context: Context, views: RemoteViews, @IdRes imageId: Int, url: String, clazz: Class<T>) {
        // Any path containing "http" is loaded remotely; anything else, including the empty
        // string, is treated as a local file path.
        if (url.contains("http")) {
            // The loader and callback hold the application context rather than the caller's
            // context.
            val appContext = context.applicationContext
            ImageLoaderFactory.forContext(appContext).setUrl(url)
                .loadBitmap(
                    {
                        views.setImageViewBitmap(imageId, it)
                        val manager = AppWidgetManager.getInstance(appContext)
                        val componentName = ComponentName(appContext, clazz)
                        // The earlier updateAppWidget went out without this bitmap, so the whole
                        // RemoteViews is pushed again to every widget of clazz.
                        manager.updateAppWidget(componentName, views)
                    },
                    {
                        // Load failures are only reported; the slot keeps no picture.
                        BuglyHelper.reportException(it)
                    }
                )
        } else {
            // decodeFile returns null for a missing or unreadable file, and the image is then left
            // unset.
            val bitmap = BitmapFactory.decodeFile(url) ?: return
            views.setImageViewBitmap(imageId, bitmap)
        }
    }

    // 设置【我的收藏】
    private fun setMyCollectionSlot(views: RemoteViews, @IdRes imageId: Int, @IdRes textId: Int, context: Context) {
        // Uses the bundled my-collection picture, so this slot needs no loading; setViewPadding
        // gives it 25 dp of top padding.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.appwidget_box_my_film)
        views.setImageViewBitmap(imageId, bitmap)
        views.setViewPadding(imageId, dpToPx(context, 0f), dpToPx(context, 25f), dpToPx(context, 0f), 0)

        // Every collection slot in every widget uses the same request code and intent, so
        // FLAG_UPDATE_CURRENT makes them share one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            requestCodeMyFilm,
            Intent(Intent.ACTION_VIEW, Uri.parse("filmcam://app.example?type=openMyCollect")),
            PendingIntent.FLAG_UPDATE_CURRENT,
        )
        views.setOnClickPendingIntent(imageId, pendingIntent)
        views.setTextViewText(textId, context.getString(R.string.appwidget_my_collection))
    }

    // 设置卡片点击后需要跳转的 URI
    private fun createFilmIntent(film: Film?): Intent {
        // Without a film the intent only opens the app. With a film the query carries type=useFilm
        // plus the film's id and tip, inserted as they are.
        return if (film == null) {
            Intent(Intent.ACTION_VIEW, Uri.parse("filmcam://app.example"))
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("filmcam://app.example?type=useFilm&id=${film.id}&tip=${film.tip}"))
        }
    }

    /**
     * Concrete subclass so that .type yields the full ArrayList<Film> type for gson.fromJson.
     */
    class FilmListTypeToken : TypeToken<ArrayList<Film>>()

}
