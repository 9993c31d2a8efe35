/*
 * Lets the user rename a film's tag. The film is identified by a tip string passed through
 * EXTRA_FILM_TIP, loaded through DataService's common ViewModel, and then shown as a cover plus an
 * editable name. A TextWatcher caps the name at MAX_TAG_LENGTH UTF-16 units without leaving a
 * split surrogate pair at the cut. Pressing Done or the complete button sends the update; success
 * closes the screen, and failure reopens the keyboard and shows a toast. The screen also closes
 * when the user becomes null.
 */
package com.pririvia.camera.person.view.tag

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.device.TagUtils
import app.image.ImageLoaderFactory
import app.person.film.ViewLayoutUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.person.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import person.drag.FilmWrapper
import tv.athena.core.axis.Axis
import ui.toast.FimoToast

class TagActivity: FimoBaseUserActivity() {

    private var filmItem: FilmWrapper? = null
    private var tagWatcher: TextWatcher? = null

    private var loadingDialog2: LoadingDialog? = null

    /**
     * Comes from the intent extra. When it is empty, setupViews wires only the back button.
     */
    private var filmTip: String = ""

    /**
     * Lets the first afterTextChanged only update the clear button, so the first text the watcher
     * sees is shown uncut.
     */
    private var skipTextChange = true

    override fun getLayoutId(): Int {
        return R.layout.person_activity_tag
    }

