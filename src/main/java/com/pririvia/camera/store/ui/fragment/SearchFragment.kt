/*
 * Shows a store list of films fed by an activity-scoped search view model, and routes taps on rows
 * to detail pages, camera pages, subscription or purchase. A MediatorLiveData merges the films
 * feed and the button-label feed. Each emission copies its data into fragment fields and signals
 * readiness, but the list is drawn only once labels exist. The RecyclerView adapter is built on
 * the first draw and reused after that. Click callbacks find a film by its tip in the local films
 * list, so they act on whatever the last films emission held.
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
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.film.api.FilmService
import com.pririvia.camera.store.R
import com.pririvia.camera.store.StoreServiceImpl
import com.pririvia.camera.store.adapter.StoreListAdapter
import com.pririvia.camera.store.viewmodel.SearchViewModel
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.web.api.WebService
import app.camera.util.RxBus
import app.stats.StatisticsDispatcher
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class SearchFragment : Fragment() {

    companion object {
        fun newInstance() = SearchFragment()
    }

    private var commonViewModel: ICommonViewModel? = null
    /**
     * Taken from the activity's ViewModelProvider, so it outlives this fragment's view and is
     * shared with anything else in the same activity that asks for SearchViewModel.
     */
    private var viewModel: SearchViewModel? = null
    /**
     * Set to an empty list in bindViewModel and refilled in place on each films emission; it is
     * never set back to null, so the null checks on it later do not hold anything back.
     */
    private var films: MutableList<Film>? = null
    /**
     * Stays null until the prices feed first emits, which is what holds back the first draw of the
     * list; it is handed to the adapter as its button configuration.
     */
    private var labels: Map<String, Map<String, String>>? = null

    /**
     * If either feed getter returns null, the method returns with films already reset to an empty
     * list and nothing observed. The mediator forwards source updates only while it is observed,
     * which here follows the view lifecycle.
     */
    private fun bindViewModel() {
        commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        viewModel = ViewModelProvider(requireActivity())[SearchViewModel::class.java]
        films = ArrayList()
        val filmLiveData = viewModel?.getFilmsLiveData() ?: return
        val priceLiveData = viewModel?.getFilmPricesLiveData() ?: return
        MediatorLiveData<Boolean>().apply {
            addSource(filmLiveData) {
                onFilmsLoaded(this, it)
            }
            addSource(priceLiveData) {
                onLabelsLoaded(this, it)
            }
        }.observe(viewLifecycleOwner) {
            onReadyChanged(it)
        }
    }

    /**
     * Clears and refills the same list instance rather than replacing it, so any holder of that
     * reference sees the new contents.
     */
    private fun onFilmsLoaded(mediatorLiveData: MediatorLiveData<Boolean>, list: List<Film>) {
        //刷新
        films?.clear()
        list.toMutableList().forEach {
            films?.add(it)
        }
        mediatorLiveData.value = true
    }

    private fun onLabelsLoaded(mediatorLiveData: MediatorLiveData<Boolean>, map: Map<String, Map<String, String>>) {
        labels = map
        mediatorLiveData.value = true
    }

    /**
     * Example: if films emit first, ready is true but labels is still null, so nothing is drawn.
     * When the prices feed emits, both are present and the list is drawn with the films already
     * stored. After that, every emission from either feed redraws.
     */
    private fun onReadyChanged(ready: Boolean) {
        // 数据可用后触发列表刷新
        if (!ready) return
        if (films == null) return
        if (labels == null) return
        refreshList()
    }

    /**
     * Returns null when there is no context. When the view or its RecyclerView is missing, the
     * adapter is still built and returned but not attached, so the next refresh builds another
     * one.
     */
    private fun initListView(): StoreListAdapter? {
        if (context == null) return null
        val layoutMg = LinearLayoutManager(requireContext())
        val adapter = StoreListAdapter(requireContext())
        view?.findViewById<RecyclerView>(R.id.list)?.apply {
            this.adapter = adapter
            this.layoutManager = layoutMg
        }
        adapter.itemClickListener = object : StoreListAdapter.OnItemClickListener {
            override fun onItemClick(tip: String) {
                if (context == null) return
                // Takes the first film whose tip matches; an unknown tip ends the click silently.
                val film = films?.firstOrNull {
                    it.tip == tip
                } ?: return
                // 埋点：素材点击
                val hashMap = HashMap<String, String>()
                hashMap["key1"] = film.tip
                StatisticsDispatcher.getInstance().logEventWithParams("40005", "1001", hashMap)
                // Films that FilmUtil reports as polaroid or tear open a web page at their detail
                // URL; all others go to the film detail screen.
                if (FilmUtil.isPolaroid(film.tip) || FilmUtil.isTear(film.tip)) {
                    val path = FilmUtil.getDetailUrl(film.tip)
                    Axis.getService(WebService::class.java)?.toPolaroidWebView(
                        requireContext(), path, film.tip
                    )
                } else {
                    val fs: FilmService? = Axis.getService(FilmService::class.java)
                    fs?.toFilmDetail(requireContext(), film.tip)
                }
            }

            override fun onTryUseClick(tip: String) {
                // A missing film or a null name aborts the try action before any logging or
                // navigation.
                val name = films?.firstOrNull {
                    it.tip == tip
                }?.name ?: return
                LogUtils.i("Store try btn: $name")
                // The coroutine runs in the fragment's lifecycle scope and is cancelled when that
                // lifecycle is destroyed; the callback posts the tip on the RxBus under the try
                // key.
                lifecycleScope.launch {
                    StoreServiceImpl.toCameraPage2(requireContext(), tip, true) {
                        RxBus.getInstance().post("STORE_KEY_TRY_FILM", tip)
                    }
                }
            }

            // Any exception from the subscription call is caught and logged at debug level; a
            // missing service or subscription manager returns silently.
            override fun onProClick(tip: String) {
                // 在试用到期页点击订阅 VIP 按钮
                lifecycleScope.launch {
                    try {
                        LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                        // 调用 UserCenterService 的订阅支付接口
                        val userCenterService = Axis.getService(UserCenterService::class.java)
                        val subscriptionManager = userCenterService?.subscriptionManager ?: return@launch

                        subscriptionManager.subscribePay(requireActivity(), 3)
                    } catch (e: Exception) {
                        LogUtils.d("订阅失败", e)
                    }
                }
            }

            override fun onPayClick(tip: String) {
                
                val curFilm = films?.firstOrNull { it.tip == tip }
                
                if (curFilm == null) {
                    LogUtils.i("Store buy, film not found!!")
                    return
                }
                // The value logged and tracked here is the film's tip, not its name.
                val name = curFilm.tip
                LogUtils.i("Store buy: $name")
                // 埋点：购买素材item
                val hashMap = HashMap<String, String>()
                hashMap["key1"] = name
                StatisticsDispatcher.getInstance().logEventWithParams("40005", "1004", hashMap)
                lifecycleScope.launch {
                    Axis.getService(UserCenterService::class.java)?.purchase(requireActivity(), curFilm, 3)
                }
            }

            // Unlike the try action, an unknown tip does not stop this one: the name only feeds
            // the log line, and navigation goes ahead with the raw tip.
            override fun onUseClick(tip: String) {
                val name = films?.firstOrNull {
                    it.tip == tip
                }?.name ?: ""
                LogUtils.i("Store use btn: $name")
                lifecycleScope.launch {
                    StoreServiceImpl.toCameraPage2(requireContext(), tip, false) {
                        RxBus.getInstance().post("STORE_KEY_USE_FILM", tip)
                    }
                }
            }
        }
        return adapter
    }

    /**
     * Reuses the adapter already attached to the list when there is one, otherwise builds it; the
     * whole data set is pushed and notifyDataSetChanged redraws every row.
     */
    private fun refreshList() {
        var listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter as? StoreListAdapter
        if (listAdapter == null) {
            listAdapter = initListView()
        }
        listAdapter?.films = films
        //init button state
        listAdapter?.buttonConfigs = labels
        listAdapter?.notifyDataSetChanged()
    }

    /**
     * The view-model observation is set up here, before the root view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.store_tab_fragment, container, false)
        bindViewModel()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = null
        // Empties the local list and then posts that same, now-empty list to the shared view
        // model.
        films?.clear()
        films?.let {
            viewModel?.postFilms(it)
        }
        val layout = view?.findViewById<FrameLayout>(R.id.layout)
        // If the RecyclerView cannot be found, the method returns here and nothing is removed from
        // the frame layout.
        layout?.removeView(view?.findViewById<RecyclerView>(R.id.list) ?: return)
    }
}
