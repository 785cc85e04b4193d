// Stand-in for the Yixin SDK's factory of API objects.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI(appId);
    }
}
