// Stand-in for the Yixin SDK's API object. It acts as if Yixin is installed and accepts every request,
// keeping the last one in lastRequest for a run to read. The app listens for no answer from Yixin.
package im.yixin.sdk.api;

import android.util.Log;

public class IYXAPI {
    private static final String TAG = "IYXAPI";

    /** The last request sent to Yixin. */
    public static volatile SendMessageToYX.Req lastRequest;

    private final String appId;

    IYXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp() {
        Log.d(TAG, "registerApp " + appId);
        return true;
    }

    public boolean isYXAppInstalled() {
        return true;
    }

    public boolean sendRequest(SendMessageToYX.Req req) {
        lastRequest = req;
        Log.d(TAG, "sendRequest transaction=" + req.transaction + " scene=" + req.scene);
        return true;
    }
}
