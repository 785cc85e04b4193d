// Stand-in for the Yixin SDK's receiver of the "Yixin started" broadcast: it registers the app's id with
// Yixin again and then calls onAfterYixinStart.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    protected abstract String getAppId();

    @Override
    public void onReceive(Context context, Intent intent) {
        YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
        onAfterYixinStart(new YXMessageProtocol(intent));
    }

    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }
}