    override fun onLayoutReady() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // queryFilm must run first, because setupViews checks the filmTip that it reads.
        queryFilm()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watcher so it cannot reach views of a destroyed activity.
        findViewById<EditText>(R.id.film_tag)?.removeTextChangedListener(tagWatcher)
        loadingDialog2 = null
        findViewById<EditText>(R.id.film_tag)?.setOnKeyListener(null)
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        // A null user closes the screen.
        if (user == null) {
            finish()
        }
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.back)?.setOnClickListener {
            finish()
        }
        if (filmTip.isEmpty()) {
            LogUtils.i("获取胶卷数据失败，filmTip: $filmTip")
            return
        }
        findViewById<ImageView>(R.id.clear)?.setOnClickListener {
            findViewById<EditText>(R.id.film_tag)?.setText("")
        }
        // Posted so the field is attached before the keyboard is requested, with the cursor placed
        // at the end of the text.
        findViewById<EditText>(R.id.film_tag)?.post {
            findViewById<EditText>(R.id.film_tag)?.let {
                KeyboardUtils.showSoftInput(it)
                it.setSelection(it.text.length)
            }
        }
        tagWatcher = object: TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                val len = text?.length ?: 0
                findViewById<ImageView>(R.id.clear)?.visibility = if (len > 0) View.VISIBLE else View.GONE
                if (skipTextChange) {
                    skipTextChange = false
                    return
                }
                // Only text longer than 12 units is cut.
                if (len <= MAX_TAG_LENGTH) {
                    return
                }

                // Keeps the first 12 UTF-16 units. If unit 11 is the high half of an emoji pair,
                // it is dropped, leaving 11.
                var submitText = text?.subSequence(0, MAX_TAG_LENGTH) ?: ""
                var cursorPos = findViewById<EditText>(R.id.film_tag)?.selectionStart ?: 0
                var ch = submitText[submitText.length - 1]
                if (Character.isHighSurrogate(ch)) {
                    submitText = submitText.subSequence(0, submitText.length - 1)
                    ch = submitText[submitText.length - 1]
                }
                // 截断处的字符成对出现次数为奇数时，去掉末尾一个，避免截断出不完整的字符
                if (TagUtils.isZeroWidthJoiner(ch)) {
                    var joinCount = 0
                    repeat (submitText.length) {
                        ch = submitText[it]
                        if (TagUtils.isZeroWidthJoiner(ch)) {
                            joinCount ++
                        }
                    }
                    // The joiner count runs over the whole cut text, not only its end.
                    if ((joinCount % 2) == 1) {
                        submitText = submitText.subSequence(0, submitText.length - 1)
                    }
                }
                // setText fires the watcher again; the new length is at most 12 and skipTextChange
                // is already false, so that nested call returns early.
                findViewById<EditText>(R.id.film_tag)?.setText(submitText)
                // Clamps the cursor read before setText. For example, 13 falls to 12 after the
                // cut.
                if (cursorPos > submitText.length) {
                    cursorPos = submitText.length
                }
                findViewById<EditText>(R.id.film_tag)?.setSelection(cursorPos)
            }
        }
        // tagWatcher was assigned just above, so this always attaches it.
        findViewById<EditText>(R.id.film_tag)?.addTextChangedListener(tagWatcher ?: return)
        findViewById<EditText>(R.id.film_tag).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(text: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME Done action submits and consumes the event; other actions return
                // false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitTag()
                    return true
                }
                return false
            }
        })
        findViewById<ImageView>(R.id.status_bar_replace)?.let {
            ViewLayoutUtils.setSize(it, ScreenUtils.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
        }
        findViewById<TextView>(R.id.complete)?.setOnClickListener {
            submitTag()
        }
    }

    private fun showFilmInfo() {
        val imageLoader = ImageLoaderFactory.forActivity(this)
        // VIP status chooses which cover URL is used. A null URL stops here, before the name is
        // filled.
        val coverUrl = filmItem?.getCoverImage(Axis.getService(UserCenterService::class.java)?.isVIP == true)
        if (coverUrl == null) return
        imageLoader.load(findViewById<ImageView>(R.id.film_cover), coverUrl, null)
        val displayName = filmItem?.getDisplayName()
        findViewById<EditText>(R.id.film_tag)?.setText(displayName)
        // Moves the cursor to the end of the loaded name.
        findViewById<EditText>(R.id.film_tag)?.setSelection(findViewById<EditText>(R.id.film_tag)?.text?.length ?: 0)
    }

    private fun dismissLoading() {
        loadingDialog2?.dismiss()
    }

    private fun showLoading() {
        // The dialog is created once and reused, and it cannot be dismissed by the user while the
        // update runs.
        if (loadingDialog2 == null) {
            loadingDialog2 = LoadingDialog(this@TagActivity, "svga/loading_normal.svga")
        }
        loadingDialog2?.setCancelable(false)
        loadingDialog2?.show()
    }

    private fun queryFilm() {
        filmTip = intent.getStringExtra(EXTRA_FILM_TIP) ?: ""
        val dataService = Axis.getService(DataService::class.java)
        // The observer fills the view on each emission. A null result is only logged.
        dataService?.getCommonViewModel(this@TagActivity)?.queryFilmByTip(filmTip)?.observe(this@TagActivity) {
            if (it == null) {
                LogUtils.i("film 查询为空，filmTip: $filmTip")
            } else {
                filmItem = FilmWrapper(it)
                showFilmInfo()
            }
        }
    }

    private fun submitTag() {
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.film_tag))
        val newTag = findViewById<EditText>(R.id.film_tag)?.text?.toString() ?: ""
        // Nothing is sent before the film has loaded. An empty tag is sent as it is.
        val film = filmItem?.film ?: return
        showLoading()
        val dataService = Axis.getService(DataService::class.java)
        // The loading dialog is dismissed after either outcome.
        dataService?.getCommonViewModel(this)?.updateFilmTagName(film.tip, newTag, film.name)?.observe(this) {
            if (it == true) {
                finish()
                LogUtils.i("tip: ${film.name}, tag: $newTag 更新成功")
            } else {
                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.film_tag))
                FimoToast.show(R.string.person_complete_error)
            }
            dismissLoading()
        }
    }

    companion object {

        const val MAX_TAG_LENGTH = 12

        const val EXTRA_FILM_TIP = "filmTip"

        /**
         * The only input the screen needs is the film tip.
         */
        fun start(context: Context, filmTip: String) {
            val intent = Intent(context, TagActivity::class.java)
            intent.putExtra(EXTRA_FILM_TIP, filmTip)
            context.startActivity(intent)
        }
    }

}
