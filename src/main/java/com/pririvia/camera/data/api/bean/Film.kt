/*
 * A Room table row for one film roll, keyed by id, that mixes local state (ordering, enabled and
 * claimed flags) with display and asset fields filled from a bilingual JSON document.
 * setExpandJsonToField parses that JSON and picks the Chinese or English Film by the current
 * locale. It copies that film's values into this object and turns bare image file names into paths
 * under this film's path folder. Equality and hashing use only id, tip and path. A companion
 * factory builds a VIP placeholder film.
 */
package com.pririvia.camera.data.api.bean

import androidx.room.Entity
import androidx.room.Ignore
import app.camera.util.LocaleHelper
import com.google.gson.Gson
import java.io.File

//胶卷实体
@Entity(
    primaryKeys = ["id"],
    tableName = "film"
)
data class Film(
    var id: Int,//胶卷id

    override var tip: String,//是否道具

    var path: String//胶卷路径

):IFilmPicture,IFilmGood{
    /**
     * Builds an empty film with id 0 and blank tip and path; every other field keeps its declared
     * default.
     */
    constructor() : this(
        id = 0,
        tip = "",
        path = ""
    ) {
    }

    var order: Int = 0      //排序order

    var isUse: Boolean = false  //是否已经设置可用

    //给用户设置的排序修改
    var storeOrder: Int = 0

    var commonOrder: Int = 0

    //用户是否领取
    var isBuy: Boolean = false

    ///////////////////// json内容 ////////////////////////////////////////////////
    var name: String = ""           //这个胶卷的name

    var doubleSize = 0

    override var picture: String = ""       //动态图片

    override var filmNegativeType: Int = 0

    var filmBaseType = 0            //胶卷基本分类，见FilmBaseType

    /**
     * -1 means unset; setExpandJsonToField takes the JSON price only while this is still negative,
     * so a price set earlier survives parsing.
     */
    var price: Float = -1f          //胶卷货币单位

    override var special: String = ""       //胶卷特殊类型

    ///////////////////// json内容 尾  ////////////////////////////////////////////////////////////

    ///////////////////// json结构内容 //////////////////////////////////////////////
    var number = 0                  //胶卷数量

    override var material = ""      //胶片材质

    var ISO = ""

    var color = ""                   //颜色

    var colorTpt = ""                //话题图片color

    var vendor = ""                  //购买渠道

    var place = ""                   //拍摄国家

    var year = ""
    var desc = ""

    var previewImage = ArrayList<String>()   //预览图片

    var animatic = ArrayList<String>()       //动态图

    var animaticName = arrayListOf<String>()  //动态图name显示

    var cover2d = ArrayList<String>()        //2d封面图片

    var cover = ArrayList<String>()          //3d封面图片

    var theme = ArrayList<String>()          //主题背景图片

    var topPoster = ArrayList<String>()

    var scene = ArrayList<String>()          //滑动显示图片

    var shareTemplateType = 0                //调用分享模板类型

    var hasGet = 0                           //领取状态

    /**
     * Overwritten from the JSON on every setExpandJsonToField call, so a value set earlier is lost
     * when the JSON is re-applied.
     */
    var isPurchase = -1                      //购买    0-> 未购买 1-> 已购买 -1-> 不需要购买

    var ofZipUrl = ""                       //仅限动态

    var ofZipMd5 = ""                       //仅限动态，ofZipMd5

    var videoFilterZipUrl = ""              //仅限动态

    var videoFilterMd5 = ""                 //仅限动态，videoFilterMd5

    @Ignore
    var hadCameraSizeChange: Boolean? = false

    @Ignore
    var outPutCropRatio: CropRatio? = null  //保存裁剪比例

    var tagName: String? = null

    var of = ""                             //仅限动态，动态filter文件夹地址

    var importVideo = 0

    /**
     * Set only at the end of setExpandJsonToField, so it keeps the last JSON whose fields were
     * applied.
     */
    var expandJson = ""    //原始json

    var isTry = false

    var albumIndex = 0
    var cameraIndex = 0


   fun getExpandJsonToField(): String {

        return expandJson
    }

    fun setIsPurchase(value: Int) {
        isPurchase = value
    }

    //解析json并按当前语言填充字段
    fun setExpandJsonToField(json: String) {

        // Blank JSON is stored as is and leaves every other field unchanged.
        if (json.isBlank()) {
            expandJson = json
            return
        } //早点return

        // The !! below makes a null parse result throw before any field is assigned.
        val data: StaticData? = Gson().fromJson(json, StaticData::class.java)

        val language: Film = if (LocaleHelper.isChineseLocale()) data!!.zh else data!!.en

        name = language.name
        doubleSize = language.doubleSize
        importVideo = language.importVideo
        number = language.number
        material = language.material
        ISO = language.ISO
        color = language.color
        colorTpt = language.colorTpt
        picture = language.picture
        vendor = language.vendor
        place = language.place
        year = language.year
        desc = language.desc
        animatic = language.animatic
        animaticName = language.animaticName
        cover2d = language.cover2d
        cover = language.cover
        theme = language.theme
        topPoster = language.topPoster
        scene = language.scene
        shareTemplateType = language.shareTemplateType
        filmNegativeType = language.filmNegativeType
        filmBaseType = language.filmBaseType
        // Existing price and special win over the JSON, as the -1 and empty defaults mark them
        // unset.
        price = if (price < 0) language.price else price
        special = if (special.isEmpty()) language.special else special
        isPurchase = language.isPurchase

        // Each list is rebuilt from the parsed entries, so repeat calls do not stack prefixes.
        // With path "/a/f1" and entry "p1.jpg", the result is "/a/f1/preview/p1.jpg" when the
        // separator is "/". The cover and scene lists keep the JSON entries without a prefix.
        previewImage = ArrayList() // change path -> real path
        language.previewImage.forEach { previewImage.add(path + File.separator + "preview" + File.separator + it) }

        animatic = ArrayList() // change path -> real path
        language.animatic.forEach { animatic.add(path + File.separator + "animatic" + File.separator + it) }

        cover2d = ArrayList() // change path -> real path
        language.cover2d.forEach { cover2d.add(path + File.separator + "cover2d" + File.separator + it) }

        theme = ArrayList() // change path -> real path
        language.theme.forEach { theme.add(path + File.separator + "theme" + File.separator + it) }

        topPoster = ArrayList() // change path -> real path
        language.topPoster.forEach { topPoster.add(path + File.separator + "topPoster" + File.separator + it) }

        // Points to the "of" folder under path, whatever the JSON holds.
        of = path + File.separator + "of"

        expandJson = json

    }

    /**
     * Only id, tip and path decide equality, so films that differ only in order, flags or JSON
     * fields compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Film) return false
        if (id != other.id) return false
        if (tip != other.tip) return false
        if (path != other.path) return false
        return true
    }

    /**
     * Folds the same three fields as equals with factor 31, so films that are equal also get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = id ?: 0
        result = 31 * result + (tip?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }

    companion object {
        //创建VIP胶卷
        fun createVIPFilm(name: String = ""): Film {
            // The VIP placeholder has id -1 and an empty path, and its picture is set to "vip".
            val film = Film(-1, SpecialGood.VIP.value, "")
            film.picture = "vip"
            film.name = name
            return film
        }
    }

}
