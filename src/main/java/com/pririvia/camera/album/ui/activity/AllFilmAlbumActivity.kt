/*
 * Shows the list of film albums and closes by sliding out to the bottom. onCreate subscribes to
 * two RxBus keys that close the screen and wires the background, setting and store buttons. It
 * also binds a one-column grid to the film photo list observed from the shared view model. Row
 * taps go to FilmAlbumClickListener. The bus subscriptions are kept in one CompositeDisposable,
 * which onDestroy releases.
 */
package com.pririvia.camera.album.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatisticsDispatcher
import app.camera.util.BuglyHelper
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.exitToBottom
import app.camera.util.launch
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.AllFilmAlbumItemAdapter
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.store.api.StoreService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import tv.athena.core.axis.Axis

class AllFilmAlbumActivity : FimoBaseActivity() {

    companion object {
        fun start(activity: FragmentActivity) {
            activity.launch(AllFilmAlbumActivity::class.java)
        }
    }

    override fun getLayoutId() = R.layout.album_all_film_activity

    val disposables = CompositeDisposable()

    override fun onLayoutReady() {

    }

    /**
     * The bus events, the background tap and the cover tap in FilmAlbumClickListener all close
     * through here, so exitToBottom follows each close.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        exitToBottom()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either store event closes this screen; errors in the stream are only reported to Bugly.
        disposables.add(RxBus.getInstance().getObservable("STORE_KEY_USE_FILM").subscribe({
            onBackPressed()
        }, { BuglyHelper.reportException(it as Throwable) }))
        disposables.add(RxBus.getInstance().getObservable("STORE_KEY_TRY_FILM").subscribe({
            onBackPressed()
        }, { BuglyHelper.reportException(it as Throwable) }))

        findViewById<View>(R.id.background)?.setOnClickListener {
            onBackPressed()
        }

        //布局适配
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        // The background is resized only on screens at least 1080 px wide and narrower than 16:9.
        // For example, 1080×2400 gives 0.45, which is below 0.5625. The float division keeps the
        // ratio from truncating to 0.
        if (screenWidth >= 1080f && screenWidth.toFloat() / screenHeight < 0.5625f) {
            val layoutParams = findViewById<View>(R.id.background).layoutParams as ConstraintLayout.LayoutParams
            // Height scales with screen height: 2400 * 80 / 1920 = 100, which is then passed
            // through dpToPx.
            layoutParams.height = ScreenUtils.dpToPx(screenHeight * 80F / 1920)
        }
        findViewById<RelativeLayout>(R.id.setting)?.setOnClickListener {
            StatisticsDispatcher.getInstance().logKeyValue("90001", "1001")
            Axis.getService(SettingService::class.java)?.toSetting(this)
        }
        findViewById<RelativeLayout>(R.id.store)?.setOnClickListener {
            StatisticsDispatcher.getInstance().logKeyValue("40001", "1001")
            Axis.getService(StoreService::class.java)?.toStore(this)
        }

        // When DataService is unavailable, viewModel is null: the list stays empty and the click
        // listener receives null.
        val viewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        val adapter = AllFilmAlbumItemAdapter(this)
        findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        findViewById<RecyclerView>(R.id.list)?.layoutManager = GridLayoutManager(this, 1)
        adapter.mOnItemClickListener = FilmAlbumClickListener(adapter, viewModel, this)
        // Each emission replaces the whole adapter data and redraws every row.
        viewModel?.queryCameraFilmPhotoList()?.observe(this, Observer {
            adapter.data = it
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Disposing stops the bus subscriptions from calling onBackPressed once the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

}
