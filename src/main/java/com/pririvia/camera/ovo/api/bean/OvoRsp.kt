/*
 * Models a JSON response read by Gson: a Config of server settings plus two FilmDto lists. The
 * nested classes mirror the JSON nesting. Because each class has a no-arg constructor, a missing
 * key leaves the field's declared default, so readers get empty strings, empty lists or zero
 * instead of null. FilmDto.effect is the exception: it stays null when the effect object is
 * missing.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class OvoRsp {
    //服务端配置
    @SerializedName("config") val config: Config = Config()

    //胶片列表
    @SerializedName("films") val filmDtos: List<FilmDto> = emptyList()

    //上架胶片
    @SerializedName("filmsNew") val filmsNew: List<FilmDto> = emptyList()

    /**
     * One film entry. Its list fields are ArrayList, so they start empty and stay mutable after
     * parsing.
     */
    class FilmDto {
        // Unlike the other fields it has no non-null default, so check it before reading zipUrl or
        // md5.
        @SerializedName("effect") var effect: EffectDto? = null
        @SerializedName("filmBaseType") var filmBaseType:Int=0
        @SerializedName("filmNegativeType") var filmNegativeType:Int=0
        @SerializedName("id") var id: Int = 0
        @SerializedName("number") var number: Int = 0
        @SerializedName("name") var name: String = ""
        @SerializedName("material") var material: String = ""
        @SerializedName("ISO") var ISO: String = ""
        @SerializedName("color") var color: String = ""
        @SerializedName("price") var price:Float=0f
        @SerializedName("colorTpt") var colorTpt: String = ""
        @SerializedName("picture") var picture: String = ""
        @SerializedName("tip") val tip: String = ""
        // Defaults to 1 when the key is absent, while the other numeric fields default to 0.
        @SerializedName("isPurchase") val isPurchase: Int = 1
        @SerializedName("special") val special: String = ""
        @SerializedName("vendor") var vendor: String = ""
        @SerializedName("place") var place: String = ""
        @SerializedName("year") var year: String = ""
        @SerializedName("desc") var desc: String = ""
        @SerializedName("previewImage") var previewImage: ArrayList<String> = ArrayList()
        @SerializedName("animatic") var animatic: ArrayList<String> = ArrayList()
        @SerializedName("animaticName") var animaticName: ArrayList<String> = ArrayList()
        @SerializedName("cover2d") var cover2d: ArrayList<String> = ArrayList()
        @SerializedName("cover") var cover: ArrayList<String> = ArrayList()
        @SerializedName("theme") var theme: ArrayList<String> = ArrayList()
        @SerializedName("topPoster") var topPoster: ArrayList<String> = ArrayList()
        @SerializedName("scene") var scene: ArrayList<String> = ArrayList()
    }

    /**
     * Names an effect zip by url together with its md5 string.
     */
    class EffectDto {
        @SerializedName("zipUrl") val zipUrl: String = ""
        @SerializedName("md5") val md5: String = ""
    }

    /**
     * Every nested object defaults to a fresh instance, so chains such as qa.zh or
     * updateVersion.version need no null checks when keys are missing.
     */
    class Config {
        //胶片长图背景
        @SerializedName("filmLordeVoStyle") val filmLordeVoStyle: List<OvoFilmLordeVoConfig> = emptyList()
        @SerializedName("qa") val qa: QA = QA()
        /**
         * An absent gate leaves width and height at 0, which the scaling helpers turn into 0f.
         */
        @SerializedName("albumSampleGate") val albumSampleGate: OvoAlbumSampleGate = OvoAlbumSampleGate()
        @SerializedName("profileSampleGate") val profileSampleGate: OvoProfileSampleGate = OvoProfileSampleGate()
        @SerializedName("storeBanner") val storeBanner: List<OvoBanner> = emptyList()
        @SerializedName("storeTab") val storeTab: List<OvoStoreTabFilm> = emptyList()
        @SerializedName("updateVersion") val updateVersion: OvoUpdateVersion = OvoUpdateVersion()
    }

    /**
     * Question lists are arrays keyed by language, like the banner items.
     */
    class QA {
        @SerializedName("zh") val zh: Array<QAItem> = arrayOf()
        @SerializedName("en") val en: Array<QAItem> = arrayOf()
    }

    /**
     * One question and answer pair, both empty strings by default.
     */
    class QAItem {
        @SerializedName("question") val question: String = ""
        @SerializedName("answer") val answer: String = ""
    }

}
