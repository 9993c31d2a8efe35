/*
 * Shows a horizontal list of film rolls followed by one extra store entry, and carries edit, hide,
 * VIP and entrance/exit behaviour for that list. Data arrives through setData and is mirrored in
 * data; the adapter renders data.size + 1 positions. Long-press toggles edit mode, in which films
 * not in use wobble and show a hide button. Tapping hide only records a pending target and asks
 * the callback; confirmHide later removes it through confirmDelete. dataChange lets rebinds be
 * held back while a film's photos are open, until startEnterAnim calls notifyIfNeed. Entrance and
 * scroll positioning wait for layout through global-layout listeners.
 */
package com.pririvia.camera.camera.filmbox

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.thread2.DelayedTasks
import app.camera.util.LocaleHelper
import app.camera.util.ScreenUtils
import app.device.AppPreferences
import app.device.DeviceInfo2
import app.device.TextEllipsizer
import app.device.animateAlphaWithListener
import app.device.fadeOutAndHide
import app.film.animation.AnimationManager
import app.film.animation.FilmCallback
import app.camera.util2.ViewLayoutUtils
import app.image.ImageLoaderFactory
import app.stats.StatisticsDispatcher
import com.pririvia.camera.base.widget.FixLinearLayoutManager
import com.pririvia.camera.base.widget.WaveView
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.DeviceAdapter
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.FilmPicture
import com.pririvia.camera.data.api.bean.SpecialGood
import com.pririvia.camera.ovo.api.OvoService
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import me.jessyan.autosize.utils.AutoSizeUtils
import tv.athena.core.axis.Axis
import tv.athena.util.FP

/**
 * 相机胶卷列表
 */
class FilmBoxListView : ConstraintLayout {

    /**
     * Holds the application context set in init; the adapter inflates item layouts with it.
     */
    private var mContext: Context? = null
    private val gson = Gson()
    /**
     * Set when confirmDelete starts a removal and released in its delayed callback; while set, a
     * new confirmDelete only drops the pending hide target.
     */
    private var deleteLock: Boolean = false

    constructor(mContext: Context) : super(mContext) {
        init(mContext)
    }

    constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs) {
        init(mContext)
    }

    constructor(mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(mContext, attrs, defStyleAttr) {
        init(mContext)
    }

    private var mFilmListAdapter: FilmListAdapter? = null
    private var mListener: FilmCallback? = null
    /**
     * Pending hide target; -1 together with a null hideFilm means nothing is pending.
     */
    private var hidePosition = -1
    private var hideFilm: FilmPhotoBean? = null
    /**
     * Set by dismissVipProSubscribe and cleared by showVIPProSubscribe; while true, the trial mask
     * is never shown.
     */
    private var isVIP = false
    /**
     * Serialized banner list, kept only when it differs from the cached copy; saved on a store tap
     * so the new-dot stays hidden until the banners change again.
     */
    private var mStoreBannerJson: String? = null

    /**
     * While false, setData updates data without notifying the adapter; onItemClick clears it
     * before opening photos and notifyIfNeed restores it.
     */
    private var dataChange = true
    val data: MutableList<FilmPhotoBean> = ArrayList()

    /**
     * 是否处于编辑模式
     */
    var isEditMode = false
        set(value) {
            // Disables the settings and store buttons while editing and logs entry into edit mode.
            // A full rebind then lets every item refresh its wave, hide button and alpha.
            field = value

            findViewById<FimoTextView>(R.id.mSettings)?.isEnabled = !field
            findViewById<FimoTextView>(R.id.mStore)?.isEnabled = !field
            if (field) {
                StatisticsDispatcher.getInstance().logKeyValue("10003", "1004")
            }
            mFilmListAdapter?.notifyDataSetChanged()
        }

    /**
     * The layout is inflated first because the banner check and every listener below look up views
     * inside it.
     */
    private fun init(mContext: Context) {
        this.mContext = mContext.applicationContext
        deleteLock = false

        LayoutInflater.from(this.mContext).inflate(DeviceAdapter.getFilmBoxListLayout(), this)

        mFilmListAdapter = FilmListAdapter()
        handleForBannerNewTip()
        findViewById<RecyclerView>(R.id.mFilmList).adapter = mFilmListAdapter
        findViewById<FimoTextView>(R.id.mSettings).setOnClickListener {
            mListener?.onRefresh()
        }

        findViewById<FimoTextView>(R.id.mStore).setOnClickListener {
            // Saving the differing JSON makes the next handleForBannerNewTip comparison equal, so
            // the dot stays hidden.
            if (mStoreBannerJson != null) {
                findViewById<ImageView>(R.id.mNew).visibility = View.INVISIBLE
                AppPreferences.instance.storeBannerData = mStoreBannerJson.toString()
            }
            StatisticsDispatcher.getInstance().logKeyValue("40001", "1001")
            mListener?.onShowStart()
        }

        // The empty listener makes the cover view swallow taps while mNewAnimation shows it.
        findViewById<View>(R.id.coverView).setOnClickListener { /*nothing*/ }

        val layoutManager = FixLinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.mFilmList).layoutManager = layoutManager
    }

    /**
     * 胶卷画幅是否属于 120 一类
     */
    fun is120Span(film: Film?): Boolean {
        // A null film or format falls through to false.
        return when (film?.pictureFormat) {
            FilmPicture.PIC_120,
            FilmPicture.PIC_2020NY120, FilmPicture.PIC_IMAX67 -> true
            else -> false
        }
    }

    /**
     * 胶卷列表
     */
    inner class FilmListAdapter : RecyclerView.Adapter<FilmListAdapter.FilmListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilmListViewHolder {
            // The store entry and film entries use separate layouts; the film layout's trial badge
            // image depends on whether the locale is Chinese.
            val view = when (viewType) {
                TYPE_STORE -> {
                    LayoutInflater.from(mContext).inflate(R.layout.camera_recent_my_film_item, parent, false).apply {
                        val params = findViewById<ImageView>(R.id.iv_film_cover).layoutParams as ConstraintLayout.LayoutParams
                        findViewById<ImageView>(R.id.iv_film_cover).layoutParams = params
                    }
                }
                else -> {
                    LayoutInflater.from(mContext).inflate(R.layout.camera_recent_film_item, parent, false).apply {
                        findViewById<ImageView>(R.id.icon_trial)?.setImageResource(if(LocaleHelper.isChineseLocale()) R.mipmap.camera_roll_try else R.mipmap.camera_roll_try_eng)
                    }
                }
            }

            return FilmListViewHolder(view)
        }

        /**
         * 绑定数据
         */
        override fun onBindViewHolder(holder: FilmListViewHolder, position: Int) {
            when (getItemViewType(position)) {
                TYPE_STORE -> {
                    holder.itemView.setOnClickListener { view ->
                        onAddClick(this@FilmBoxListView, view)
                    }

                    bindAddItem(holder)

                    // The store entry is disabled and dimmed to 0.4 alpha during edit mode.
                    holder.itemView.isEnabled = !isEditMode
                    holder.itemView.alpha = if (!isEditMode) 1f else 0.4f
                }
                // Binding is skipped when data has shrunk below the bound position.
                TYPE_FILM -> if(data.size > position){
                    val film = data[position]

                    // The listener captures the position at bind time; onItemClick rechecks it
                    // against the current size.
                    holder.itemView.setOnClickListener { view ->
                        onItemClick(this@FilmBoxListView, film, position, view)
                    }

                    bindItem(holder, film)

                    // VIP placeholder: hide button and trial mask are turned off, a fixed cover is
                    // used and the raw name is shown. Long-press and hide handlers are only
                    // attached in the other branch.
                    if(film.film?.tip == SpecialGood.VIP.value){
                        holder.itemView.alpha = if (!isEditMode) 1f else 0.4f
                        holder.hide.visibility = View.GONE
                        holder.trailMask.visibility = View.GONE
                        holder.cover.setImageResource(R.mipmap.common_vip_pro_film)
                        holder.name.text = film.film?.name
                    }else{
                        // The mask appears only for a trial film with at least 3 photos when the
                        // user is not VIP. For example, a trial film with 2 photos stays unmasked.
                        holder.trailMask.visibility = if (film.film != null && film.photos != null
                                && film.photos!!.isNotEmpty() && film.film!!.isTry && film.photos!!.size >= 3 && !this@FilmBoxListView.isVIP) View.VISIBLE else View.GONE

                        holder.itemView.setOnLongClickListener { view ->
                            onItemLongClick(this@FilmBoxListView, view)
                        }

                        holder.hide.setOnClickListener { view ->
                            onHideClick(this@FilmBoxListView, position, film, view)
                        }

                        // The first entry of cover2d is loaded only when the list is non-empty.
                        film.film?.let { film ->
                            if (!FP.empty(film.cover2d)) {
                                ImageLoaderFactory.forView(holder.cover)
                                        .setUrl(film.cover2d[0])
                                        .into(holder.cover)
                            }

                            holder.name.visibility = if (this@FilmBoxListView.isEditMode) View.GONE else View.VISIBLE

                            // Only films not in use can be hidden. Their wave direction alternates
                            // by position parity: 0 runs left-to-right, 1 runs right-to-left.
                            if (isEditMode && !film.isUse) {
                                holder.wave.direction = if (position % 2 == 0) WaveView.Direction.LEFT_TO_RIGHT else WaveView.Direction.RIGHT_TO_LEFT
                                holder.wave.startWave()
                                holder.hide.visibility = View.VISIBLE
                            } else {
                                holder.wave.cancelWave()
                                holder.hide.visibility = View.GONE
                            }

                            // The label falls back to the film name when tagName is null or empty,
                            // and is ellipsized to fit 83dp at size 9.
                            var tagName = film.tagName

                            if (tagName.isNullOrEmpty()) {
                                tagName = film.name
                            }

                            val width = AutoSizeUtils.dp2px(this@FilmBoxListView.context, 83f)

                            holder.name.text = TextEllipsizer.ellipsize(width, 9f, tagName ?: "")

                            // Replaces the GONE set above with INVISIBLE in edit mode, so the
                            // label keeps its space.
                            holder.name.visibility = if (isEditMode) View.INVISIBLE else View.VISIBLE
                        }
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The position equal to data.size is the store entry. With 3 films, positions 0–2 are
            // films and 3 is the store.
            return if (position == data.size) {
                TYPE_STORE
            } else {
                TYPE_FILM
            }
        }

        override fun getItemCount(): Int {
            return data.size + 1
        }

        /**
         * On a pad the cover is full scale, and the line is heightLineLong120 tall only for
         * 120-class formats, otherwise 0, with wider hide padding. On a phone the scale is 0.9 and
         * the line height is fixed.
         */
        private fun bindItem(holder: FilmListViewHolder, item: FilmPhotoBean) {
            if (DeviceInfo2.isPad()) {
                holder.cover.scaleX = SCALE_LONG
                holder.cover.scaleY = SCALE_LONG

                ViewLayoutUtils.setSize(holder.line, itemWidth, if (this@FilmBoxListView.is120Span(item.film)) heightLineLong120 else 0)
                ViewLayoutUtils.setPadding(holder.hide, 0, hideTopLong, hideRightLong, 0)
            } else {
                holder.cover.scaleX = SCALE_NORMAL
                holder.cover.scaleY = SCALE_NORMAL

                ViewLayoutUtils.setSize(holder.line, itemWidth, heightLineNormal)
                ViewLayoutUtils.setPadding(holder.hide, 0, hideTop, hideRight, 0)
            }
        }

        /**
         * Same scaling as bindItem for the store entry; on a pad its line has no height.
         */
        private fun bindAddItem(holder: FilmListViewHolder) {
            if (DeviceInfo2.isPad()) {
                holder.cover.scaleX =
                    SCALE_LONG
                holder.cover.scaleY =
                    SCALE_LONG

                ViewLayoutUtils.setSize(holder.line, itemWidth, 0)
            } else {
                holder.cover.scaleX =
                    SCALE_NORMAL
                holder.cover.scaleY =
                    SCALE_NORMAL

                ViewLayoutUtils.setSize(holder.line, itemWidth, heightLineNormal)
            }
        }

        private fun onAddClick(owner: FilmBoxListView, v: View) {
            owner.mListener?.let {
                it.onShowEnd()
            }
        }

        private fun onItemClick(owner: FilmBoxListView, film: FilmPhotoBean, position: Int, v: View) {
            // Photos open only when AnimationManager reports unlocked, a listener is set, the film
            // exists, the position is still valid and edit mode is off. Clearing dataChange keeps
            // later setData calls from rebinding until notifyIfNeed.
            if (AnimationManager.getInstance().isUnlock() && owner.mListener != null && film.film != null && owner.data.size > position) {
                if (!owner.isEditMode) {
                    owner.dataChange = false
                    owner.mListener!!.showFilmPhoto(film, v)
                }

            }
        }

        private fun onItemLongClick(owner: FilmBoxListView, v: View): Boolean {
            // Returning true consumes the long press, so the click listener does not also fire.
            owner.isEditMode = !owner.isEditMode

            return true
        }

        /**
         * Only records the target and notifies the listener with the film name, or an empty
         * string; removal waits for confirmHide.
         */
        private fun onHideClick(owner: FilmBoxListView, position: Int, film: FilmPhotoBean, v: View) {
            owner.hidePosition = position
            owner.hideFilm = film
            owner.mListener?.onPhotoSaved(film.film?.name ?: "")
        }

        fun confirmDelete() {
            if (hidePosition != -1 && this@FilmBoxListView.hideFilm != null) {
                // A position now beyond data, or a removal still in progress, discards the pending
                // target instead.
                if (data.size <= hidePosition || deleteLock) {
                    this@FilmBoxListView.resetHideFilm()
                } else {
                    val owner = this@FilmBoxListView

                    val position = hidePosition
                    val hideFilm = hideFilm
                    owner.deleteLock = true

                    // 删除选中条目
                    if (hideFilm != null && hideFilm.film?.isUse == false) {
                        data.removeAt(position)
                        StatisticsDispatcher.getInstance().logKeyValue("10003", "1005")
                        notifyItemRemoved(position)
                        DelayedTasks.postDelayed({
                            owner.mListener!!.onPhotoLoaded(hideFilm)
                            // Rebinds from the removed index to the last film so the captured
                            // positions shift down. Removing index 1 of 4 films rebinds positions
                            // 1 and 2.
                            notifyItemRangeChanged(position, data.size - position)
                            owner.deleteLock = false
                        }, 500L)
                    }
                }
            }
        }

        inner class FilmListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val cover: ImageView = itemView.findViewById(R.id.iv_film_cover)
            val trailMask: View = itemView.findViewById(R.id.trail_mask)
            val name: FimoTextView = itemView.findViewById(R.id.tv_film_name)
            val wave: WaveView = itemView.findViewById(R.id.wave)
            val hide: View = itemView.findViewById(R.id.hide)
            val line: View = itemView.findViewById(R.id.line)

        }
    }

    fun resetHideFilm() {
        hidePosition = -1
        hideFilm = null
    }

    /**
     * Makes every attached child visible again, including the first item that ItemHighlightTask
     * hid.
     */
    fun setFilmItemVisible() {
        for (i in 0 until findViewById<RecyclerView>(R.id.mFilmList)!!.childCount) {
            findViewById<RecyclerView>(R.id.mFilmList)!!.getChildAt(i).visibility = View.VISIBLE
        }
    }

    /**
     * With nothing pending it just clears the state; otherwise the adapter decides whether removal
     * can proceed.
     */
    fun confirmHide() {
        if (hidePosition == -1 || hideFilm == null) {
            resetHideFilm()
        } else {
            mFilmListAdapter?.confirmDelete()
        }
    }

    fun setListener(listener: FilmCallback) {
        mListener = listener
    }

    /**
     * Works on a copy and inserts the VIP placeholder at the front only when the first item is not
     * one already. An empty list gets nothing.
     */
    fun showVIPProSubscribe() {
        isVIP = false

        val list = data.toMutableList()

        list.takeIf { it.isNotEmpty() }?.get(0)?.apply {
            if(this.film?.tip != SpecialGood.VIP.value){
                val film = Film.createVIPFilm(context.getString(R.string.camera_vip_pro_film))

                list.add(0, FilmPhotoBean(film, null))

                setData(list)
            }
        }
    }

    /**
     * Removes the placeholder only when it sits at index 0.
     */
    fun dismissVipProSubscribe() {
        isVIP = true

        val list = data.toMutableList()

        list.takeIf { it.isNotEmpty() }?.get(0)?.apply {
            if(this.film?.tip == SpecialGood.VIP.value){
                list.removeAt(0)

                setData(list)
            }
        }
    }

    /**
     * Serializes the current banner list and compares it as a string with the cached copy; any
     * difference shows the new-dot.
     */
    fun handleForBannerNewTip() {
        val list = Axis.getService(OvoService::class.java)?.getBannerList()
        var json: String? = null
        try {
            json = gson.toJson(list)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val cacheJson = AppPreferences.instance.storeBannerData
        if (cacheJson != json) {
            mStoreBannerJson = json
            findViewById<ImageView>(R.id.mNew)?.visibility = View.VISIBLE
        }
    }


    /**
     * Returns right after registering the listener; the scroll happens on a later layout pass.
     */
    suspend fun listMoveToTheBegin() {
        findViewById<RecyclerView>(R.id.mFilmList)?.apply {
            viewTreeObserver.addOnGlobalLayoutListener(MoveToBeginListener(this, this@FilmBoxListView))
        }
    }

    /**
     * Suspends until the list has scrolled toward the end, then resumes with the last attached
     * child.
     */
    suspend fun listMoveToTheEnd(): View? = suspendCoroutine { continuation ->
        try {
            val filmList = findViewById<RecyclerView>(R.id.mFilmList)
            filmList?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Layout passes are skipped until the list and its first child have measured
                    // widths.
                    if (filmList.measuredWidth <= 0 || filmList.measuredHeight <= 0 || filmList.getChildAt(0).measuredWidth == 0) {
                        return
                    }
                    // The distance is (data.size − 2) item widths. For example, 5 films at 300px
                    // each give 900px, and 2 films give 0, which resumes at once.
                    val dx = (data.size - 2) * filmList.getChildAt(0).measuredWidth
                    // When no scroll is possible in that direction, it resumes immediately instead
                    // of waiting for an idle state.
                    if (dx == 0 || !filmList.canScrollHorizontally(if (dx > 0) 1 else -1)) {
                        filmList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        continuation.resume(filmList.getChildAt(filmList.childCount - 1))
                        return
                    }
                    // Resumes once the smooth scroll settles to idle, and removes itself so that
                    // happens only once.
                    filmList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                filmList.removeOnScrollListener(this)
                                continuation.resume(filmList?.getChildAt(filmList.childCount - 1))
                            }
                        }
                    })

                    filmList.smoothScrollBy((data.size - 2) * filmList.getChildAt(0).measuredWidth, 0)

                    // Removing the layout listener ensures the scroll is started only once.
                    filmList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        } catch (e: Exception) {

        }
    }

    /**
     * Sets the animating flag, applies any held-back rebind and fades in from 0 to 1 over 200 ms.
     * StartEnterAnimListener then positions the list and hands the first item to itemListener.
     */
    fun startEnterAnim(itemListener: ItemAnimationListener?) {
        AnimationManager.getInstance().setFilmListAnimating(true)
        notifyIfNeed()
        this@FilmBoxListView.visibility = View.VISIBLE
        this@FilmBoxListView.alpha = 0f
        animateAlphaWithListener(1f, 200L, LinearInterpolator(), null, null)
        val filmList = findViewById<RecyclerView>(R.id.mFilmList)
        filmList.viewTreeObserver.addOnGlobalLayoutListener(StartEnterAnimListener(filmList, this, itemListener))
    }

    /**
     * The animating flag is cleared by ExitAnimatorListener when the fade ends.
     */
    fun startExitAnim(listener: Animator.AnimatorListener?) {
        AnimationManager.getInstance().setFilmListAnimating(true)
        fadeOutAndHide(200L, LinearInterpolator(), ExitAnimatorListener(listener))
    }

    /**
     * 滚动到指定的新胶卷
     */
    fun scrollToPosition(newFilmPosition: Int) {
        findViewById<RecyclerView>(R.id.mFilmList)?.scrollToPosition(newFilmPosition)
    }

    fun mNewAnimation(){
        // The cover view blocks taps while the new-dot pulses.
        findViewById<View>(R.id.coverView).visibility = View.VISIBLE
        // Pulses from 1 to 0.5 over 800 ms, reversing, with 3 repeats: 4 passes of 800 ms, which
        // matches the 3200 ms delay below.
        val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.mNew),"alpha",1.0f,0.5f)
        animator.duration = 800
        animator.repeatMode = ValueAnimator.REVERSE //设置反转
        animator.repeatCount = 3//设置次数
        Handler().postDelayed({
            findViewById<View>(R.id.coverView).visibility = View.GONE
            // After the pulse, the cover is hidden and the beginner-guide flag is cleared so the
            // guide is not shown again.
            AppPreferences.instance.isCameraFilmBoxBeginnersGuide = false
            findViewById<ImageView>(R.id.mNew).clearAnimation()
        },3200)
        animator.start()
    }

    /**
     * Copies the given list, then drops the first item whose tip marks it as polaroid or tear;
     * later matches stay. Notifies the adapter only while dataChange is true.
     */
    fun setData(data: MutableList<FilmPhotoBean>) {
        this.data.clear()
        this.data.addAll(data)

        this.data.find {
            val film = it.film

            return@find FilmUtil.isPolaroid(film?.tip ?: "") || FilmUtil.isTear(film?.tip ?: "")
        }?.let {
            this.data.remove(it)
        }

        if (dataChange) {
            mFilmListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Applies a rebind that was held back while dataChange was false.
     */
    fun notifyIfNeed() {
        if (!dataChange) {
            dataChange = true
            mFilmListAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Receives the first item view, its cover scale and a vertical offset for the entrance
     * highlight.
     */
    interface ItemAnimationListener {

        fun onAnimate(firstItemView: View, scale: Float, listOffset: Int)
    }

    companion object {
        const val TYPE_STORE = 0
        const val TYPE_FILM = 1
        /**
         * Separates the store entry from film entries in the adapter.
         */
        const val TYPE_VIP_PRO_FILM = 2
        //宽
        val itemWidth = ScreenUtils.dpToPx(91f)
        const val SCALE_NORMAL = 0.9f
        const val SCALE_LONG = 1.0f
        //隐藏按钮上边距
        val hideTop = ScreenUtils.dpToPx(37f)
        val hideTopLong = ScreenUtils.dpToPx(55f)
        //隐藏按钮右边距
        val hideRightLong = ScreenUtils.dpToPx(9f)
        val hideRight = ScreenUtils.dpToPx(3f)
        //线条高度
        val heightLineNormal = ScreenUtils.dpToPx(18f)
        val heightLineLong120 = ScreenUtils.dpToPx(10f)
        /**
         * Pad offset used for formats that are not 120-class.
         */
        const val heightLineLong135 = 0

        const val TAG = "FilmBoxListView"
    }

}
