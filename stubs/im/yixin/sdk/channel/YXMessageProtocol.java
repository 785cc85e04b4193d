// Stand-in for the Yixin SDK's message from a starting Yixin app: the broadcast's action and package.
package im.yixin.sdk.channel;

import android.content.Intent;

public class YXMessageProtocol {
    private final String action;
    private final String sourcePackage;

    public YXMessageProtocol(Intent intent) {
        action = intent.getAction();
        sourcePackage = intent.getPackage();
    }

    @Override
    public String toString() {
        return "YXMessageProtocol{" + action + ", " + sourcePackage + "}";
    }
}
