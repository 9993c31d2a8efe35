// Stand-in for the statistics SDK's push-event API (not served by any registry), under the short
// member names that PushReporter calls. It hands each event on to the app's statistics SDK
// (com.belviren.hiidostatis), which posts only to the configured host.
package hiido.statis.sdk.api;

import android.content.Context;

import com.belviren.hiidostatis.api.HiidoSDK;
import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Property;

import hiido.statis.sdk.config.StatisConfig;

public class StatisAPI {
    private StatisConfig config;
    private long uid;

    /** Init with the reporting app's configuration. */
    public void W(Context context, StatisConfig config) {
        this.config = config;
        HiidoSDK.getInstance().setupCoreContext(context);
    }

    /** The user the following events belong to. */
    public void T(long uid) {
        this.uid = uid;
    }

    /** Reports a content event under the given act. */
    public void e0(String act, StatisContent content, boolean sync, boolean everyTime) {
        if (config == null) return;
        HiidoSDK.getInstance().reportTimesEvent(uid, act, config.appKey, null);
    }

    /** Reports a push event of the bound account. */
    public void F(long account, String event, String label, Property extra) {
        if (config == null) return;
        HiidoSDK.getInstance().reportTimesEvent(uid, event, label, extra);
    }
}
