/*
 * Holds the constants shared by the client side and the file transfer process. These are the
 * string Bundle keys for what the client sends and for what comes back, task status codes from
 * 1001 to 1008, the message types DOWNLOAD 2001, UPLOAD 2002 and STATUS 2003, and the action
 * string naming the service. FileTransferService passes DOWNLOAD, UPLOAD, PAUSE_TASK, CANCEL_TASK
 * and CONTINUE as message codes, so status values and message types share one code space and each
 * value must stay distinct.
 */
package tv.athena.filetransfer.impl.constants

/**
 * 消息定义
 */
object MessageDef {

    /**************************************客户端发送服务端************************************/
    /**
     * Bundle跨进程传参key值，发送体status
     */
    const val BUNDLE_SEND_STATUS = "status"
    /**
     * Bundle跨进程传参key值，发送体下載Bean
     */
    const val BUNDLE_SEND_DOWNLOAD = "download_info"
    /**
     * Bundle跨进程传参key值，发送体上載Bean
     */
    const val BUNDLE_SEND_UPLOAD = "upload_info"
    /**
     * Bundle跨进程传参key值，发送体请求的url
     */
    const val BUNDLE_SEND_URL = "url"

    /**************************************服务端发送客户端************************************/
    /**
     * Bundle跨进程传参key值，返回体url。
     */
    const val BUNDLE_RESPOND_KEY_URL = "bundle_respond1"

    /**
     * Bundle跨进程传参key值，返回体文件状态。
     */
    const val BUNDLE_RESPOND_KEY_STATUS = "bundle_respond3"

    /**
     * Bundle跨进程传参key值，返回消息。
     */
    const val BUNDLE_RESPOND_KEY_MSG = "bundle_respond_msg"

    /**************************************客户端心跳和失败************************************/
    /**
     * 失败
     */
    const val FAILURE = 1007

    /**************************************SERVICE_ACTION************************************/
    /**
     * 文件传输服务进程的 action
     */
    const val SERVICE_ACTION = "tv.athena.filetransfer.impl.service.FileTransferProcess"

    /**************************************服务端task的状态************************************/

    /**
     * 等待
     */
    const val CREATE_TASK = 1001

    /**
     * 开始下载
     */
    const val START_TASK = 1002

    /**
     * 任务中的状态
     */
    const val PAUSE_TASK = 1003

    /**
     * 任务中的状态
     */
    const val CANCEL_TASK = 1004

    /**
     * 传送中
     */
    const val TRANSMISSION = 1005

    /**
     * 任务完成
     */
    const val FINISH = 1006



    /**************************************客户端task的状态************************************/
    /**
     * 任务继续
     */
    const val CONTINUE = 1008

    /**
     * 5、worker服务端回调客户端 状态
     */
    const val STATUS = 2003

    /**
     * 2、客户端创建任务开始下载任务
     */
    const val DOWNLOAD = 2001

    /**
     *  3、客户端创建任务开始上传任务
     */
    const val UPLOAD = 2002

    /**
     * Unlike the other values this is a var, so it is not a compile-time constant and can be
     * reassigned at runtime.
     */
    var HEART = 3000
    /************客戶端发送端给worker的消息定义，Handler消息定义**************************/

    /**
     * 默认值
     */
    const val DEFAULT = -1

}
