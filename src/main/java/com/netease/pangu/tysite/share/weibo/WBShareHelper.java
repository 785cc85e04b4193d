/*
 * A singleton around the Weibo SDK that shares in two ways: through the installed client app
 * (sendText, sendWebpage via IWeiboShareAPI), or by direct HTTP calls to the open API through
 * AsyncWeiboRunner (post, post with picture, post with picture URL, follow). Callers get the
 * instance from getInstance, then call checkAuth. When the stored token is not valid, checkAuth
 * starts WBAuthActivity and returns false; otherwise it runs init, which creates the SDK API and
 * loads the token into mAccessToken. The client-app methods use mWBapi and the HTTP methods use
 * mAccessToken, so both depend on init having run. Status text for the HTTP posts gets
 * DOWNLOAD_PATH appended before it is sent.
 */
package com.netease.pangu.tysite.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.manager.DevManager;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WBShareHelper{

    private static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * Picked once at class load from DevManager's debug-mode flag, and appended to every status
     * text by appendSuffix.
     */
    private static final String DOWNLOAD_PATH =
            DevManager.getInstance().isLocalDebugMode() ?
                    "https://app-debug.example/fab/1/" :
                    "https://app.example/download/app/";

    /** 分享URL */
    private static final String URL_SHARE = "https://api.weibo.com/2/statuses/share.json";
    /** 发微博 */
    private static final String URL_WRITE_API_UPDATE = "https://api.weibo.com/2/statuses/update.json";
    /** 发带图微博 */
    private static final String URL_WRITE_API_UPLOAD = "https://api.weibo.com/2/statuses/upload.json";
    /** 图片url图文博 */
    private static final String URL_WRITE_API_UPLOAD_URLTEXT = "https://api.weibo.com/2/statuses/upload_url_text.json";
    /** 关注 */
    private static final String URL_WRITE_API_FRIENDSHIP_CREATE = "https://api.weibo.com/2/friendships/create.json";
    /** HTTP 请求方式：POST */
    private static final String HTTPMETHOD_POST = "POST";
    /** HTTP 请求方式：GET */
    protected static final String HTTPMETHOD_GET = "GET";

    /**
     * Created once by init and kept for the singleton's whole life; null until init runs.
     */
    private IWeiboShareAPI mWBapi;
    private Context mContext;
    /**
     * Reloaded from AccessTokenKeeper on each init. requestASync, requestSync and createFriendship
     * read it, so a token saved by a later authorization is only used after init runs again.
     */
    private Oauth2AccessToken mAccessToken;

    private static WBShareHelper mWBSharehelper = null;
    private static final Object mSyncObj = new Object();

    /**
     * Creation is lazy and happens under mSyncObj, so concurrent first calls build a single
     * instance; the context is set inside the same lock, before any caller can see the object.
     */
    public static WBShareHelper getInstance()
    {
        synchronized (mSyncObj)
        {
            if (mWBSharehelper == null) {
                mWBSharehelper = new WBShareHelper();
                mWBSharehelper.mContext = SystemContext.getInstance().getContext();
            }
            return mWBSharehelper;
        }
    }

    /**
     * The API is created and registered only while mWBapi is null. The stored token is read on
     * every call, so requestASync/requestSync use the token saved by the latest authorization.
     */
    void init() {

        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);

        if (mWBSharehelper.mWBapi == null) {

            String appKey = "YOUR_WEIBO_APP_KEY";
            mWBSharehelper.mWBapi = WeiboShareSDK.createWeiboAPI(mWBSharehelper.mContext,
                    appKey);

            // 将应用注册到微博客户端
            mWBapi.registerApp();

        }

    }

    /**
     * Returns false when it has started authorization instead, so the caller has to repeat its
     * share after WBAuthActivity finishes; true means init has run with a valid stored token.
     */
    public boolean checkAuth(Context ctx)
    {
        boolean result = false;

        if(!mWBSharehelper.isTokenValid())
        {
            Intent intent = new Intent(ctx, WBAuthActivity.class);
            ctx.startActivity(intent);
        } else
        {
            mWBSharehelper.init();
            result = true;
        }

        return result;
    }

    /**
     * mWBapi is only set by init, so this needs checkAuth to have returned true first.
     */
    public boolean isWeiboAppInstalled()
    {
        return mWBapi.isWeiboAppInstalled();
    }

    public void sendText(Activity activity, String text, String transaction, WeiboAuthListener listener){
        TextObject tObj = new TextObject();
        tObj.text = text;
        // The transaction argument goes into the text object's description, while the request's
        // own transaction id is the current time in milliseconds.
        tObj.description = transaction;

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = tObj;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        // The app key, redirect page and scope list are rebuilt on every call and passed to
        // sendRequest together with the token read below.
        AuthInfo authInfo = new AuthInfo(activity,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,"
                        + "friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,"+ "invitation_write");

        // 重新读取 Oauth2AccessToken
        String token = "";

        Oauth2AccessToken accessToken = AccessTokenKeeper
                .readAccessToken(mContext);
        // With no stored token, the listener gets an invalid-token exception, and sendRequest
        // below still runs with the empty token string.
        if (accessToken != null)
        {
            token = accessToken.getToken();
        } else {
            listener.onWeiboException(new WeiboException("invalid token"));
        }

        mWBapi.sendRequest(activity, request, authInfo,
                token, listener);
    }

    public void sendWebpage(Activity activity, String url,
                            String title, String description, WeiboAuthListener listener)
    {
        WebpageObject webpage = new WebpageObject();
        // A new GUID per call gives each shared webpage object its own identity; the thumbnail is
        // decoded from the app drawable on every call.
        webpage.identify = Utility.generateGUID();
        webpage.actionUrl = url;
        webpage.title = title;
        webpage.description = description;
        webpage.defaultText = "TODO";
        webpage.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ty_flag_big));

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = webpage;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        AuthInfo authInfo = new AuthInfo(activity,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,"
                        + "friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,"+ "invitation_write");



        // 重新读取 Oauth2AccessToken
        String token = "";
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
        if (accessToken != null)
        {
            token = accessToken.getToken();

        } else {
            listener.onWeiboException(new WeiboException("invalid token"));
        }

        mWBapi.sendRequest(activity, request, authInfo,
                token, listener);

    }

    /**
     * 发布微博
     *
     * @param status
     *
     *            微博内容
     */
    public String updateSync(String status, String lat, String lon) {

        // Blocks the calling thread on the network request. Returns an empty string when the
        // guards in requestSync fail, for example when init never loaded a token.
        return requestSync(URL_WRITE_API_UPDATE,
                buildUpdateParams(status, lat, lon), HTTPMETHOD_POST);

    }

    /**
     * 发布微博
     *
     * @param status
     *
     *            微博内容
     */
    void updateAsync(String status, String lat, String lon,
                                    RequestListener listener) {


        // Posts to the share endpoint, unlike updateSync, which posts to the update endpoint; the
        // status is suffixed and encoded the same way.
        requestASync(WBShareHelper.URL_SHARE,
                buildUpdateParams(status, lat, lon), HTTPMETHOD_POST, listener);

    }

    /**
     * 发布带图微博
     *
     * @param text
     *            微博内容
     * @param bitmap
     *            要发布的图片
     */
    void uploadAsync(String text,
                                    String lat, String lon, Bitmap bitmap, RequestListener listener) {

        // Also goes to the share endpoint; the bitmap travels as the pic parameter built by
        // buildUploadParams.
        requestASync(WBShareHelper.URL_SHARE,
                buildUploadParams(text, lat, lon, bitmap), HTTPMETHOD_POST, listener);
    }

    public void uploadUrlTextAsync(String text,
                                    String lat, String lon, String url, final RequestListener listener) {

        requestASync(URL_WRITE_API_UPLOAD_URLTEXT,
                buildUploadUrlTextParams(text, lat, lon, url), HTTPMETHOD_POST, listener);
    }

    public void createFriendship(String screenName,
                                  RequestListener listener) {


        // Reads mAccessToken directly, so init has to have loaded it. The token is put under
        // access_token here, and requestASync puts it again under the same key.
        requestASync(URL_WRITE_API_FRIENDSHIP_CREATE,
                buildFriendshipCreateParams(mAccessToken.getToken(), screenName), HTTPMETHOD_POST, listener);
    }

    public void handleWeiboResponse(Intent intent,
                                    IWeiboHandler.Response response) {
        mWBapi.handleWeiboResponse(intent, response);
    }

    /**
     * All three checks must pass: a stored token, the SDK's session check, and an expiry time
     * later than now. A token that expired one millisecond ago fails, which sends checkAuth to
     * WBAuthActivity.
     */
    private boolean isTokenValid() {
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
        return accessToken != null && accessToken.isSessionValid()
                && accessToken.getExpiresTime() > System.currentTimeMillis();
    }


    /**
     * 封装微博更新信息的参数
     *
     * @param status
     *            更新信息
     * @param lon
     *            经度，可以为空字符串
     * @param lat
     *            纬度，可以为空字符串
     */
    private WeiboParameters buildUpdateParams(String status, String lat, String lon) {

        // The status is suffixed, then URL-encoded. long and lat are added only when non-empty, so
        // the nulls passed by WeiboShareActivity leave them out.
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        //append path before using
        params.put("status", encode(appendSuffix(status)));
        // 添加地理位置参数
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        return params;

    }

    /**
     * Every Java platform must support UTF-8, so the catch is not expected to run; if it did, the
     * value would go out unencoded.
     */
    private static String encode(String value) {
        try {
            value = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Example: hello becomes hello, then two spaces, then DOWNLOAD_PATH. Null or empty text is
     * returned unchanged, so an empty post gets no link.
     */
    private static String appendSuffix(String sharetext)
    {
        if(!TextUtils.isEmpty(sharetext))
        {
            return sharetext+"  "+DOWNLOAD_PATH;
        } else {
            return sharetext;
        }
    }

    /**
     * 封装微博更新信息的参数
     *
     * @param status
     *            更新信息
     * @param lon
     *            经度，可以为空字符串
     * @param lat
     *            纬度，可以为空字符串
     */
    private WeiboParameters buildUploadParams(String status, String lat, String lon,
                                              Bitmap bitmap) {

        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        // Same status handling as buildUpdateParams, plus the bitmap under pic.
        params.put("status", encode(appendSuffix(status)));
        // 添加图片
        params.put("pic", bitmap);
        // 添加地理位置参数
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        return params;

    }

    /**
     * 封装微博更新信息的参数
     *
     * @param status
     *            更新信息
     * @param lon
     *            经度，可以为空字符串
     * @param lat
     *            纬度，可以为空字符串
     */
    private WeiboParameters buildUploadUrlTextParams(String status, String lat, String lon,
                                         String url) {

        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        // This status is suffixed but not passed through encode, unlike the other two status
        // builders.
        params.put("status", appendSuffix(status));
        // 添加图片url
        params.put("url", url);
        // 添加地理位置参数
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        return params;

    }

    private WeiboParameters buildFriendshipCreateParams(String token, String screenName) {

        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");

        // Carries its own token argument; requestASync later overwrites the same key with the
        // token from mAccessToken.
        params.put(KEY_ACCESS_TOKEN, token);
        params.put("screen_name", screenName);
        return params;

    }

    /**
     * 异步请求（GET/POST方式）
     *
     * @param url
     *            请求的API
     * @param params
     *            请求参数
     * @param httpMethod
     *            GET/POST
     * @param listener
     *            {@link RequestListener}
     */
    private void requestASync(String url, WeiboParameters params,
                              String httpMethod, RequestListener listener) {

        // When any guard fails, nothing is sent and the listener is never called, so the caller
        // gets no callback for a missing token or an empty URL.
        if (null != mAccessToken && !TextUtils.isEmpty(url) && null != params
                && !TextUtils.isEmpty(httpMethod)) {

            // The token is added last, so it replaces any access_token a builder already set.
            params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
            printParams(params);
            AsyncWeiboRunner awr = new AsyncWeiboRunner(mContext);
            awr.requestAsync(url, params, httpMethod, listener);
        }
    }

    /**
     * 同步请求（GET/POST方式）
     *
     * @param url
     *            请求的API
     * @param params
     *            请求参数
     * @param httpMethod
     *            GET/POST
     * @return 返回结果，条件不满足时为空字符串
     */
    private String requestSync(String url, WeiboParameters params,
                               String httpMethod) {

        // Stays empty when a guard fails, which the caller cannot tell apart from an empty reply.
        String result = "";

        if (null != mAccessToken && !TextUtils.isEmpty(url) && null != params
                && !TextUtils.isEmpty(httpMethod)) {

            params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
            printParams(params);
            AsyncWeiboRunner awr = new AsyncWeiboRunner(mContext);
            // Runs on the calling thread, unlike requestAsync in requestASync.
            result = awr.request(url, params, httpMethod);
        }
        return result;
    }


    /**
     * Called before each request in requestASync and requestSync; its body is empty, so it has no
     * effect.
     */
    private void printParams(WeiboParameters params)
    {
    }

}
