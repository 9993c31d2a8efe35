/*
 * Runs the film search screen. A search field sends each query to the shared common view model,
 * and the results, with prices from queryFilmPhoto, are posted to SearchViewModel. SearchFragment
 * is placed in fmFilms to show them. The activity also keeps the film map from SearchViewModel so
 * it can match the string key of a RxBus use or try event against Film.tip; a match logs
 * statistics and closes the screen. Tapping outside the focused EditText, or pausing the activity,
 * hides the keyboard.
 */
package com.pririvia.camera.store.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.store.R
import com.pririvia.camera.store.api.config.StoreConst
import com.pririvia.camera.store.ui.fragment.SearchFragment
import com.pririvia.camera.store.viewmodel.SearchViewModel
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity

import app.camera.util.RxBus
import app.camera.util.UserSession
import ui.toast.FimoToast as ToastUtils
import app.stats.StatisticsDispatcher

import tv.athena.core.axis.Axis

class SearchActivity : FimoBaseUserActivity() {

    companion object {
        /**
         * Checks the network before starting; with no network it shows a long toast and never
         * opens the activity.
         */
        fun launch(context: Context) {
            if (!UserSession.isNetworkAvailable()) {
                ToastUtils.showLongResourceIn(context, R.string.common_check_network_for_store)
                return
            }
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    /**
     * Comes from DataService through Axis in onAfterInit; if the service is absent it stays null,
     * and every search call then does nothing because each use is null-safe.
     */
    private var commonViewModel: ICommonViewModel? = null
    private var searchViewModel: SearchViewModel? = null
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Holds the latest map from SearchViewModel's live data; until the first emission it is null,
     * and use/try events are ignored.
     */
    private var films: Map<String, Film>? = null

    override fun getLayoutId(): Int {
        return R.layout.store_search_activity
    }

    /**
     * On ACTION_DOWN it may hide the keyboard, then dispatches normally. Other actions go to the
     * window first, and reach super only if the window did not consume them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard()
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else super.dispatchTouchEvent(ev)
    }

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        val dataService = Axis.getService(DataService::class.java)
        commonViewModel = dataService?.getCommonViewModel(this)
        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        searchViewModel?.getFilmMapLiveData()?.observe(this, Observer<Map<String, Film>> {
            setFilms(it)
        })
        val fragment = SearchFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        // The replace is added to the back stack, so the system back key first pops this
        // transaction; nav_back calls finish directly instead.
        transaction.replace(R.id.fmFilms, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onInitViews() {
        super.onInitViews()
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { v -> onBackClick(v) }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener { v -> onSearchClick(v) }
        // Both subscriptions are kept in disposables so onDestroy can clear them.
        disposables.add(RxBus.getInstance().getObservable(StoreConst.K_STORE_USE_FILM)
            .subscribe { o ->
                onUseFilmEvent(o)
            })
        disposables.add(RxBus.getInstance().getObservable(StoreConst.K_STORE_TRY_FILM)
            .subscribe { o ->
                onTryFilmEvent(o)
            })
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        focusSearchInput()
        // The listener returns true for every editor action, but only IME_ACTION_SEARCH hides the
        // keyboard and runs a search.
        findViewById<EditText>(R.id.edit).setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(
                v,
                actionId,
                event
            )
        }
    }

    override fun onLayoutReady() {

    }

    private fun onUseFilmEvent(o: Any?) {
        val key = o as String
        // Picks the last film whose tip equals the event key, so filmCode equals the key itself;
        // with no match, or films still null, nothing is logged and the activity stays open.
        val filmCode =
            films?.values?.lastOrNull { film -> film.tip == key }?.tip ?: return
        LogUtils.i("Store use: $filmCode")
        //统计
        val map = HashMap<String, String>()
        map.put("key1",filmCode)
        StatisticsDispatcher.getInstance().logEventWithParams("40005", "1003",map)
        finish()
    }

    private fun onTryFilmEvent(o: Any?) {
        // Matches the same way as onUseFilmEvent; only the event value sent to statistics and the
        // log text differ.
        val key = o as String
        val filmCode =
            films?.values?.lastOrNull { film -> film.tip == key }?.tip ?: return
        //统计
        val map = HashMap<String, String>()
        map.put("key1",filmCode)
        StatisticsDispatcher.getInstance().logEventWithParams("40005", "1002",map)
        LogUtils.i("Store try: $filmCode")
        finish()
    }

    private fun onSearchEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard()
            searchFilms(findViewById<EditText>(R.id.edit).text.toString())
        }
        return true
    }

    /**
     * 判断是否点击edittext之外的地方
     */
    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        // Builds the EditText's bounds from its window location and size. The inequalities are
        // strict, so edge pixels count as outside: with left 100 and width 200, x = 100 or 300 is
        // outside and x = 150 is inside. Any focused view that is not an EditText is never treated
        // as outside.
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val top = leftTop[1]
            val left = leftTop[0]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    private fun searchFilms(content: String) {
        // Statistics are logged before the empty check, so empty attempts are counted too.
        StatisticsDispatcher.getInstance().logKeyValue("40004", "1002")
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortMessage(resources.getString(R.string.store_search_edit))
            return
        }
        // Each search observes a new LiveData tied to this activity's lifecycle.
        commonViewModel?.querySearchFilms(content)?.observe(this, Observer {
            showSearchResult(it)
        })
    }

    private fun showSearchResult(films: List<Film>) {
        // An empty result still shows the toast and then goes on to post an empty list and its
        // prices.
        if (films.size == 0) {
            ToastUtils.showShortMessage(resources.getString(R.string.store_search_nothing))
        }
        lifecycleScope.launchWhenCreated {
            var pairPrices: List<FilmPhotoBean>? = null
            // Waits for the price lookup before posting anything. If commonViewModel is null,
            // pairPrices stays null and null is posted. Films are posted before prices.
            commonViewModel?.queryFilmPhoto(films, 5)?.run {
                pairPrices = this.await()
            }
            searchViewModel?.postFilms(films)
            searchViewModel?.postFilmPrices(pairPrices)
        }

    }

    private fun focusSearchInput() {
        findViewById<EditText>(R.id.edit).isFocusable = true
        findViewById<EditText>(R.id.edit).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.edit).requestFocus()
        // Asks the window to keep the soft keyboard visible, so it opens as soon as the field is
        // focused.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun setFilms(films: Map<String, Film>?) {
        this.films = films
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSearchClick(view: View) {
        searchFilms(findViewById<EditText>(R.id.edit).text.toString())
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onDestroy() {
        // Clearing disposes both RxBus subscriptions, so no event reaches this activity after it
        // is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    @SuppressLint("WrongConstant")
    fun hideKeyboard() {
        val v = currentFocus
        // With no focused view, or a view with no window token, there is nothing to hide from.
        if (v == null || v.windowToken == null) {
            return
        }
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

}
