/*
 * Runs the photo preview screen. A CropPreviewHelper over preview_main does the rendering, and a
 * CropPreviewViewModel holds the data. Two LiveData sources feed the view model: films from the
 * DataService common view model, and store tabs from OvoService. Each tab list is published and
 * rebuilds a ViewPager with one CropPreviewFagment per tab, tied to the TabLayout. The helper
 * renders again on resume and after request 13132 returns OK. renderIfPermitted renders only while
 * hasPermission is true.
 */
package com.pririvia.camera.gallery.crop

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import crop.launch.CropLauncher
import app.camera.filter.model.TryOriginalState
import app.camera.util.StatusBarUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.adapter.AlbumPreviewAdapter
import com.pririvia.camera.gallery.crop.helper.CropPreviewHelper
import com.pririvia.camera.gallery.crop.model.CropPreviewViewModel
import com.pririvia.camera.netcenter.api.bean.StoreTab
import com.pririvia.camera.ovo.api.OvoService
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class CropPreviewActivity : BaseCropActivity() {
    /**
     * This is set in a coroutine started in onPreInit. onInitData uses it with !!, so it must be
     * set by then.
     */
    private var previewViewModel: CropPreviewViewModel? = null
    private var commonViewModel: ICommonViewModel? = null
    private var previewHelper: CropPreviewHelper? = null

    override fun getLayoutId(): Int = R.layout.gallery_crop_preview_activity

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        // If DataService is not available, this stays null and observeFilms quietly does nothing.
        commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        LogUtils.i("已内购的胶卷商品标识: ${commonViewModel?.boughtFilmsGoodTip()}")
        observeFilms()
        // Every time the store tab list is emitted, the pager and its tabs are built again.
        Axis.getService(OvoService::class.java)?.getStoreTabFilmList()?.observe(this,
            androidx.lifecycle.Observer { list ->
                onStoreTabsLoaded(list)
            })
        lifecycleScope.launch {
            val tip =this@CropPreviewActivity.intent.getStringExtra("tip") ?: ""
            previewViewModel?.init(this@CropPreviewActivity, tip)
            previewHelper?.handleIntent(intent)
        }
        // postValue queues false for the main thread instead of setting it at once.
        previewViewModel?.stateLiveData?.postValue(false)
    }

    override fun onPreInit() {
        super.onPreInit()
        LogUtils.i("进入裁剪页了")
        lifecycleScope.launch {
            previewViewModel = ViewModelProvider(this@CropPreviewActivity).get(CropPreviewViewModel::class.java)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitViews() {
        super.onInitViews()
        previewHelper?.bindListeners()
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // Like the line above it, this throws if the coroutine in onPreInit has not yet set
        // previewViewModel.
        previewHelper = CropPreviewHelper(this, findViewById(R.id.preview_main), previewViewModel!!)

        // The shared toolbar is changed for preview: the top save button is shown, and the title
        // becomes the photo preview string.
        val btnSave = findViewById<FimoButton>(R.id.btn_crop_save_top)
        btnSave.visibility = View.VISIBLE
        val tvTitle = findViewById<FimoTextView>(R.id.tv_gallery_folder)
        tvTitle.setText(resources.getString(R.string.gallery_photo_preview))

        StatusBarUtils.addTopMargin(findViewById(R.id.toolbar))
        previewHelper?.adjustLayoutMargins()
    }

    override fun onLayoutReady() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 13132) {
            // Request 13132 came back OK: render again and mark the permission as granted
            previewHelper?.startRenderWithVipCheck(true)
            hasPermission = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The mark for 11 is set only when isTryOriginalDismissed(11) is true.
        if (TryOriginalState.isTryOriginalDismissed(11)) {
            TryOriginalState.markTryOriginalChecked(11)
        }
        previewHelper?.release()
        CropLauncher.getInstance().reset()
    }

    override fun onResume() {
        super.onResume()
        previewHelper?.retryRenderIfNeeded()
    }

    override fun onStop() {
        super.onStop()
        previewHelper?.onStop()
    }

    private fun setupPager(list: List<StoreTab>) {
        val fragmentList = arrayListOf<CropPreviewFagment>()
        // Creates one fragment per tab; for 3 tabs that is indices 0 to 2, three fragments.
        for (index in 0 until list.size) {
            fragmentList.add(CropPreviewFagment.FACTORY.newInstance(index))
        }
        val adapter = AlbumPreviewAdapter(supportFragmentManager, list, fragmentList)
        // With a limit of 5, up to five pages on each side of the current one stay alive, so up to
        // eleven pages at once. The limit is set before the adapter is attached.
        findViewById<ViewPager>(R.id.viewpager)?.setOffscreenPageLimit(5)
        findViewById<ViewPager>(R.id.viewpager)?.adapter = adapter
    }


    private fun observeFilms() {
        commonViewModel?.queryAllFilm()
            ?.observe(this, Observer {
                loadData(it)
            })
    }

    private fun onStoreTabsLoaded(list: List<StoreTab>) {
        // A copy of the list is published, so the view model does not hold the list that the
        // LiveData emitted.
        previewViewModel?.publishStoreTabs(ArrayList(list))
        setupPager(list)
        // This must come after setupPager attaches the adapter, because the TabLayout builds its
        // tabs from the pager's current adapter.
        findViewById<TabLayout>(R.id.tabLayout)?.apply { setupWithViewPager(this@CropPreviewActivity.findViewById<ViewPager>(R.id.viewpager)) }
    }

    private fun loadData(films: List<Film>) {
        // launchWhenCreated waits until the activity is at least CREATED before it publishes the
        // films.
        lifecycleScope.launchWhenCreated {
            previewViewModel?.publishFilmMap(films)
        }
    }

    fun renderIfPermitted(fromVipSuccess: Boolean) {
        // This returns without rendering until hasPermission is true, for example after request
        // 13132 has come back OK.
        if (!hasPermission) return
        previewHelper?.startRenderWithVipCheck(fromVipSuccess)
    }
}
