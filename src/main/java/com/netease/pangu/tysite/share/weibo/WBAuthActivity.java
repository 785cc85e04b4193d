/*
 * Runs Weibo single sign-on with no layout of its own. It builds the app's AuthInfo and starts
 * SsoHandler. It finishes itself on every outcome: success, failure, exception or cancel. A valid
 * token is saved through AccessTokenKeeper, and a toast asks the user to share again. An invalid
 * token or an SDK exception shows a failure toast, and nothing is saved.
 */
package com.netease.pangu.tysite.share.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博授权：WBShareHelper.checkAuth在没有有效token时打开。经微博客户端授权，token由AccessTokenKeeper保存后关闭，
 * 用户再点微博分享即可发送
 */
public class WBAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same app key, redirect URL and scope as the share requests in WBShareHelper.
        AuthInfo authInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,"
                        + "friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        new SsoHandler(this, authInfo).authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                // The token is parsed from the callback bundle and stored only if the SDK reports
                // the session as valid. Otherwise any earlier stored token is left as it was.
                if (accessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, accessToken);
                    ToastUtil.showToast("微博授权成功，请再次分享", Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("微博授权失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // The exception is reported to crash logging before the user sees the failure
                // toast.
                Crashlytics.logException(e);
                ToastUtil.showToast("微博授权失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onCancel() {
                // A cancel closes the activity with no toast and stores nothing.
                finish();
            }
        });
    }
}
