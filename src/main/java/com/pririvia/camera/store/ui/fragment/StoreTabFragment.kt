/*
 * Shows one tab of a store film list and routes taps on its items to detail pages, the camera
 * page, purchase or subscription. observeViewModel reads the tab index from the arguments and
 * merges three LiveData sources from an activity-scoped StoreViewModel into a MediatorLiveData.
 * The three sources are films keyed by tip, per-film button configs and the tab list. Once button
 * configs and this tab's tips are both non-empty, the observer builds the ordered film list and
 * hands it to a StoreListAdapter through updateAdapter. The adapter's click callbacks look films
 * up by tip in that list and call services fetched from Axis.
 */
package com.pririvia.camera.store.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.RxBus
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.film.api.FilmService
import com.pririvia.camera.store.R
import com.pririvia.camera.store.StoreServiceImpl
import com.pririvia.camera.store.adapter.StoreListAdapter
import com.pririvia.camera.store.viewmodel.StoreViewModel
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.web.api.WebService
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class StoreTabFragment : Fragment() {

    /**
     * Index into the tab list from the tabs LiveData, read from arguments in observeViewModel.
     */
    private var position = 0
    private var commonViewModel: ICommonViewModel? = null
    private var viewModel: StoreViewModel? = null
    private var films: List<Film>? = null
    /**
     * Ordered tips of this tab; cleared on every tab-list emission and refilled only when the
     * index is in range.
     */
    private var filmTips: MutableList<String> = mutableListOf()
    private var filmsByTip: Map<String, Film>? = null
    private var filmExtras: Map<String, Map<String, String>>? = null

    /**
     * Returns null when the fragment has no context; otherwise it installs a new adapter and
     * layout manager on R.id.list and wires the click callbacks.
     */
    private fun initListView(): StoreListAdapter? {
        if (context == null) {
            return null
        }
        val layoutManager = LinearLayoutManager(requireContext())
        val adapter = StoreListAdapter(requireContext())
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.list)?.layoutManager = layoutManager
        adapter.setOnItemClickListener(object : StoreListAdapter.OnItemClickListener {
            override fun onItemClick(tip: String) {
                if (context == null) {
                    return
                }
                // A tip missing from the current films list makes the click do nothing.
                films?.firstOrNull { it.tip == tip }?.let { film ->
                    val params = HashMap<String, String>()
                    params["key1"] = film.tip
                    StatisticsDispatcher.getInstance().logEventWithParams("40005", "1001", params)
                    // Polaroid or tear tips open a web view on the film's detail URL; every other
                    // tip goes to the film detail screen.
                    if (FilmUtil.isPolaroid(film.tip) || FilmUtil.isTear(film.tip)) {
                        Axis.getService(WebService::class.java)?.toPolaroidWebView(requireContext(), FilmUtil.getDetailUrl(film.tip), film.tip)
                    } else {
                        Axis.getService(FilmService::class.java)?.toFilmDetail(requireContext(), film.tip)
                    }
                }
            }

            override fun onUseClick(tip: String) {
                // Unlike onTryUseClick, this goes ahead when the tip is not in films and logs an
                // empty name.
                val name = films?.firstOrNull { it.tip == tip }?.name ?: ""
                LogUtils.i("Store use btn: $name")
                lifecycleScope.launch {
                    // The third argument is false here and true in onTryUseClick; the lambda posts
                    // the tip on RxBus under the matching key, and toCameraPage2 decides when that
                    // runs.
                    StoreServiceImpl.toCameraPage2(requireContext(), tip, false) {
                        RxBus.getInstance().post("STORE_KEY_USE_FILM", tip)
                    }
                }
            }

            override fun onTryUseClick(tip: String) {
                val name = films?.firstOrNull { it.tip == tip }?.name ?: return
                LogUtils.i("Store try btn: $name")
                lifecycleScope.launch {
                    StoreServiceImpl.toCameraPage2(requireContext(), tip, true) {
                        RxBus.getInstance().post("STORE_KEY_TRY_FILM", tip)
                    }
                }
            }

            override fun onPayClick(tip: String) {
                val film = films?.firstOrNull { it.tip == tip }
                if (film == null) {
                    LogUtils.i("Store buy, film not found!!")
                    return
                }
                val filmTip = film.tip
                LogUtils.i("Store buy: $filmTip")
                val params = HashMap<String, String>()
                params["key1"] = filmTip
                StatisticsDispatcher.getInstance().logEventWithParams("40005", "1004", params)
                // Launched in lifecycleScope, so the purchase call is cancelled along with the
                // fragment's lifecycle; requireActivity throws if the fragment is detached by
                // then.
                lifecycleScope.launch {
                    Axis.getService(UserCenterService::class.java)?.purchase(requireActivity(), film, 3)
                }
            }

            override fun onProClick(tip: String) {
                lifecycleScope.launch {
                    // A missing service or subscription manager ends the coroutine without
                    // logging; exceptions from subscribePay are caught and logged at debug level.
                    try {
                        LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                        val userCenterService = Axis.getService(UserCenterService::class.java) ?: return@launch
                        val manager = userCenterService.subscriptionManager ?: return@launch
                        manager.subscribePay(requireActivity(), 3)
                    } catch (ex: Exception) {
                        LogUtils.d("订阅失败", ex)
                    }
                }
            }
        })
        return adapter
    }

    /**
     * Reuses the adapter already on the list when it is a StoreListAdapter; otherwise it builds
     * one, which yields null without a context, and then nothing is updated.
     */
    private fun updateAdapter() {
        var adapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter as? StoreListAdapter
        if (adapter == null) {
            adapter = initListView()
        }
        adapter?.films = films
        adapter?.buttonConfigs = filmExtras
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.store_tab_fragment, container, false)
        observeViewModel()
        return view
    }

    /**
     * Clears the adapter so the RecyclerView no longer holds it, then removes the list from its
     * R.id.layout container.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.list)?.let {
            it.adapter = null
            view?.findViewById<FrameLayout>(R.id.layout)?.removeView(it)
        }
    }

    fun observeViewModel() {
        // With no arguments the fragment shows tab 0.
        position = arguments?.getInt(KEY_POSITION) ?: 0
        commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        // Scoped to the activity, so every tab fragment of that activity shares one StoreViewModel
        // and its LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)
        viewModel?.getFilmMapLiveData()?.let { filmMapLiveData ->
            viewModel?.getFilmPricesLiveData()?.let { filmPricesLiveData ->
                viewModel?.getTabsLiveData()?.let { filmTipsLiveData ->
                    // Fires whenever any of the three sources changes
                    val ready = MediatorLiveData<Boolean>()
                    ready.addSource(filmMapLiveData) { map ->
                        filmsByTip = map
                        ready.value = true
                    }
                    ready.addSource(filmPricesLiveData) { extras ->
                        filmExtras = extras
                        ready.value = true
                    }
                    ready.addSource(filmTipsLiveData) { tabs ->
                        filmTips.clear()
                        // Example: position 2 with two tabs returns here, leaving filmTips empty
                        // with no emission; the adapter keeps whatever list it last received.
                        if (tabs.size <= position) {
                            return@addSource
                        }
                        filmTips.addAll(tabs[position].filmList ?: emptyList())
                        ready.value = true
                    }
                    // Observing on the view lifecycle delivers values only while the view is at
                    // least started, so updateAdapter can find R.id.list.
                    ready.observe(viewLifecycleOwner) {
                        if (it) {
                            filmsByTip?.let { filmsByTip ->
                                filmExtras?.let { filmExtras ->
                                    if (filmExtras.isNotEmpty() && filmTips.isNotEmpty()) {
                                        // Keeps the tab's order and drops unknown tips: tips a, b,
                                        // c with only a and c in the map give films a, c. An empty
                                        // map still yields an empty list.
                                        films = filmTips.mapNotNull { filmsByTip[it] }
                                        updateAdapter()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        const val KEY_POSITION = "key_position"

        /**
         * Stores the position in the arguments Bundle, which the framework restores when it
         * recreates the fragment.
         */
        fun newInstance(position: Int): StoreTabFragment {
            val args = Bundle().apply {
                putInt(KEY_POSITION, position)
            }
            val fragment = StoreTabFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
