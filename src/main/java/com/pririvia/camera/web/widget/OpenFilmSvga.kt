/*
 * Looks up a film by the option text from the SDK arguments and, when one is found, builds an
 * open-film dialog on the main thread. The request's uuid gets an empty result once the dialog
 * reports finish.
 */
package com.pririvia.camera.web.widget

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.OpenFilmBoxDialog
import com.pririvia.camera.data.api.bean.ICommonViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按提示查询胶卷，查到后在主线程弹出开胶卷对话框，播放结束后回传结果。
 */
suspend fun openFilmSvga(
    model: ICommonViewModel,
    args: JSSDKImpl.SdkArgs,
    impl: JSSDKImpl,
) {
    val data = model.queryFilmByTipAsync(
        args.optionsText
    ).await()
    // A missing film ends here without posting any result for the request.
    if (data == null) {
        LogUtils.i("没有查询到胶卷")
        return
    }

    withContext(Dispatchers.Main) {
        OpenFilmBoxDialog(
            impl.context,
            data.name,
            data.unpackSVGA,
            data.cover2d[0],
            object : OpenFilmBoxDialog.CallBack {
                override fun onStart() {
                }

                override fun onFinish() {
                    impl.postResult(args.uuidText, "")
                }

                override fun onPause() {
                }

            }
        )
    }
}
