/*
 * Builds a Config from bundled JSON assets under static/config. The loop walks three fixed names,
 * and a when branch fills one Config field per name, picking a region-specific file for the
 * initial film list. Nothing is cached, so each call rereads and reparses every asset.
 */
package app.config2

import app.camera.util.CommonUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.api.bean.Config
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.blankj.utilcode.util.ResourceUtils
import org.json.JSONArray

object ConfigLoader {
    @JvmStatic
    fun loadConfig(): Config {
        return parseConfig()
    }

    @JvmStatic
    fun parseConfig(): Config {
        val config = Config()
        val loadConfig = arrayOf(
            "film-init-bought",
            "film-store-order",
            "film-order",
        )
        // A name with no matching branch would be skipped silently, since the when has no else.
        for (sJsonName in loadConfig) {
            when(sJsonName){
                "film-init-bought"->{
                    //////////////////////////////////////////////////////////////////////////////////////////////
                    // 默认免费的胶卷
                    /////////////////////////////////////////////////////////////////////////////////////////////
                    //<editor-fold desc="默认免费的胶卷">
                    val region = CommonUtils.getCountryZipCode(RuntimeContext.getContext())
                    var defaultFreeJsonName = "film-init-bought"
                    // Only CN, RU and TH have their own file. For example, region RU reads
                    // static/config/film-init-bought-ru.json, while any other code keeps the base
                    // film-init-bought.json.
                    defaultFreeJsonName = when (region) {
                        "CN" -> "film-init-bought-cn"
                        "RU" -> "film-init-bought-ru"
                        "TH" -> "film-init-bought-th"
                        else -> defaultFreeJsonName
                    }
                    LogUtils.i(
                        "初始化已购买胶卷的配置为 " + region + ", " + defaultFreeJsonName
                    )
                    val defaultScanJsonStr: String = ResourceUtils.readAssets2String("static/config/$defaultFreeJsonName.json")
                    // The TypeToken keeps the generic ArrayList element type that Gson needs,
                    // since a plain class literal would lose it to erasure.
                    val defaultFreeConfigType = object : TypeToken<ArrayList<String?>?>() {}.type
                    val defaultFreeList = Gson().fromJson<ArrayList<String>>(
                        defaultScanJsonStr,
                        defaultFreeConfigType
                    )

                    config.filmInitCanUseList = defaultFreeList
                    //</editor-fold>
                }

                "film-store-order"->{
                    val sJson = ResourceUtils.readAssets2String("static/config/$sJsonName.json")
                    // Kept as a raw JSONArray instead of mapped objects, and malformed JSON makes
                    // this constructor throw JSONException.
                    val filmsJsonAarray =  JSONArray(sJson)
                    config.storeTabFilmsJsonAarray = filmsJsonAarray
                }

                "film-order"->{
                    val filmOrderJson: String = ResourceUtils.readAssets2String("static/config/$sJsonName.json")
                    val filmOrderListType = object : TypeToken<ArrayList<String?>?>() {}.type
                    // Gson returns null for an empty asset string, so filmOrderList may end up
                    // null.
                    config.filmOrderList = Gson().fromJson<ArrayList<String>>(filmOrderJson, filmOrderListType)
                }
            }


        }
        return config
    }
}
