/*
 * Keeps the app's persisted settings as typed properties over a single key-value store. The class
 * implements PrefsStore by handing every get and put to the SharedPrefsStore object, so any
 * AppPreferences instance reads and writes the same data. The companion holds a shared instance
 * and the string keys. Each property getter reads its key with a default, and each setter writes
 * the value straight back. resetDefaults rewrites a chosen subset of keys through those setters.
 * Two mark/due pairs store a day stamp, so a prompt comes up as due at most once per calendar day.
 * Values survive across launches, so the key strings decide which saved data is found, not the
 * property names.
 */
package app.device

import app.prefs.PrefsStore
import app.prefs.SharedPrefsStore
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.bean.DeviceLevel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppPreferences : PrefsStore by SharedPrefsStore {
    /**
     * The companion is named AppPrefs, so its constants are reachable as AppPrefs.x; the getters
     * below need that form wherever a property has the same name as its key constant.
     */
    companion object AppPrefs {
        @JvmField
        val instance = AppPreferences()
        /**
         * Calling the companion as a function returns the one shared instance instead of a new
         * object; because all state lives in SharedPrefsStore, a separately constructed instance
         * would still see the same values.
         */
        operator fun invoke(): AppPreferences = instance

        /**
         * These static-style helpers reach the privacy flag through the shared instance, for
         * callers that hold no AppPreferences reference.
         */
        fun isCheckPrivacy(): Boolean = instance.isCheckPrivacy

        fun setCheckPrivacy(value: Boolean) {
            instance.isCheckPrivacy = value
        }

        //相机朝向
        const val cameraFacing = "cameraFacing"
        /**
         * The string values are what actually gets stored. Changing one makes existing saved data
         * unreachable under the new key, while renaming only the constant changes nothing on disk.
         */
        const val userId = "userId"
        const val userToken2 = "userToken2"
        const val userName = "userName"
        const val userAvatar = "userAvatar"


        const val xmas2019 = "XMas2019"
        const val lordeVoBtnStyle = "lordeVoBtnStyle"
        const val ny2020DialogShow = "NY2020DialogShow"

        //样片反馈提示是否已经弹出
        const val sampleUploadTipsShow = "SampleUploadTipsShow"
        const val sampleUploadContact = "SampleUploadContact"
        const val sampleUploadWechat = "SampleUploadWechat"
        const val sampleUploadEmail = "SampleUploadEmail"

        //隐私政策
        const val checkPrivacy = "check_privacy"
        const val checkTerms = "CheckTerms"
        //是否需要登录
        const val loginRequest = "loginRequest"
        //首次启动应用
        const val firstLaunch = "firstLaunch"
        //胶卷盒新手引导
        const val cameraFilmBoxBeginnersGuide = "cameraFilmBoxBeginnersGuide"

        /**
         * These keys hold the day stamps written by the mark functions; the stored value is a
         * yyyyMMdd string, not a millisecond timestamp.
         */
        const val beginnersProGuideLastDate = "cameraFilmBoxBeginnersProGuideLastTime"
        const val allFilmInputDialogLastDate = "showAllFilmInputDialogLastTime"

        //滑动索引
        const val kdchromeSlideIndex = "kdchromeSlideIndex"
        /**
         * Constant names and stored keys differ here: hdEnabled is saved as cameraHd, and both
         * size keys carry a camera prefix.
         */
        const val hdEnabled = "cameraHd"
        const val backHdSize = "cameraBackHdSize"
        const val frontHdSize = "cameraFrontHdSize"

        //保留原片
        const val saveOriginal = "saveOriginalPicture"

        //是否展示过景深滚动提示
        const val hasShownTseDepthRolling = "hasShowTseDepthRolling"

        //设备等级
        const val deviceLevel = "deviceLevel"

        //是否是首次使用DE200相机
        const val firstUseDE200 = "firstUseDE200"

        //未知错误类型
        const val unknownError = "unknownError"

        //是否需要地理位置权限
        const val needLocationPermission = "needLocationPermission"

        //胶卷试用情况
        const val filmTrialRecord = "filmTrialRecord"

        //是否可以获取exif
        const val canGetPhotoExif = "canGetPhotoExif"

        //美肤
        const val skinReplace = "skinReplace"

        /**
         * These are plain integer levels; levelOne serves as the skinReplace default, and the
         * other two are not read anywhere in this class.
         */
        const val levelThree = 3
        const val levelTwo = 2
        const val levelOne = 1

        const val showPhotoDate = "showPhotoDate"
        const val saveLocal = "saveLocal"
        const val playSound = "playSound"
        const val vibration = "vibration"
        const val quickSwitchFilm = "quickSwitchFilm"

        const val storeBannerData = "storeBannerData"

        const val ignoreVersionUpdate = "ignoreVersionUpdate"
    }
    //恢复默认设置
    fun resetDefaults(){
        //重置新年活动弹框
        isNy2020DialogShow = false
        // Each assignment runs the matching property setter, so every line is its own put on the
        // shared store. Keys not named here, such as userId, userName, userAvatar, checkPrivacy,
        // deviceLevel, the HD sizes and the day stamps, keep their values across a reset.
        lordeVoBtnStyle = ""
        isXMas2019 = false
        //重置接口数据
        storeBannerData = ""
        ignoreVersionUpdate = ""
        //恢复默认震动打开
        isVibration = true
        //恢复默认相机音效打开
        isPlaySound = true
        //恢复默认存本地
        isSaveLocal = true
        //恢复默认 显示日期水印
        isShowPhotoDate = true
        //关闭快速切胶卷
        isQuickSwitchFilm = false
        //采用后置镜头
        cameraFacing = "BACK"
        //恢复样片反馈提示
        userToken2 = ""
        isSampleUploadTipsShow = false
        // -1 is also the getter's default, so a reset contact reads the same as one that was never
        // stored.
        sampleUploadContact = -1
        //滚动索引置为4
        kdchromeSlideIndex = 4
        //关闭保留原片
        isSaveOriginalPicture = false
        //首次启动
        isFirstLaunch = true
        // Terms acceptance is cleared here, but checkPrivacy is left as it was.
        isCheckTerms = false
        //胶卷盒新手引导
        isCameraFilmBoxBeginnersGuide = true
        isHasShowTseDepthRolling = false
        isFirstUseDE200 = true
    }

    /**
     * Stores today's date as yyyyMMdd in the device's default time zone, so
     * isShowAllFilmInputDialogDue reads false for the rest of that calendar day.
     */
    fun markShowAllFilmInputDialogToday() {
        // A new SimpleDateFormat is created on each call, so this non-thread-safe class is never
        // shared between threads; Locale.US keeps the digits ASCII, so the written stamp and the
        // compared stamp have the same form.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        putString(allFilmInputDialogLastDate, sdf.format(Date()))
    }

    /**
     * Returns true when no stamp exists (the empty default) or when the stamp differs from today.
     * For example, if the mark happens at 23:59, the dialog is due again one minute later at local
     * midnight. Only equality is tested, so a stamp dated later than today also counts as due.
     */
    val isShowAllFilmInputDialogDue:Boolean
        get() {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
            return  getString(allFilmInputDialogLastDate,"")!=sdf.format(Date())
        }

    /**
     * Uses the same day-stamp scheme as the all-film dialog pair, under its own key and with its
     * own due check.
     */
    fun markCameraFilmBoxBeginnersProGuideToday() {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        putString(beginnersProGuideLastDate, sdf.format(Date()))
    }

    val isCameraFilmBoxBeginnersProGuideDue:Boolean
        get() {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
            return  getString(beginnersProGuideLastDate,"")!=sdf.format(Date())
        }

    /**
     * Each getter passes its own default, which applies only while the key has never been written;
     * the first-launch and guide flags default to true, so a fresh install starts in the
     * not-yet-seen state.
     */
    var isFirstLaunch: Boolean
        get() = getBoolean(firstLaunch, true)
        set(value) = putBoolean(firstLaunch, value)
    var isCameraFilmBoxBeginnersGuide: Boolean
        get() = getBoolean(cameraFilmBoxBeginnersGuide, true)
        set(value) = putBoolean(cameraFilmBoxBeginnersGuide, value)

    var isCheckPrivacy: Boolean
        get() = getBoolean(checkPrivacy, false)
        set(value) = putBoolean(checkPrivacy, value)
    var isCheckTerms: Boolean
        get() = getBoolean(checkTerms, false)
        set(value) = putBoolean(checkTerms, value)
    /**
     * The key is qualified with AppPrefs because this Int property shadows the companion constant
     * of the same name; unqualified, the name would resolve to the property itself.
     */
    var kdchromeSlideIndex: Int
        get() = getInt(AppPrefs.kdchromeSlideIndex, 4)
        set(value) = putInt(AppPrefs.kdchromeSlideIndex, value)
    /**
     * The !! turns a null from getString into an exception, whereas the sample-upload strings
     * below fall back to an empty string with ?:.
     */
    var userAvatar: String
        get() = getString(AppPrefs.userAvatar, "")!!
        set(value) = putString(AppPrefs.userAvatar, value)
    var userName: String
        get() = getString(AppPrefs.userName, "")!!
        set(value) = putString(AppPrefs.userName, value)
    var userToken2: String
        get() = getString(AppPrefs.userToken2, "")!!
        set(value) = putString(AppPrefs.userToken2, value)
    /**
     * The numeric user id is stored as an Int and reads 0 when absent; the feedback upload in
     * LogReportUtils reads a separate usercenter@id key instead.
     */
    var userId: Int
        get() = getInt(AppPrefs.userId, 0)
        set(value) = putInt(AppPrefs.userId, value)
    var isLoginRequest: Boolean
        get() = getBoolean(loginRequest, false)
        set(value) = putBoolean(loginRequest, value)
    /**
     * The facing is stored as a free string with BACK as the default; resetDefaults writes the
     * same literal, so the two must change together.
     */
    var cameraFacing: String
        get() = getString(AppPrefs.cameraFacing, "BACK")!!
        set(value) = putString(AppPrefs.cameraFacing, value)
    var isXMas2019: Boolean
        get() = getBoolean(xmas2019, false)
        set(value) = putBoolean(xmas2019, value)
    var lordeVoBtnStyle: String
        get() = getString(AppPrefs.lordeVoBtnStyle, "")!!
        set(value) = putString(AppPrefs.lordeVoBtnStyle, value)
    var isNy2020DialogShow: Boolean
        get() = getBoolean(ny2020DialogShow, false)
        set(value) = putBoolean(ny2020DialogShow, value)
    var isSampleUploadTipsShow: Boolean
        get() = getBoolean(sampleUploadTipsShow, false)
        set(value) = putBoolean(sampleUploadTipsShow, value)
    /**
     * Returns -1 when no contact value has been stored.
     */
    var sampleUploadContact: Int
        get() = getInt(AppPrefs.sampleUploadContact, -1)
        set(value) = putInt(AppPrefs.sampleUploadContact, value)
    var sampleUploadWechat: String
        get() = getString(AppPrefs.sampleUploadWechat, "") ?: ""
        set(value) = putString(AppPrefs.sampleUploadWechat, value)
    var sampleUploadEmail: String
        get() = getString(AppPrefs.sampleUploadEmail, "") ?: ""
        set(value) = putString(AppPrefs.sampleUploadEmail, value)
    var isSaveOriginalPicture: Boolean
        get() = getBoolean(saveOriginal, false)
        set(value) = putBoolean(saveOriginal, value)
    var isHasShowTseDepthRolling: Boolean
        get() = getBoolean(hasShownTseDepthRolling, false)
        set(value) = putBoolean(hasShownTseDepthRolling, value)
    /**
     * The level is stored as the enum's level Int. Reading compares the stored number against each
     * known level in turn, and any number matching none of them, as well as a missing key, yields
     * NONE.
     */
    var deviceLevel: DeviceLevel
        get() = getInt(AppPrefs.deviceLevel, DeviceLevel.NONE.level).let { type ->
            when (type) {
                DeviceLevel.SUPER.level -> DeviceLevel.SUPER
                DeviceLevel.HIGH.level -> DeviceLevel.HIGH
                DeviceLevel.MEDIUM.level -> DeviceLevel.MEDIUM
                DeviceLevel.LOW.level -> DeviceLevel.LOW
                DeviceLevel.NONE.level -> DeviceLevel.NONE
                else -> DeviceLevel.NONE
            }
        }
        set(value) = putInt(AppPrefs.deviceLevel, value.level)
    var isFirstUseDE200: Boolean
        get() = getBoolean(firstUseDE200, true)
        set(value) = putBoolean(firstUseDE200, value)
    /**
     * The error type is stored as ErrorType's value Int, with NOTHING.value as the default;
     * turning the number back into an ErrorType is left entirely to ErrorType.fromValue.
     */
    var unknownError: ErrorType
        get() = getInt(AppPrefs.unknownError, ErrorType.NOTHING.value).let {
            ErrorType.fromValue(it)
        }
        set(value) = putInt(AppPrefs.unknownError, value.value)
    var isNeedLocationPermission: Boolean
        get() = getBoolean(needLocationPermission, true)
        set(value) = putBoolean(needLocationPermission, value)
    //权限申请页是否已显示
    fun setPermissionDelegateShown(shown: Boolean) = putBoolean("permissionDelegateShown", shown)
    var filmTrialRecord: String
        get() = getString(AppPrefs.filmTrialRecord, "") ?: ""
        set(value) = putString(AppPrefs.filmTrialRecord, value)
    //是否能获取photoExif
    var isCanGetPhotoExif: Boolean
        get() = getBoolean(canGetPhotoExif, false)
        set(value) = putBoolean(canGetPhotoExif, value)
    //美肤等级
    var skinReplace: Int
        get() = getInt(AppPrefs.skinReplace, levelOne)
        set(value) = putInt(AppPrefs.skinReplace, value)
    //显示拍摄日期水印
    var isShowPhotoDate: Boolean
        get() = getBoolean(showPhotoDate, true)
        set(value) = putBoolean(showPhotoDate, value)


    /**
     * These are the saved HD sizes for each lens; 0 is returned when nothing has been saved.
     */
    var cameraBackHdSize: Int
        get() = getInt(backHdSize, 0)
        set(value) = putInt(backHdSize, value)
    var cameraFrontHdSize: Int
        get() = getInt(frontHdSize, 0)
        set(value) = putInt(frontHdSize, value)

    var isSaveLocal: Boolean
        get() = getBoolean(saveLocal, true)
        set(value) = putBoolean(saveLocal, value)

    var isPlaySound: Boolean
        get() = getBoolean(playSound, true)
        set(value) = putBoolean(playSound, value)
    //震动
    var isVibration: Boolean
        get() = getBoolean(vibration, true)
        set(value) = putBoolean(vibration, value)
    //快速切换胶卷
    var isQuickSwitchFilm: Boolean
        get() = getBoolean(quickSwitchFilm, true)
        set(value) = putBoolean(quickSwitchFilm, value)
    var storeBannerData: String
        get() = getString(AppPrefs.storeBannerData, "")!!
        set(value) = putString(AppPrefs.storeBannerData, value)
    //忽略的版本更新
    var ignoreVersionUpdate: String
        get() = getString(AppPrefs.ignoreVersionUpdate, "")!!
        set(value) = putString(AppPrefs.ignoreVersionUpdate, value)
    /**
     * The HD on/off switch is a separate flag from the two size values above, and it defaults to
     * off.
     */
    var isCameraHd: Boolean
        get() = getBoolean(hdEnabled, false)
        set(value) = putBoolean(hdEnabled, value)
}
