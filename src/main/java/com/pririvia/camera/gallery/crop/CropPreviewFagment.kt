/*
 * Shows one tab of horizontally scrolling film previews on the crop screen, taking its film ids
 * from a view model shared by the whole activity and picked by the tab position argument. A
 * MediatorLiveData merges the film map and the tab list; once both have arrived, the ids become
 * films, are narrowed to usable ones when offline, and are pushed into an adapter that is created
 * on the first update. A separate source only refreshes which film tip the adapter highlights.
 * Tapping a film plays a short sound, loads the film through the view model and asks the hosting
 * CropPreviewActivity to render again.
 */
package com.pririvia.camera.gallery.crop

import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.adapter.AlbumPreviewListAdapter
import com.pririvia.camera.gallery.crop.model.CropPreviewViewModel
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class CropPreviewFagment : Fragment(), AlbumPreviewListAdapter.FilmClickListener {

    private var viewModel: CropPreviewViewModel? = null
    private var commonViewModel: ICommonViewModel? = null
    /**
     * Reused across tab-list updates and cleared each time, so ids from an earlier list never mix
     * with the current one.
     */
    private val filmIds = arrayListOf<String>()
    private var films: List<Film>? = null
    private var filmMap: Map<String, Film>? = null
    /**
     * Index of the tab this fragment shows, read from the arguments; it falls back to 0 when none
     * are set, and tab 0 also auto-selects its first film.
     */
    private var position: Int = 0
    /**
     * Only its zero or non-zero state matters: it makes the delayed first render run once per
     * fragment instance.
     */
    private var preloadCount: Int = 0
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val binding = inflater.inflate(R.layout.gallery_crop_film_tab_fragment, container, false)
        observeData()
        return binding
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val recyclerView: RecyclerView? = view?.findViewById(R.id.list)
        // Clearing the adapter detaches it, and the fragment it holds as click listener, from the
        // list before the view is dropped.
        recyclerView?.adapter = null
        val layout:ConstraintLayout? = view?.findViewById(R.id.layout)
        layout?.removeView(view?.findViewById(R.id.list)?:return)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun observeData() {
        position = arguments?.getInt(KEY_POSITION) ?: 0
        commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        // The view model is scoped to the activity, so every tab fragment reads the same film map
        // and tab list; any missing piece stops setup early.
        viewModel = activity?.let { ViewModelProvider(it).get(CropPreviewViewModel::class.java) }
        val filmMapLiveData = viewModel?.getFilmMapLiveData() ?: return
        val filterListLiveData = viewModel?.getStoreTabsLiveData() ?: return
        val selectedFilm = viewModel?.getFilmLiveData() ?: return
        val mediator = MediatorLiveData<Boolean>()
        mediator.addSource(filmMapLiveData) {
            filmMap = it
            mediator.value = true
        }
        mediator.addSource(filterListLiveData) {
            filmIds.clear()
            // With three tabs and position 3 nothing is added and the mediator is not triggered,
            // so the adapter keeps its previous content.
            if (it.size > position) {
                filmIds.addAll(it[position].filmList ?: emptyList())
                mediator.value = true
            }
        }
        mediator.observe(viewLifecycleOwner) {
            // Both sources must have delivered first; ids missing from the map are dropped, so ids
            // [a, b, c] with a map holding a and c give [a, c] in tab order.
            if (it && filmMap != null && filmIds.isNotEmpty()) {
                films = filmIds.mapNotNull { filterId ->
                    filmMap?.get(filterId) ?: return@mapNotNull null
                }
                updateAdapter()
            }
        }
        // This source never sets the mediator value, so it only moves the highlight and never
        // rebuilds the film list.
        mediator.addSource(selectedFilm) {
            val recyclerView: RecyclerView? = view?.findViewById(R.id.list)
            val adapter: AlbumPreviewListAdapter? = recyclerView?.adapter as? AlbumPreviewListAdapter
            adapter?.selectedTip = it.tip
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns null when the fragment has no context; otherwise it installs a horizontal layout
     * manager and an adapter that reports taps back to this fragment.
     */
    private fun createAdapter(): AlbumPreviewListAdapter? {
        val context = context ?: return null
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val adapter = AlbumPreviewListAdapter(requireContext(), this)
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.list)?.layoutManager = layoutManager
        return adapter
    }

    private fun updateAdapter() {
        val realFilms = mutableListOf<Film>()
        var adapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter as? AlbumPreviewListAdapter
        if (adapter == null) {
            adapter = createAdapter()
        }
        val context = context
        // Without a context the network check is skipped and every film is kept; offline, only
        // films with a blank zip url or a passing local directory check remain.
        if (context == null || isNetworkConnected(context)) {
            films?.let { realFilms.addAll(it) }
        } else {
            // 离线所有下载的滤镜
            films?.forEach {
                if (it.ofZipUrl.isBlank() || FilmZipManager.localFilmOfDirCheck(it)) {
                    realFilms.add(it)
                }
            }
        }
        adapter?.films = realFilms
        // 手动选择第一个
        if (position == 0 && realFilms.isNotEmpty()) {
            realFilms[0].let { viewModel?.loadFilm(it, requireActivity()) }
            if (preloadCount == 0) { // 仅首次加载时触发
                // The 100 ms delay runs on the main thread; if the host is not a
                // CropPreviewActivity, or is gone by then, the safe cast skips the render.
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    delay(100)
                    (activity as? CropPreviewActivity)?.renderIfPermitted(true)
                }
                preloadCount++
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onFilmSelected(film: Film) {
        playPreviewVoice()
        // Renders with false here, while the automatic first load passes true.
        viewModel?.loadFilm(film, requireActivity())
        (activity as CropPreviewActivity).renderIfPermitted(false)
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        // All three checks must hold: an active network exists, it reports connected, and its
        // state is CONNECTED.
        return mNetworkInfo != null && mNetworkInfo.isConnected &&
                mNetworkInfo.state == NetworkInfo.State.CONNECTED
    }

    private fun playPreviewVoice() {
        // The player is created and prepared from the bundled asset on the first tap only; later
        // taps restart the same instance.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            try {
                val afd = resources.assets.openFd("music/preview_voice.mp3")
                mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                mediaPlayer?.prepare()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        mediaPlayer?.start()
    }

    companion object {
        const val KEY_POSITION = "key_position"
        val FACTORY = Factory()
    }

    class Factory {

        /**
         * The position travels in the argument bundle, which the framework restores when it
         * recreates the fragment.
         */
        fun newInstance(position: Int): CropPreviewFagment {
            val bundle = Bundle()
            bundle.putInt(KEY_POSITION, position)
            val fragment = CropPreviewFagment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
