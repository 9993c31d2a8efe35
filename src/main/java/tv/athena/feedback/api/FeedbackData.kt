/*
 * Holds the fields of one feedback submission, which the nested Builder fills in and returns, and
 * which FeedbackImpl passes to ApmReporter and a LogFlushTask. The Builder writes a string field
 * only when its argument is non-empty, so a null or empty argument keeps the empty-string default
 * or leaves a nullable field null. The list and listener setters assign their arguments directly.
 * FeedbackStatusListener reports failure, percentage progress and completion.
 */
package tv.athena.feedback.api

import android.text.TextUtils
import java.io.File

class FeedbackData {
    var appId: String = ""
    var feedbackMsg: String = ""
    var contactInfo: String = ""
    var contentType: String? = null
    var uploadUrl: String? = null
    var marketChannel: String = ""
    /**
     * 用户在此APP的唯一id，区别于uid
     * 当用户退出重新登录后，内容uid会变更，但是guid不变
     */
    var guid: String = ""
    var yyId: String = ""
    /**
     * Stored as the decimal text of the Long given to the Builder, so 42L becomes "42".
     */
    var uid: String = ""
    var imagePathlist: List<String>? = null
    var customPathlist: List<File>? = null
    var externPathlist: List<File>? = null
    var statusListener: FeedbackStatusListener? = null

    class Builder(appId: String, uid: Long, feedbackMsg: String) {
        /**
         * Every setter changes this one instance, and create returns it without copying, so a
         * setter called after create still changes the returned object, and a second create
         * returns the same object.
         */
        private val feedbackData: FeedbackData = FeedbackData()

        init {
            if (!TextUtils.isEmpty(appId)) {
                feedbackData.appId = appId
            }
            feedbackData.uid = uid.toString()
            if (!TextUtils.isEmpty(feedbackMsg)) {
                feedbackData.feedbackMsg = feedbackMsg
            }
        }

        fun setContactInfo(contactInfo: String?): Builder {
            if (!TextUtils.isEmpty(contactInfo)) {
                // The !! cannot throw here, because TextUtils.isEmpty returns true for null, so
                // this line runs only for a non-empty string.
                feedbackData.contactInfo = contactInfo!!
            }
            return this
        }

        fun setContentType(contentType: String?): Builder {
            if (!TextUtils.isEmpty(contentType)) {
                feedbackData.contentType = contentType
            }
            return this
        }

        fun setUploadUrl(uploadUrl: String?): Builder {
            if (!TextUtils.isEmpty(uploadUrl)) {
                feedbackData.uploadUrl = uploadUrl
            }
            return this
        }

        fun setMarketChannel(marketChannel: String?): Builder {
            if (!TextUtils.isEmpty(marketChannel)) {
                feedbackData.marketChannel = marketChannel!!
            }
            return this
        }

        fun setGuid(guid: String?): Builder {
            if (!TextUtils.isEmpty(guid)) {
                feedbackData.guid = guid!!
            }
            return this
        }

        fun setYYId(yyId: String?): Builder {
            if (!TextUtils.isEmpty(yyId)) {
                feedbackData.yyId = yyId!!
            }
            return this
        }

        /**
         * Unlike the string setters, this stores an empty list as given.
         */
        fun setImagePathlist(imagePathlist: List<String>): Builder {
            feedbackData.imagePathlist = imagePathlist
            return this
        }

        fun setCustomPathlist(customPathlist: List<File>): Builder {
            feedbackData.customPathlist = customPathlist
            return this
        }

        fun setExternPathlist(externPathlist: List<File>): Builder {
            feedbackData.externPathlist = externPathlist
            return this
        }

        fun setFeedbackStatusListener(feedbackStatusListener: FeedbackStatusListener?): Builder {
            feedbackData.statusListener = feedbackStatusListener
            return this
        }

        fun create(): FeedbackData {
            return feedbackData
        }
    }

    interface FeedbackStatusListener {
        /**
         * 失败回调，failReason 为失败原因
         */
        fun onFailure(failReason: FailReason)

        /**
         * 上传完成的百分比，0-100
         */
        fun onProgressChange(progress: Int)
        /**
         * 上传完成
         */
        fun onComplete()

        enum class FailReason {
            CollectLogFail,
            UploadFail
        }
    }
}
