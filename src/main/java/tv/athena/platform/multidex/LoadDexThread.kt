/*
 * Runs a looper thread that launches the loader activity in a new task and hands it a Messenger
 * bound to this thread's Handler. When any message arrives, the handler holds the shared lock,
 * notifies the thread waiting in LoadDexHelper, and marks this app version as loaded in
 * CommonPref. LoadDexHelper then calls exit to quit the looper.
 */
package tv.athena.platform.multidex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import tv.athena.util.VersionUtil
import tv.athena.util.pref.CommonPref

class LoadDexThread (base: Context?, activityClass: Class<*>, loadDexLock: Any): Thread() {

    private var mLoadDexLock : Any = loadDexLock
    private lateinit var mHandler: Handler
    private var mBaseContext: Context? = base
    private var mActivityClass: Class<*> = activityClass
    private lateinit var mLooper: Looper

    fun exit(){
        mLooper.quit()
    }

    override fun run() {
        Looper.prepare()
        mLooper = Looper.myLooper()
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                synchronized(mLoadDexLock) {
                    (mLoadDexLock as Object).notify()
                    CommonPref.instance()?.putBoolean(VersionUtil.getAppVersionName(mBaseContext!!), true)
                }
            }
        }
        val messenger = Messenger(mHandler)

        val intent = Intent()
        intent.component = ComponentName(mBaseContext?.packageName, mActivityClass.name)
        // Needed because startActivity is called from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(LoadDexHelper.LOAD_DEX_MESSAGE, messenger)
        "----------LoadDexThread start in process ${Process.myPid()}----------"
        mBaseContext?.startActivity(intent)
        Looper.loop()
    }
}
