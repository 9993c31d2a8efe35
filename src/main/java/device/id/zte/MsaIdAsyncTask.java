/*
 * AsyncTask holding an MsaIdInterface and an MsaIdCallback. doInBackground, onPostExecute,
 * checkSupported and handleResult each forward to Utils.rL with the task, their argument and two
 * constants.
 */
package device.id.zte;

import android.os.AsyncTask;

import com.bun.lib.MsaIdInterface;
import com.netease.nis.sdkwrapper.Utils;

public class MsaIdAsyncTask extends AsyncTask {
    public MsaIdInterface msaIdInterface;
    public MsaIdCallback callback;

    public MsaIdAsyncTask(MsaIdInterface msaIdInterface, MsaIdCallback callback) {
        this.msaIdInterface = msaIdInterface;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return Utils.rL(new Object[]{this, params, 109, 1606976968581L});
    }

    @Override
    public void onPostExecute(Object result) {
        Utils.rL(new Object[]{this, result, 111, 1606976968583L});
    }

    public Boolean checkSupported(Void... params) {
        return (Boolean) Utils.rL(new Object[]{this, params, 108, 1606976968580L});
    }

    public void handleResult(Boolean supported) {
        Utils.rL(new Object[]{this, supported, 110, 1606976968582L});
    }
}
