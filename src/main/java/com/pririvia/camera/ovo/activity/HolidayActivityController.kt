/*
 * Runs a holiday promotion from an activity record fetched from the server. loadStatus fetches the
 * record on an IO coroutine, stores it in holidayResp and posts its mapped status to
 * statusLiveData. bindButtons and showDialog then read that shared singleton state to relabel a
 * film's purchase buttons and to show the activity dialog. Until loadStatus has stored a record,
 * bindButtons returns early and showDialog skips, since a missing status maps to DATA_ERROR.
 */
package com.pririvia.camera.ovo.activity

import android.content.Context
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.callback2.StringResultCallback
import app.prefs.SharedPrefsStore
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.common.widget.HolidayActivityDialog
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.resp.HolidayActivityResp
import com.pririvia.camera.ovo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

object HolidayActivityController {

    private const val firstShowKeyPrefix = "key_is_first_show_holiday_dialog"

    private const val testInfoUrl = "https://server-test.example/activity-20210501/info"

    // The fimo.api.url setting (a base URL ending in "/") replaces the host, as in ConfigConstants.
    private val infoUrl get() = (System.getProperty("fimo.api.url") ?: "https://server.example/") + "activity-20210501/info"

    private const val activityTip = "fimoBeauty400"

    /**
     * The key is suffixed with the activity id, so each activity keeps its own shown flag; before
     * a record is loaded, the id interpolates as "null".
     */
    val firstShowKey: String
        get() = "key_is_first_show_holiday_dialog_${holidayResp?.id}"

    /**
     * Holds the last record stored by loadStatus; it is written from the IO coroutine, read by the
     * other members, and stays null until a fetch succeeds.
     */
    private var holidayResp: HolidayActivityResp? = null

    /**
     * Starts at FINISH and keeps its last value when a fetch fails.
     */
    private val statusLiveData: MutableLiveData<HolidayActivityStatus> =
        MutableLiveData<HolidayActivityStatus>(
            HolidayActivityStatus.FINISH
        )

    private var dialog: HolidayActivityDialog? = null

    /**
     * True only when the record's showTimes is exactly 1; a missing record gives false.
     */
    val isShowOnce: Boolean
        get() = holidayResp?.showTimes == 1

    fun onObtainClick(clickObtain: ((url: String) -> Unit), view: View) {
        // Falls back to an empty string when no record or URL is loaded.
        clickObtain(holidayResp?.url ?: "")
    }

    fun onErrorClick(view: View) {

    }

    private fun resolveButtonText(context: Context, film: Film): String {
        // Text follows the posted LiveData value rather than holidayResp directly; a bought film
        // gets the "use" label whatever the status.
        val status = statusLiveData.value ?: HolidayActivityStatus.DATA_ERROR
        val buttonText =
            if (film.isBuy) {
                R.string.ovo_mayday2021_use
            } else {
                when (status) {
                    HolidayActivityStatus.DATA_ERROR -> R.string.ovo_mayday2021_error
                    HolidayActivityStatus.IN_PROCESS -> R.string.ovo_mayday2021_obtain
                    HolidayActivityStatus.NOT_BEGIN -> R.string.ovo_mayday2021_not_begin
                    HolidayActivityStatus.FINISH -> R.string.ovo_mayday2021_use
                    else -> R.string.ovo_mayday2021_error
                }
            }
        return context.getString(buttonText)
    }

    /**
     * False with no record, no promote array or an empty one, so films are left untouched until
     * loadStatus has stored a record.
     */
    private fun isPromoteTip(tip: String): Boolean {
        val data = holidayResp ?: return false
        val promoteList = data.promote ?: return false
        if (promoteList.isNullOrEmpty()) {
            return false
        }
        return promoteList.contains(tip)
    }

