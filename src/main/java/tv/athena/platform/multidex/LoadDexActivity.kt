/*
 * Default loader activity: when created, it hands itself to LoadDexHelper.executeLoadDex, which
 * installs multidex and replies to the waiting main process.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.os.Bundle
import android.os.Process

/**
 * @Description: 加载dex的Activity，在此Activity的生命周期中进行dex的加载工作，并通知各messenger
 */
class LoadDexActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        "---------LoadDexActivity start loadDex----------in process ${Process.myPid()}"
        LoadDexHelper.executeLoadDex(this)
    }
}
