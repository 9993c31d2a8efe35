/*
 * Shows a dropdown popup that lets the user switch between the MYSELF and ALL film show types. The
 * init block inflates the layout and sets up the PopupWindow. It also links the popup to the
 * showType LiveData of PersonViewModel. show dims the activity window, and the dismiss listener
 * restores full opacity whenever the popup closes. A tap updates the check marks, posts the chosen
 * type to the shared LiveData and schedules a dismissal on the main handler. The activity is held
 * weakly, so steps that need it are skipped once it is gone.
 */
package film.popup

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.camera.util.ScreenUtils
import com.pririvia.camera.person.R
import com.pririvia.camera.person.constants.FilmShowType
import com.pririvia.camera.person.data.PersonViewModel
import drag.util.WindowAlphaHelper
import drag.util.setTextSizeCompat
import java.lang.ref.WeakReference

/**
 * 显示我的胶片、全部图片
 */
class FilmShowTypePopup(activity: AppCompatActivity) : View.OnClickListener {
    /**
     * Runs the delayed dismissal on the UI thread; release removes any pending callback.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val activityRef: WeakReference<AppCompatActivity> = WeakReference<AppCompatActivity>(activity)
    /**
     * Reads popup when it runs, so it does nothing once release has set popup to null.
     */
    private val dismissRunnable: Runnable = Runnable {
        if (null != this@FilmShowTypePopup.popup) this@FilmShowTypePopup.popup!!.dismiss()
    }

    /**
     * Negative, so the dropdown is pulled 26dp up over the anchor.
     */
    private val yOffset = -ScreenUtils.dpToPx(26f)
    private var root: ConstraintLayout? = null
    private var tipText : TextView? = null
    private var mySelfText: TextView? = null
    private var allText: TextView? = null
    private var mySelfCheck: ImageView? = null
    private var allCheck: ImageView? = null

    private var popup: PopupWindow?
    private var showType: MutableLiveData<FilmShowType>? = null

    init {
        val content = LayoutInflater.from(activity).inflate(
            R.layout.person_window_film_show_type, null
        )
        root = content.findViewById<ConstraintLayout?>(R.id.root)
        tipText = content.findViewById<TextView>(R.id.film_type_tip)
        mySelfText = content.findViewById<TextView>(R.id.myself)
        allText = content.findViewById<TextView>(R.id.all)
        mySelfCheck = content.findViewById<ImageView>(R.id.myself_check)
        allCheck = content.findViewById<ImageView>(R.id.all_check)

        tipText?.setTextSizeCompat(10f);

        // Fixed 158x127dp size; the final true makes the window focusable.
        popup = PopupWindow(
            content,
            ScreenUtils.dpToPx(158f),
            ScreenUtils.dpToPx(127f),
            true
        )

        popup!!.animationStyle = R.style.personShowPopupAnimation
        popup!!.isOutsideTouchable = true
        popup!!.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.mipmap.person_icon_one_inch_alpha))

        // Every dismissal, whether from the delayed runnable or an outside touch, undoes the
        // dimming applied in show.
        popup!!.setOnDismissListener(PopupWindow.OnDismissListener {
            val activity = activityRef.get() ?: return@OnDismissListener
            WindowAlphaHelper.setWindowAlpha(activity, 1f)
        })

        val viewModel = ViewModelProvider(activity).get(PersonViewModel::class.java)
        // Choices are published here, so other observers of PersonViewModel receive the new type.
        showType = viewModel.showTypeLiveData

        // Root listens too, so a tap on an empty area only triggers the delayed dismissal without
        // changing the type.
        root?.setOnClickListener(this)
        mySelfText?.setOnClickListener(this)
        allText?.setOnClickListener(this)
    }

    /**
     * Changes only the check marks and tip text; other enum values are ignored.
     */
    private fun updateChecks(type: FilmShowType) {
        when (type) {
            FilmShowType.MYSELF -> {
                mySelfCheck?.visibility = View.VISIBLE
                allCheck?.visibility = View.GONE
                tipText?.setText(activityRef.get()?.getString(R.string.person_page_my))
            }

            FilmShowType.ALL -> {
                mySelfCheck?.visibility = View.GONE
                allCheck?.visibility = View.VISIBLE
                tipText?.setText(activityRef.get()?.getString(R.string.person_page_all))
            }

            else -> {}
        }
    }


    /**
     * Sets popup to null, so show and dismissRunnable no longer act on it.
     */
    fun release() {
        this.popup = null
        this.handler.removeCallbacksAndMessages(null)
    }

    /**
     * Syncs the checks with a type known from elsewhere without posting to the LiveData.
     */
    fun selectType(filmShowType: FilmShowType) {
        updateChecks(filmShowType)
    }

    /**
     * If the activity has been collected, the popup still shows but the window is not dimmed.
     */
    fun show(anchorView: View) {
        this.popup?.showAsDropDown(anchorView, 0, yOffset, Gravity.END)
        val activity = this.activityRef.get() ?: return
        WindowAlphaHelper.setWindowAlpha(activity, ALPHA_DIM);
    }


    /**
     * postValue hands the value to the main thread later; any click, including root, leads to
     * dismissal after DISMISS_DELAY_MS.
     */
    override fun onClick(v: View?) {
        if (null == v) return
        when (v.id) {
            R.id.all -> {
                updateChecks(FilmShowType.ALL)
                showType?.postValue(FilmShowType.ALL)
            }

            R.id.myself -> {
                updateChecks(FilmShowType.MYSELF)
                showType?.postValue(FilmShowType.MYSELF)
            }
        }

        this.handler.postDelayed(dismissRunnable, DISMISS_DELAY_MS);
    }

    companion object {
        /**
         * Dismissal follows a click after 150 ms, and ALPHA_DIM sets the window to 14% opacity
         * while the popup shows.
         */
        const val DISMISS_DELAY_MS = 150L;
        const val ALPHA_DIM = 0.14f;
    }
}
