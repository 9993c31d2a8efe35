/*
 * Gathers helper objects behind one access point, offering each both as a Kotlin property and as a
 * @JvmStatic function for Java callers. Both forms return the same referenced object, and no state
 * is held here. Only the preferences entry differs: it is fetched through an instance() call.
 */
package tv.athena.util

import kotlin.jvm.JvmStatic
import tv.athena.util.diskcache.DiskCacheUtils
import tv.athena.util.image.YYImageUtils
import tv.athena.util.pref.CommonPref
import tv.athena.util.toast.ToastUtil
import tv.athena.util.valid.BlankUtil

object YYUtils {
    val yyImageUtils: YYImageUtils
        get() = YYImageUtils

    @JvmStatic
    fun yyImageUtils(): YYImageUtils = YYImageUtils

    val resolutionUtils: ResolutionUtils
        get() = ResolutionUtils

    @JvmStatic
    fun resolutionUtils(): ResolutionUtils = ResolutionUtils

    val dimensUtils: DimensUtils
        get() = DimensUtils

    @JvmStatic
    fun dimensUtils(): DimensUtils = DimensUtils

    val deviceUtils: DeviceUtils
        get() = DeviceUtils

    @JvmStatic
    fun deviceUtils(): DeviceUtils = DeviceUtils

    val toastUtil: ToastUtil
        get() = ToastUtil

    @JvmStatic
    fun toastUtil(): ToastUtil = ToastUtil

    val blankUtil: BlankUtil
        get() = BlankUtil

    @JvmStatic
    fun blankUtil(): BlankUtil = BlankUtil

    val permissionUtils: PermissionUtils
        get() = PermissionUtils

    @JvmStatic
    fun permissionUtils(): PermissionUtils = PermissionUtils

    val imeUtil: ImeUtil
        get() = ImeUtil

    @JvmStatic
    fun imeUtil(): ImeUtil = ImeUtil

    val commonUtils: CommonUtils
        get() = CommonUtils

    @JvmStatic
    fun commonUtils(): CommonUtils = CommonUtils

    /**
     * Looked up on every access; if instance() returns null, !! throws a NullPointerException
     * here.
     */
    val commonPref: CommonPref
        get() = CommonPref.instance()!!

    /**
     * Repeats the property's lookup, so a change to one must be made to the other.
     */
    @JvmStatic
    fun commonPref(): CommonPref = CommonPref.instance()!!

    val timeUtils: TimeUtils
        get() = TimeUtils

    @JvmStatic
    fun timeUtils(): TimeUtils = TimeUtils

    val appMetaDataUtil: AppMetaDataUtil
        get() = AppMetaDataUtil

    @JvmStatic
    fun appMetaDataUtil(): AppMetaDataUtil = AppMetaDataUtil

    val versionUtil: VersionUtil
        get() = VersionUtil

    @JvmStatic
    fun versionUtil(): VersionUtil = VersionUtil

    val diskCacheUtils: DiskCacheUtils
        get() = DiskCacheUtils

    @JvmStatic
    fun diskCacheUtils(): DiskCacheUtils = DiskCacheUtils
}