    fun bindButtons(
        context: Context,
        film: Film,
        tryBtn: FimoButton,
        buyBtn: FimoButton,
        clickObtain: ((url: String) -> Unit)
    ) {
        if (!isPromoteTip(film.tip)) {
            return
        }
        // getStatusValue returns null only if the record has no status, which fromValue turns into
        // DATA_ERROR.
        val status = HolidayActivityStatus.fromValue(getStatusValue())
        if (film.isBuy) {// 已购买
        } else {
            // The three non-final branches hide the try button and relabel the buy button; FINISH
            // and other cases leave both buttons as they are.
            when (status) {
                HolidayActivityStatus.DATA_ERROR -> {
                    tryBtn.visibility = View.GONE
                    buyBtn.text = resolveButtonText(context, film)
                    buyBtn.setOnClickListener { onErrorClick(it) }
                }
                HolidayActivityStatus.IN_PROCESS -> {
                    tryBtn.visibility = View.GONE
                    buyBtn.text = resolveButtonText(context, film)
                    buyBtn.setOnClickListener { onObtainClick(clickObtain, it) }
                }
                HolidayActivityStatus.NOT_BEGIN -> {
                    tryBtn.visibility = View.GONE
                    buyBtn.text = resolveButtonText(context, film)
                    buyBtn.isEnabled = false
                }
                HolidayActivityStatus.FINISH -> {
                }
                else -> {
                }
            }
        }
    }

    fun getStatusValue(): Int? {
        // With no record, reports FINISH's value 9, matching the LiveData's initial state.
        return if (holidayResp != null) holidayResp?.status else HolidayActivityStatus.FINISH.value
    }

    fun getPromoteTips(): Array<String>? {
        if (holidayResp == null) {
            return null
        }
        return holidayResp?.promote
    }

    fun getStatusLiveData(): MutableLiveData<HolidayActivityStatus> {
        return statusLiveData
    }

    fun loadStatus(): LiveData<HolidayActivityStatus> {
        // The caller gets statusLiveData back at once and must observe it for the fetched result.
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.v("loadStatus:url:$infoUrl")
            // A null service, a null result, or any exception from the call or await all yield
            // null, so a failed fetch changes neither holidayResp nor the LiveData.
            val holidayStatus: HolidayActivityResp? = try {
                val awaitResult =
                    Axis.getService(NetCenterService::class.java)
                        ?.loadHolidayActivityInfoAsync(infoUrl)
                        ?.await()
                awaitResult
            } catch (e: Exception) {
                LogUtils.d("获取活动异常 [${e.message}]")
                null
            }
            LogUtils.v("loadStatus:holidayStatus?.status:${holidayStatus?.toString()}")
            if (holidayStatus != null) {
                holidayStatus.promote?.forEach {
                    LogUtils.v("loadStatus:promote tip:${it}")
                }
                holidayResp = holidayStatus
                // postValue is used because this runs off the main thread; observers receive the
                // value later on the main thread.
                getStatusLiveData().postValue(HolidayActivityStatus.fromValue(holidayResp?.status))
            }
        }
        return statusLiveData
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    fun showDialog(context: Context, click: StringResultCallback) {
        LogUtils.v("HolidayActivityStatus::${holidayResp?.status}")
        val firstShow = SharedPrefsStore.getBoolean(firstShowKey, false)
        // Skips once the shown flag is set, but only for records with showTimes 1; other records
        // show on every call.
        if (firstShow && isShowOnce) {
            return
        }
        val activityStatus = HolidayActivityStatus.fromValue(holidayResp?.status)
        // Only an in-progress activity gets the dialog; a missing record maps to DATA_ERROR and
        // returns here.
        if (activityStatus != HolidayActivityStatus.IN_PROCESS) {
            return
        }
        // The dialog is built once and reused until dismissDialog clears it; the click callback
        // reads holidayResp at click time.
        if (dialog == null) {
            dialog = HolidayActivityDialog(context) {
                click.onResult(holidayResp?.url)
            }
            dialog?.setOnDismissListener(object : android.content.DialogInterface.OnDismissListener {
                override fun onDismiss(d: android.content.DialogInterface?) {
                    // The activity is marked as shown only on dismiss, and only for show-once
                    // records.
                    if (isShowOnce) {
                        SharedPrefsStore.putBoolean(firstShowKey, true)
                    }
                }
            })
        }
        dialog?.show()
    }
}
