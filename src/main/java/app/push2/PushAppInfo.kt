/*
 * Answers app details for the push SDK: a fixed check interval of 86400, debug off, and version
 * name and extra info from CommonUtils. The background state comes from BaseApplication's flag,
 * and any other application context reports false.
 */
package app.push2

import app.camera.util.CommonUtils
import app.pushsdk.api.config.AppInfoProvider
import com.pririvia.camera.base.app.BaseApplication
import com.dralavo.commonutil.system.RuntimeContext

class PushAppInfo : AppInfoProvider {
    override fun getCheckInterval(): Int = 86400

    override fun isDebug(): Boolean = false

    override fun isAppInBackground(): Boolean {
        return if (RuntimeContext.getApplicationContext() is BaseApplication) {
            (RuntimeContext.getApplicationContext() as BaseApplication).appIsBackGround
        } else {
            false
        }
    }

    override fun getExtraInfo(): String? {
        return CommonUtils.getExtraInfo()
    }

    override fun getVersionName(): String {
        return CommonUtils.getVersionName()
    }
}
