/*
 * Keeps the May Day promotion's status and dialog as singleton state, without any network fetch.
 * loadStatus posts FINISH from an IO coroutine, and statusLiveData also starts at FINISH.
 * bindButtons takes its branch from a local FINISH, so the LiveData value does not affect it.
 */
package com.pririvia.camera.ovo.activity

import android.content.Context
import android.widget.Button
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.callback2.StringChangeListener
import com.pririvia.camera.common.widget.MayDay2021Dialog
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.ovo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mehdi.sakout.fancybuttons.FancyButton

object MayDay2021Controller {

    private const val testInfoUrl = "https://server-test.example/activity-20210501/info"

    private const val infoUrl = "https://server.example/activity-20210501/info"

    private const val firstShowKey = "key_is_first_show_may_day_dialog"

    private const val activityTip = "fimoBeauty400"

    private val statusLiveData: MutableLiveData<MayDay2021Status> =
        MutableLiveData<MayDay2021Status>(MayDay2021Status.FINISH)

    private var dialog: MayDay2021Dialog? = null

    private fun resolveButtonText(context: Context ,film: Film): String {
        // A null value counts as DATA_ERROR; bought films get the "use" label whatever the status.
        val status = statusLiveData.value ?: MayDay2021Status.DATA_ERROR
        val buttonText =
            if (film.isBuy) {
                R.string.ovo_mayday2021_use
            } else {
                when (status) {
                    MayDay2021Status.DATA_ERROR -> R.string.ovo_mayday2021_error
                    MayDay2021Status.IN_PROCESS -> R.string.ovo_mayday2021_obtain
                    MayDay2021Status.NOT_BEGIN -> R.string.ovo_mayday2021_not_begin
                    MayDay2021Status.FINISH -> R.string.ovo_mayday2021_use
                    else -> R.string.ovo_mayday2021_error
                }
            }
        return context.getString(buttonText)
    }

    fun bindButtons(context: Context, film: Film, tryBtn: FancyButton, buyBtn: Button, clickObtain: ((url: String) -> Unit)) {
        // Only films whose tip exactly equals activityTip go past this check; all others return
        // unchanged.
        if (film.tip != activityTip) {
            return
        }
        val status = MayDay2021Status.FINISH
        if (film.isBuy) {// 已购买

        } else {
            when (status) {
                MayDay2021Status.DATA_ERROR -> {

                }
                MayDay2021Status.IN_PROCESS -> {

                }
                MayDay2021Status.NOT_BEGIN -> {

                }
                MayDay2021Status.FINISH -> {

                }
            }
        }
    }

    fun getStatusLiveData(): MutableLiveData<MayDay2021Status> {
        return statusLiveData
    }

    fun loadStatus(): LiveData<MayDay2021Status> {
        // Returns statusLiveData at once; the FINISH value arrives afterwards through postValue on
        // the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val holidayStatus = MayDay2021Status.FINISH
            getStatusLiveData().postValue(holidayStatus)
        }
        return statusLiveData
    }

    fun dismissDialog() {
        // Clearing the field after dismissing means a later dialog must be assigned again before
        // it can be dismissed.
        dialog?.dismiss()
        dialog = null
    }

    fun showDialog(context: Context, click: StringChangeListener) {

    }

}
