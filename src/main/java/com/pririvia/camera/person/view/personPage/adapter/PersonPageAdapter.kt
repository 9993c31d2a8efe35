/*
 * Drives a RecyclerView profile page with fixed positions: 0 is the user info block, 1 is the film
 * title bar, each following position is one row of up to four films, and the last is a footer.
 * Callers push state through setUser, setFilms, updateShowType and the public fields, and
 * RecyclerView binding reads it back. Only the VIP flag, setUser and updateShowType refresh rows
 * on their own. In edit mode the header rows are dimmed and most taps cancel the drag through the
 * drag listener. Outside edit mode, taps go to the page listener or open other screens.
 */
package com.pririvia.camera.person.view.personPage.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.device.TextEllipsizer
import app.image.ImageLoaderFactory
import app.person.film.FilmItemHelper
import app.person.film.FilmPreferences
import app.person.film.ViewLayoutUtils
import drag.callback.DragCallback
import drag.callback.ShowCallback
import drag.util.notifyChangedSafely
import person.drag.FilmWrapper
import com.pririvia.camera.netcenter.api.bean.ProfileSampleGate
import com.pririvia.camera.person.R
import com.pririvia.camera.person.constants.FilmShelfStatus
import com.pririvia.camera.person.constants.FilmShowType
import com.pririvia.camera.person.view.edit.EditPersonInfoActivity
import com.pririvia.camera.person.view.personPage.adapter.viewholder.FilmItemViewHolder
import com.pririvia.camera.person.view.personPage.adapter.viewholder.FilmTitleViewHolder
import com.pririvia.camera.person.view.personPage.adapter.viewholder.FooterViewHolder
import com.pririvia.camera.person.view.personPage.adapter.viewholder.InfoViewHolder
import com.pririvia.camera.person.view.tag.TagActivity
import com.pririvia.camera.usecenter.api.bean.User
import java.lang.ref.WeakReference
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 个人主页的适配器
 */
class PersonPageAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types come from getItemViewType. SPAN_COUNT is the number of film cells per row and
     * HEADER_ROWS is the number of positions before the first film row, so film index i sits at
     * adapter position i / 4 + 2.
     */
    companion object {
        const val TYPE_INFO = 1 // 个人信息
        const val TYPE_FILM_TITLE = 2 // 胶卷标题
        const val TYPE_FILM_ITEM = 3 // 胶卷
        const val TYPE_FOOTER = 4 // Footer
        const val SPAN_COUNT = 4
        const val HEADER_ROWS = 2
        const val SPAN_OFFSET = 1
        /**
         * Alpha for dimmed views in edit mode and for selected films; ENABLED_ALPHA restores full
         * opacity on recycled holders.
         */
        const val DISABLED_ALPHA = 0.16f
        const val ENABLED_ALPHA = 1f
    }

    /**
     * Held weakly so the adapter does not keep the context alive; the click handlers and image
     * loading read it with get() at use time.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * Chosen per film in bindFilmItem: a wide picture gets icon size 0 and the others 13dp; the
     * stroke is 2dp only for a wide picture that is free to get, otherwise 0.
     */
    private val normalIconSize = ScreenUtils.dpToPx(13f)
    private val normalStrokeWidth = 0
    private val selectedIconSize = 0
    private val selectedStrokeWidth = ScreenUtils.dpToPx(2f)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing list for all film rows; getItemCount derives the row count from its size.
     */
    private val films: ArrayList<FilmWrapper> = ArrayList()
    /**
     * Margins applied to the name view only for a VIP user; the non-VIP branch of bindInfo resets
     * both to 0.
     */
    private val titleTopMargin: Int = AutoSizeUtils.dp2px(context, 5.5f)
    private val titleBottomMargin: Int = AutoSizeUtils.dp2px(context, 5f)
    /**
     * Status bar height, added to the info block's top padding and height so its content starts
     * below the status bar.
     */
    private val topOffset = StatusBarUtils.getStatusBarHeight()
    private val avatarHeight = ScreenUtils.dpToPxWithContext(context, 58f)
    private val horizontalMargin = ScreenUtils.dpToPxWithContext(context, 17f)
    /**
     * For non-VIP users infoCollapsedHeight is added on top of infoHeight; VIP users get
     * infoHeight plus the status bar only.
     */
    private val infoHeight = ScreenUtils.dpToPxWithContext(context, 154f)
    private val infoCollapsedHeight = ScreenUtils.dpToPxWithContext(context, 122f)


    /**
     * Current film filter: it picks the count format and label of the title row and is passed to
     * the page listener when the type selector is tapped.
     */
    private var showType = FilmPreferences.getFilmShowType()
    private var user: User? = null
    var subscriptionVip = false
        set(value) {
            // Every assignment, even of an unchanged value, refreshes position 0 only; film rows
            // also read this flag for covers, badges and shelf status but are not refreshed here.
            field = value
            // 胶卷会员发生变化的时候，需要刷新用户信息
            notifyChangedSafely(0)
        }
    /**
     * Read at bind time by every row type. Changing it, myCount or totalCount refreshes nothing,
     * so callers must notify the affected rows themselves.
     */
    var editMode: Boolean = false
    private var pageListener: ShowCallback? = null
    private var dragListener: DragCallback? = null
    var myCount: Int = 0
    var totalCount: Int = 0
    var sampleGate: ProfileSampleGate? = null


    /**
     * 获取影卷标题的类型
     */
    val titleViewType get() = TYPE_FILM_TITLE

    /**
     * 设置用户信息
     */
    fun setUser(user: User) {
        this.user = user
        // Assigning through the property setter already refreshes position 0 once before the
        // explicit refresh below.
        subscriptionVip = user.subscriptionVip
        notifyChangedSafely(0)
    }

    /**
     * 设置影卷数据
     */
    fun setFilms(data: List<FilmWrapper>) {
        // Replaces the content without notifying. getItemCount depends on films.size, so the
        // caller must notify the adapter afterwards for rows and cells to update.
        films.clear()
        films.addAll(data)
    }

    /**
     * 设置显示类型
     */
    fun updateShowType(filmShowType: FilmShowType) {
        // An unchanged type returns early and skips a rebind of the title row at position 1.
        if (showType == filmShowType) return
        showType = filmShowType
        // 胶卷类型发生变化的时候，需要刷新标题栏
        notifyChangedSafely(1)
    }

    /**
     * 监听显示类型的变更
     */
    fun setPageListener(pageListener: ShowCallback) {
        this.pageListener = pageListener
    }

    /**
     * 设置拖拽监听器
     */
    fun setDragListener(dragListener: DragCallback) {
        this.dragListener = dragListener
    }

    /**
     * 清除监听器
     */
    fun clearListeners() {
        // Handlers bound earlier still run after this but do nothing, because each one calls these
        // listeners through safe calls.
        pageListener = null
        dragListener = null
    }

    override fun getItemCount(): Int {
        // Two header rows, one row per four films rounded up, plus the footer. For example, 9
        // films give 2 + 2 + 1 + 1 = 6 positions, and an empty list still gives 3, with the footer
        // at position 2.
        return HEADER_ROWS + films.size / SPAN_COUNT + (if (films.size % SPAN_COUNT > 0) 1 else 0) + 1
    }

    /**
     * Positions 0 and 1 are tested before the footer check; the count is never below 3, so the
     * footer never lands on a header position.
     */
    override fun getItemViewType(position: Int): Int {
        if (0 == position) {
            return TYPE_INFO
        } else if (1 == position) {
            return TYPE_FILM_TITLE
        } else if (itemCount - 1 == position) {
            return TYPE_FOOTER
        }

        return TYPE_FILM_ITEM
    }

    // Info和FilmTitle由于是单Item，所以Position是它，ItemViewType也为它；
    // 其它的为多个Item，ItemViewType为TYPE_FILM_ITEM，需要固定Position的偏差值，后面用于计算数组下标以及坐标

    // 0 位置，用户信息
    // 1 位置，影卷标题
    // 2 位置起，每个位置一行，每行4个胶卷
    // 最后一个位置，页脚
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        when (viewType) {
            TYPE_INFO -> {
                // 用户信息
                view = inflater.inflate(R.layout.person_page_item_info, parent, false)
                return InfoViewHolder(view)
            }
            TYPE_FILM_TITLE -> {
                // 影卷标题
                view = inflater.inflate(R.layout.person_page_item_film_title, parent, false)
                return FilmTitleViewHolder(view)
            }
            TYPE_FILM_ITEM -> {
                // 胶卷详情
                view = inflater.inflate(R.layout.person_page_item_film_item, parent, false)
                return FilmItemViewHolder(view)
            }
            TYPE_FOOTER -> {
                // 底部页脚
                view = inflater.inflate(R.layout.person_page_item_footer, parent, false)
                return FooterViewHolder(view)
            }
        }

        // 不应该到这里
        view = inflater.inflate(R.layout.person_page_item_film_item, parent, false)
        return FilmItemViewHolder(view)
    }

    /**
     * Film rows are bound with position minus HEADER_ROWS as the row number, so position 2 is row
     * 0. Footer holders match no branch and are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InfoViewHolder) {
            bindInfo(holder)
        } else if (holder is FilmTitleViewHolder) {
            bindFilmTitle(holder)
        } else if (holder is FilmItemViewHolder) {
            // 拿底层视图绑定数据
            bindFilmItems(holder, position - HEADER_ROWS)
        }
    }

    /**
     * 绑定影卷标题
     */
    private fun bindFilmTitle(holder: FilmTitleViewHolder) {
        // 设置透明度
        if (editMode) {
            // Edit mode dims the whole title bar; the else branch restores full alpha because
            // holders are recycled.
            holder.rootLayout?.alpha = DISABLED_ALPHA
        } else {
            holder.rootLayout?.alpha = ENABLED_ALPHA
        }
        // 绑定文字
        bindTitleCount(holder, showType)
        bindTitleLabel(holder, showType)

        // 处理编辑状态的偏差
        if (editMode) {
            // In edit mode the type selector stops taking taps and the whole bar cancels the drag
            // instead; outside edit mode the roles are reversed.
            holder.typeLayout?.isClickable = false
            holder.rootLayout?.let {
                it.isClickable = true
                it.setOnClickListener { dragListener?.onDragCancel() }
            }
        } else {
            // The tap handler passes the type selector view itself, as well as the current show
            // type, to the page listener; if that view is null when tapped, the tap is ignored.
            holder.typeLayout?.isClickable = true
            holder.rootLayout?.isClickable = false
            // 点击打开显示类型
            holder.typeLayout?.setOnClickListener { view: View? ->
                pageListener?.onShow(
                    holder.typeLayout ?: return@setOnClickListener,
                    showType
                )
            }
        }
    }

    /**
     * 绑定影卷数量
     */
    private fun bindTitleCount(holder: FilmTitleViewHolder, type: FilmShowType) {
        // MYSELF shows only the user's own count, e.g. "12"; ALL shows own count over total, e.g.
        // "12/30".
        holder.favoritesNum?.let { view: TextView ->
            val number = when (type) {
                FilmShowType.MYSELF ->
                    myCount.toString()
                FilmShowType.ALL ->
                    "$myCount/$totalCount"
            }
            view.text = number
        }
    }

    /**
     * 绑定影卷标题
     */
    private fun bindTitleLabel(holder: FilmTitleViewHolder, type: FilmShowType) {
        holder.typeTip?.let { view: TextView ->
            view.text = FilmItemHelper.getShowTypeLabel(contextRef.get(), type)
        }
    }

    /**
     * 绑定某行的4列
     */
    private fun bindFilmItems(holder: FilmItemViewHolder, row: Int) {
        // 固定4列，按顺序分别找到对应的控件
        for (column in 0 until SPAN_COUNT) {
            // 计算当前行列对应的下标
            val index = row * SPAN_COUNT + column
            // 超过数组范围的都无须处理
            if (index >= films.size) {
                // Cells past the end of the list are made INVISIBLE rather than GONE, so the row
                // keeps its four-column spacing. For example, with 9 films row 2 shows column 0
                // (index 8) and hides columns 1 to 3.
                FilmItemHelper.getCardLayout(holder, column)?.visibility = View.INVISIBLE
                FilmItemHelper.getThumbnailView(holder, column)?.visibility = View.INVISIBLE
                FilmItemHelper.getOverlayView(holder, column)?.visibility = View.INVISIBLE
                FilmItemHelper.getBadgeView(holder, column)?.visibility = View.INVISIBLE
                FilmItemHelper.getTitleView(holder, column)?.visibility = View.INVISIBLE
                // The empty cell's footer area still gets the cancel-drag listener, but it is
                // clickable only in edit mode.
                FilmItemHelper.getFooterLayout(holder, column)?.let { layout ->
                    bindDragLayout(layout)
                }
                continue
            }
            // 需要显示所有可以显示出来的控件
            FilmItemHelper.getCardLayout(holder, column)?.visibility = View.VISIBLE
            FilmItemHelper.getThumbnailView(holder, column)?.visibility = View.VISIBLE
            FilmItemHelper.getOverlayView(holder, column)?.visibility = View.VISIBLE
            FilmItemHelper.getBadgeView(holder, column)?.visibility = View.VISIBLE
            FilmItemHelper.getTitleView(holder, column)?.visibility = View.VISIBLE
            // A filled cell's footer area is made non-clickable, undoing what bindDragLayout set
            // on an earlier binding of this holder.
            FilmItemHelper.getFooterLayout(holder, column)?.isClickable = false
            val film = films[index]
            bindFilmItem(
                holder,
                column,
                FilmItemHelper.getFooterLayout(holder, column),
                FilmItemHelper.getThumbnailView(holder, column),
                FilmItemHelper.getBadgeView(holder, column),
                FilmItemHelper.getTitleView(holder, column),
                FilmItemHelper.getCardLayout(holder, column),
                FilmItemHelper.getOverlayView(holder, column),
                film
            )
        }
    }

    /**
     * 只处理最后一行的底部
     */
    private fun bindDragLayout(layout: ConstraintLayout) {
        // 处理可能的关闭控件
        layout.setOnClickListener {
            // 点击直接关闭
            dragListener?.onDragCancel()
        }
        // 支持编辑
        layout.isClickable = editMode
    }

    /**
     * 绑定单个的内容
     */
    private fun bindFilmItem(
        holder: FilmItemViewHolder,
        column: Int,
        footerLayout: ConstraintLayout?,
        thumbImageView: ImageView?,
        badgeImageView: ImageView?,
        titleTextView: TextView?,
        cardLayout: ConstraintLayout?,
        overlayView: View?,
        filmWrapper: FilmWrapper
    ) {
        val context = contextRef.get()

        // 缩略图
        val imagePath = filmWrapper.getCoverImage(subscriptionVip)
        // The cover path depends on the VIP flag, so a cover only changes when its row is rebound.
        FilmItemHelper.loadImage(context, thumbImageView, imagePath)

        // 设置边框等
        val iconSize = if (filmWrapper.isWidePicture()) selectedIconSize else normalIconSize
        // For example, a wide picture that is free to get is laid out with icon size 0 and a 2dp
        // stroke; a non-wide picture always gets 13dp and no stroke.
        val strokeWidth =
            if (filmWrapper.isWidePicture() && filmWrapper.isFreeToGet(subscriptionVip)) {
                selectedStrokeWidth
            } else {
                normalStrokeWidth
            }
        FilmItemHelper.setMargins2(thumbImageView, iconSize, strokeWidth)

        // 角标
        badgeImageView?.visibility =
            if (filmWrapper.isFreeToGet(subscriptionVip)) View.VISIBLE else View.GONE

        // 标题
        titleTextView?.let { view ->
            val maxWidth = ScreenUtils.dpToPx(68f)
            // The title is shortened to fit 68dp at size 9 before it is set.
            view.text = TextEllipsizer.ellipsize(maxWidth, 9f, filmWrapper.getDisplayName())
        }

        // 绑定状态
        val status = filmWrapper.getShelfStatus(editMode, subscriptionVip)
        // The status combines the film's own state with editMode and the VIP flag. Each named
        // branch sets alpha, overlay, card click and title enabled state together. Any other
        // status changes none of them.
        when (status) {
            // 普通状态
            FilmShelfStatus.NORMAL -> {
                thumbImageView?.alpha = ENABLED_ALPHA
                badgeImageView?.alpha = ENABLED_ALPHA
                cardLayout?.alpha = ENABLED_ALPHA
                overlayView?.visibility = View.INVISIBLE
                // An empty listener replaces whatever listener a recycled holder carried, so
                // tapping a normal card does nothing.
                cardLayout?.setOnClickListener {  }
                titleTextView?.isEnabled = false
            }
            // 已经选择，但未付费
            FilmShelfStatus.SEL_NO_PAY -> {
                // Selected but unpaid: the card is dimmed along with the image and badge, and
                // tapping it cancels the drag.
                thumbImageView?.alpha = DISABLED_ALPHA
                badgeImageView?.alpha = DISABLED_ALPHA
                cardLayout?.alpha = DISABLED_ALPHA
                overlayView?.visibility = View.VISIBLE
                // 选择用于解除添加
                cardLayout?.setOnClickListener {
                    // 取消选择
                    dragListener?.onDragCancel()
                }
                // 点击跳转用
                titleTextView?.isEnabled = true
            }
            // 已选择并付费，但不允许展示
            FilmShelfStatus.SEL_PAY_POR -> {
                thumbImageView?.alpha = DISABLED_ALPHA
                badgeImageView?.alpha = DISABLED_ALPHA
                // The card stays fully opaque while the image and badge are dimmed. Tapping opens
                // the tag screen with the film's tip, but only while the context is still alive.
                cardLayout?.alpha = ENABLED_ALPHA
                overlayView?.visibility = View.VISIBLE
                cardLayout?.setOnClickListener { _: View? ->
                    contextRef.get()?.let { context ->
                        // 跳转到标签页面去
                        TagActivity.start(context, filmWrapper.film.tip)
                    }
                }
                // 点击跳转用
                titleTextView?.isEnabled = true
            }
            // 已选择，已付费，选中
            FilmShelfStatus.SEL_PAY_NO_POR -> {
                overlayView?.visibility = View.VISIBLE
                // 展开时使用半透明，否则不透明
                if (filmWrapper.isExpanded) {
                    thumbImageView?.alpha = DISABLED_ALPHA
                    badgeImageView?.alpha = DISABLED_ALPHA
                    cardLayout?.alpha = ENABLED_ALPHA
                } else {
                    thumbImageView?.alpha = ENABLED_ALPHA
                    badgeImageView?.alpha = ENABLED_ALPHA
                    cardLayout?.alpha = ENABLED_ALPHA
                }
                cardLayout?.setOnClickListener { _: View? ->
                    contextRef.get()?.let { context ->
                        // 跳转到标签页面去
                        TagActivity.start(context, filmWrapper.film.tip)
                    }
                }
                // 点击跳转用
                titleTextView?.isEnabled = true
            }
            else -> {}
        }
    }

    /**
     * 更新内容数据
     */
    fun notifyFilmChanged(filmWrapper: FilmWrapper) {
        // 1、先找到胶卷的下标
        val index = films.indexOf(filmWrapper)
        // indexOf matches by equals; a wrapper not in the list leaves everything untouched.
        if (index == -1) {
            return
        }
        // Maps list index to adapter position, e.g. index 5 gives 5 / 4 + 2 = 3, the second film
        // row; the whole row of four is rebound.
        val position = index / SPAN_COUNT + HEADER_ROWS
        // 2、更新对应的位置
        notifyItemRangeChanged(position, 1)
    }

    /**
     * Uses the same mapping as notifyFilmChanged but refreshes nothing; it returns the row's
     * adapter position, or -1 when the film is not in the list.
     */
    fun indexOfFilm(filmWrapper: FilmWrapper): Int {
        // 1、先找到胶卷的下标
        val index = films.indexOf(filmWrapper)
        if (index == -1) {
            return -1
        }
        return index / SPAN_COUNT + HEADER_ROWS
    }

    /**
     * 绑定页面信息
     */
    private fun bindInfo(holder: InfoViewHolder) {
        // 设置透明度
        if (editMode) {
            // Edit mode dims the info block and the VIP icon; the full-alpha branch undoes this on
            // rebind.
            holder.infoLayout?.alpha = DISABLED_ALPHA
            holder.vipSubscribeIcon?.alpha = DISABLED_ALPHA
        } else {
            holder.infoLayout?.alpha = ENABLED_ALPHA
            holder.vipSubscribeIcon?.alpha = ENABLED_ALPHA
        }

        // 控制区域
        if (editMode) {
            // 编辑模式下，相应区域的容器接触点击
            holder.rootLayout?.setOnClickListener {
                // 点击直接关闭
                dragListener?.onDragCancel()
            }
            // The root catches taps to cancel the drag, while the info block and VIP icon get
            // empty listeners that replace their normal actions.
            holder.rootLayout?.isClickable = true
            // 个人信息部分点击没有反应
            holder.infoLayout?.setOnClickListener {  }
            holder.vipSubscribeIcon?.setOnClickListener {  }
            holder.infoLayout?.isClickable = false
            // 底下按钮不可点击
            holder.restoreButton?.isClickable = false
            holder.galleryButton?.isClickable = false
        } else {
            // An empty listener replaces the edit-mode cancel handler before the root is made
            // non-clickable.
            holder.rootLayout?.setOnClickListener {  }
            holder.rootLayout?.isClickable = false
            // 个人信息点击
            holder.infoLayout?.setOnClickListener {
                // 打开编辑个人信息页面
                EditPersonInfoActivity.start(contextRef.get() as Activity)
            }
            // vip标志点击
            holder.vipSubscribeIcon?.setOnClickListener {
                pageListener?.onVIPSubscribeClick()
            }
            holder.infoLayout?.isClickable = true
            // 点击关闭
            holder.restoreButton?.setOnClickListener { view: View? ->
                pageListener?.onPurchaseRestore()
            }
            // Outside edit mode only the restore button is shown and tappable, and the gallery
            // button stays hidden. Edit mode changes only clickability, not visibility.
            holder.restoreButton?.isClickable = true
            holder.restoreButton?.visibility = View.VISIBLE
            holder.galleryButton?.isClickable = false
            holder.galleryButton?.visibility = View.INVISIBLE
        }

        // 状态等高度
        holder.rootLayout?.let {
            // Top padding is status bar plus avatar height. Width is the screen width. Height is
            // infoHeight plus the status bar for VIPs, with infoCollapsedHeight added for everyone
            // else.
            ViewLayoutUtils.setPadding(it, horizontalMargin, topOffset + avatarHeight, horizontalMargin, 0)
            ViewLayoutUtils.setSize(it, ScreenUtils.getScreenWidth(),
                if (subscriptionVip) infoHeight + topOffset else infoHeight + topOffset + infoCollapsedHeight)
        }

        // 是否用户vip
        if (subscriptionVip) {
            // The VIP logo and the name margins switch together; the other branch clears both
            // margins so a recycled holder does not keep VIP spacing.
            holder.vipLogo?.visibility = View.VISIBLE
            val params = holder.name?.layoutParams as? ViewGroup.MarginLayoutParams
            params?.topMargin = titleTopMargin
            params?.bottomMargin = titleBottomMargin
            holder.name?.layoutParams = params
        } else {
            holder.vipLogo?.visibility = View.GONE
            val params = holder.name?.layoutParams as? ViewGroup.MarginLayoutParams
            params?.topMargin = 0
            params?.bottomMargin = 0
            holder.name?.layoutParams = params
        }

        // 用户名称
        holder.name?.text = user?.name
        // 头像
        val loader = contextRef.get()?.let(ImageLoaderFactory::forContext) ?: return
        // Reached only when the context is still alive; if the avatar view is missing the method
        // returns here, after everything above is already bound.
        loader.loadCircle(holder.avatar ?: return, user?.avatar.orEmpty(), 0)
    }
}
