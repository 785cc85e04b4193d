/*
 * Sends HTTP requests for the app and reports network state. A single OkHttp client is built in
 * the static block. Its first interceptor rewrites each request's User-Agent and adds a credential
 * header, then the request passes through ServerRedirectInterceptor. The GET, POST and multipart
 * helpers build their requests with generateUrl, generateRequestBody or
 * generateMultipartRequestBody, which each add a timestamp parameter. They run the request on the
 * calling thread and return null on a non-2xx status or an IOException, after logging to
 * Crashlytics. The TY variants pass the response text to decodeResultJsonString, which parses the
 * server envelope, may store a new credential in LoginInfo and can trigger a relogin.
 */
package com.netease.pangu.tysite.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpDownUtil {
    /**
     * Milliseconds, so 80000 means 80 seconds, applied separately to the connect, read and write
     * phases.
     */
    private static final int DEFAULT_HTTP_TIMEOUT = 80000;
    /**
     * Built once in the static block and shared by every request helper except
     * httpPostBytesTimeout, which builds its own client, and getFile, which uses
     * HttpURLConnection.
     */
    private static final OkHttpClient mOkHttpClient;
    /**
     * Content type given to each byte part in multipart uploads.
     */
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    static {

        // OkHttp runs application interceptors in the order they are added, so the header rewrite
        // below happens before ServerRedirectInterceptor sees the request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .writeTimeout(DEFAULT_HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(DEFAULT_HTTP_TIMEOUT, TimeUnit.MILLISECONDS);

        // Passes every outgoing request through appendUserAgent before handing it down the chain,
        // so the headers are rebuilt on every call and reflect the credential stored at that
        // moment.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (chain == null) {
                    return null;
                }
                return chain.proceed(appendUserAgent(chain.request()));
            }
        });

        // Added second, so it receives the request with the User-Agent and credential headers
        // already set.
        builder.addInterceptor(new ServerRedirectInterceptor());
        mOkHttpClient = builder.build();
    }

    /**
     * Builds the User-Agent from the platform http.agent property plus app version, OS release and
     * device model, then escapes it through processUserAgent. header() replaces any existing
     * User-Agent, while addHeader() appends the credential; an empty string is sent when LoginInfo
     * holds no cookie.
     */
    private static Request appendUserAgent(Request request) {
        if (request == null) {
            return null;
        }
        // If the property is unset, the string concatenation below turns it into the text "null",
        // so the value passed to processUserAgent from here is never null.
        String userAgent = System.getProperty("http.agent");
        String appVersion = Config.getAppVersion(SystemContext.getInstance().getContext());
        userAgent += " appversion=" + appVersion + " osversion=" + Build.VERSION.RELEASE + " phonename=" + Build.MODEL;
        userAgent = processUserAgent(userAgent);
        return request.newBuilder().header("User-Agent", userAgent)
                .addHeader("tycredidential", LoginInfo.getInstance().getUrsCookie() == null ? "":LoginInfo.getInstance().getUrsCookie())
                .build();
    }

    private static String processUserAgent(String originUserAgent) {
        if (originUserAgent == null)
            return " UNKNOW_DEVICE ";

        StringBuilder stringBuilder = new StringBuilder();  // UA里只能包含ASCII
        for (int i=0;i<originUserAgent.length();i++) {
            char ch = originUserAgent.charAt(i);
            if(ch > 0x1F && ch < 0x7F) {
                stringBuilder.append(ch);
            } else {
                stringBuilder.append(String.format(Locale.CHINA, "\\u%04x", (int) ch));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The three values returned by getNetWorkType.
     */
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_NULL = 3;  //no net work

    /**
     * Maps the active network to NET_MOBILE or NET_WIFI. Any other transport type, a missing
     * active network, or an exception such as a null ConnectivityManager all give NET_NULL.
     */
    public static int getNetWorkType(Context context) {
        int netType = NET_NULL;

        try{
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conn.getActiveNetworkInfo();

            if (network == null) {
                return NET_NULL;
            } else {
                int nType = network.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    netType = NET_MOBILE;
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NET_WIFI;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return netType;
    }

    /**
     * Treats an unknown state as online: it returns true when the permission is denied or the
     * service is missing. It returns false only when the network list is null or empty, or when no
     * entry is CONNECTED.
     */
    public static boolean isNetworkAvailable(Context context) {
        //have no permission ACCESS_NETWORK_STATE,we default access internet
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED){
            LogUtil.d("tysitedebug", "access network state permission denied");
            return true;
        }

        // The returned service can be null, so it is checked before use; a null service counts as
        // connected.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return true;
        }
        NetworkInfo[] nwi = conn.getAllNetworkInfo();
        if (nwi == null || nwi.length <= 0) {
            return false;
        }
        for (NetworkInfo aNwi : nwi) {
            if (aNwi.getState() == NetworkInfo.State.CONNECTED) {
                return true;//有一条连接到就算连上
            }
        }
        return false;

    }

    /**
     * Shows a toast only when offline; when the network looks available it shows nothing.
     */
    public static void checkAndTipsNetworkError() {
        if (!isNetworkAvailable(SystemContext.getInstance().getContext())) {
            ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Always shows exactly one toast: the generic network error when offline, otherwise the
     * caller's message.
     */
    public static void checkAndTipsNetworkError(String message){
        if (!isNetworkAvailable(SystemContext.getInstance().getContext())) {
            ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        }else{
            ToastUtil.showToast(message, Gravity.CENTER, Toast.LENGTH_SHORT);
        }

    }

    /**
     * The passed context is used only for the connectivity check; both strings come from the
     * app-wide context. When the network is up, a failure is reported as a server error.
     */
    public static String getNetworkError(@NonNull Context context) {
        if (HttpUpDownUtil.isNetworkAvailable(context)) {
            return SystemContext.getInstance().getContext().getString(R.string.error_server);
        } else {
            return SystemContext.getInstance().getContext().getString(R.string.error_network);
        }
    }


    /**
     * Unlike the overload above, this returns the caller's message instead of the server-error
     * string when the network is available.
     */
    public static String getNetworkError(@NonNull Context context , String message) {
        if (!HttpUpDownUtil.isNetworkAvailable(context)) {
            return SystemContext.getInstance().getContext().getString(R.string.error_network);
        } else {
            return message;
        }
    }


    /**
     * 通用的处理HttpResult的检测逻辑部分
     * @param errorMsg  不考虑网络时使用的错误信息
     * @param result null或者resCode不为0即为失败
     * @return true 出错
     */
    public static boolean checkAndTipsError(String errorMsg , HttpResult result){
        // A null result means the request failed in transport, returned a non-2xx status or could
        // not be parsed, so the connectivity check decides which message to show.
        if (result == null) {
            if (!isNetworkAvailable(SystemContext.getInstance().getContext())) {
                ToastUtil.showToast(SystemContext.getInstance().getContext().getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
            }else{
                ToastUtil.showToast(errorMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            return true;
        }else if(result.resCode != Constants.RES_CODE_SUCC){
            ToastUtil.showToast(result.resReason, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        return false;
    }

    /**
     * Any active network that is not Wi-Fi counts as mobile data, including transports such as
     * ethernet. The service is used without a null check.
     */
    public static boolean isAtMobileDataConnection(Context context) {
        ConnectivityManager connM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connM.getActiveNetworkInfo();
        return ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * For non-Wi-Fi networks, the subtype name from NetworkInfo is returned, for example "LTE" on
     * a cellular connection.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conn.getActiveNetworkInfo();
        if (ni == null) {
            return "unknown";
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else {
            return ni.getSubtypeName();
        }
    }

    /**
     * 同步get请求
     * @param url
     * @param params
     * @return
     */
    public static String httpGet(String url, Map<String, String> params) {
        String result = null;
        // generateUrl adds the timestamp to the caller's map, so the map must be mutable and is
        // changed by this call.
        url = generateUrl(url, params);

        final Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = null;
        try {
            // execute() blocks until the response arrives or a timeout expires, so this must run
            // off the Android main thread.
            response = mOkHttpClient.newCall(request).execute();
            // On a non-2xx status the body is closed to release the connection and the result
            // stays null, just as after an IOException.
            if (!response.isSuccessful()){
                Crashlytics.logException(new IOException("Unexpected code:" + response));
                response.body().close();
            }
            else result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * get  返回Response
     * @param url
     * @param params
     * @return
     */
    public static Response httpGetRaw(String url, Map<String, String> params) {
        // Returns the Response without reading or closing it, so the caller owns its body and must
        // close it. Non-2xx responses are returned as they are; null comes back only after an
        // IOException.
        Response response = null;
        url = generateUrl(url, params);
        final Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return response;
    }

    /***
     * get请求 bytes 类型返回
     * @param url
     * @param params
     * @return
     */
    public static byte[] httpGetBytes(String url, Map<String, String> params) {
        // Same flow as httpGet, but reads the body as raw bytes, for binary content.
        byte[] bytes = null;
        url = generateUrl(url, params);
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()){
                Crashlytics.logException(new IOException("Unexpected code:" + response));
                response.body().close();
            }
            else bytes = response.body().bytes();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return bytes;
    }

    /**
     * 与服务器协议的get请求（同步）
     * @param url
     * @param params
     * @return
     */
    public static HttpResult httpGetTY(String url, Map<String, String> params){
        // A null from httpGet (transport error or non-2xx) ends here as null before any parsing.
        String response = httpGet(url, params);
        if(response == null){
            return null;
        }
        return decodeResultJsonString(response);
    }

    /**
     * Parses text fetched elsewhere, with the same side effects as the TY requests: a credential
     * update and a possible relogin.
     */
    public static HttpResult httpParse(String str){
        if(str == null){
            return null;
        }
        return decodeResultJsonString(str);
    }

    /**
     * 同步post请求
     * @param url
     * @param params
     * @return
     */
    public static String httpPost(String url, Map<String, String> params) {
        // The URL is not passed through generateUrl, so the timestamp parameter goes into the form
        // body instead of the query string.
        String result = null;
        final Request request = new Request.Builder()
                .url(url)
                .post(generateRequestBody(params))
                .build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()){
                Crashlytics.logException(new IOException("Unexpected code:" + response));
                response.body().close();
            }
            else result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * 与服务端协议的post请求(同步)
     * @param url
     * @param params
     * @return
     */
    public static HttpResult httpPostTY(String url, Map<String, String> params) {
        // Same flow as httpGetTY: null on a transport failure, a non-2xx status or unparsable
        // JSON.
        String response = httpPost(url, params);
        if(response == null){
            return null;
        }
        return decodeResultJsonString(response);
    }

    /**
     * post 提交参数及 bytes 数据，返回字符串
     * @param url
     * @param params
     * @return
     */
    private static String httpPostBytes(String url, Map<String, String> params, Map<String,byte[]> datas) {
        // Sends the string params and byte parts in one multipart/form-data body, then returns the
        // text like httpPost does.
        String result = null;
        final Request request = new Request.Builder()
                .url(url)
                .post(generateMultipartRequestBody(params, datas))
                .build();

        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()){
                Crashlytics.logException(new IOException("Unexpected code:" + response));
                response.body().close();
            }
            else result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * post请求统一协议
     * @param url
     * @param params
     * @param datas
     * @return
     */
    public static HttpResult httpPostBytesTY(String url, Map<String, String> params, Map<String,byte[]> datas){
        // Wraps httpPostBytes with the envelope parsing; datas must not be null, because the
        // multipart builder iterates it directly.
        String response = httpPostBytes(url, params, datas);
        if(response == null){
            return null;
        }
        return decodeResultJsonString(response);
    }

    /**
     * 上传图片单独接口，超时时间由调用方指定（毫秒）
     * @param url
     * @param params
     * @param datas
     * @return
     */
    private static String httpPostBytesTimeout(String url, Map<String, String> params, Map<String,byte[]> datas, final int timeout){
        // Builds a new client on every call so that the caller's timeout applies to the connect,
        // read and write phases. For example, a timeout of 30000 gives 30 seconds for each. The
        // interceptors repeat the ones in the static block so headers and redirection match the
        // shared client.
        String response = null;
        final Request request = new Request.Builder()
                .url(url)
                .post(generateMultipartRequestBody(params, datas))
                .build();

        Response resp = null;
        try {

            // A fresh builder rather than the shared client means connections are not pooled with
            // other requests.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    if (chain == null) {
                        return null;
                    }
                    return chain.proceed(appendUserAgent(chain.request()));
                }
            });

            builder.addInterceptor(new ServerRedirectInterceptor());
            // Runs synchronously on the calling thread, like the other helpers.
            resp = builder.build().newCall(request).execute();

            if (!resp.isSuccessful()){
                Crashlytics.logException(new IOException("Unexpected code:" + resp));
                resp.body().close();
            }
            else response = resp.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return response;
    }

    /**
     * Timeout version of httpPostBytesTY; the timeout is in milliseconds.
     */
    public static HttpResult httpPostBytesTYTimeout(String url, Map<String, String> params, Map<String,byte[]> datas, final int timeout){
        String response = httpPostBytesTimeout(url, params, datas, timeout);
        if(response == null){
            return null;
        }
        return decodeResultJsonString(response);
    }

    /**
     * 解析来自服务端的返回
     * @param s
     * @return
     */
    private static HttpResult decodeResultJsonString(String s){
        // resCode, data and resReason are required. If any is missing or has the wrong type,
        // JSONException is thrown and null is returned. getString on an object or array value
        // returns its JSON text, so data can carry structured content.
        HttpResult result = new HttpResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            result.resCode = jsonObject.getInt("resCode");
            result.data = jsonObject.getString("data");
            result.resReason = jsonObject.getString("resReason");
            // Absent field defaults to true.
            result.tyAvailable = jsonObject.optBoolean("tycredidentialAvailable", true);
            // optString gives an empty string when the field is absent, which checkAndUpdateTy
            // ignores.
            String newTy = jsonObject.optString("newTycredidential");
            checkAndUpdateTy(newTy);
            // Triggers a relogin only when the app believes it is logged in and the server replies
            // with the not-logged-in code.
            if(LoginInfo.getInstance().isLoginSuccess() && result.resCode == Constants.RES_CODE_NO_LOGIN){//已经登录的情况下，判定需要重新登录
                MainActivity.relogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures are reported to callers as null, the same as a network failure.
            result = null;
        }
        return result;
    }
    /**
     * Ignores an empty value, the literal null in any case or with surrounding whitespace, and a
     * value equal to the stored cookie. Anything else is saved and sent on later requests, because
     * appendUserAgent reads the cookie each time.
     */
    private static void checkAndUpdateTy(String newTycredidential){
        if(TextUtils.isEmpty(newTycredidential)
                || TextUtils.equals(newTycredidential.toLowerCase().trim(), "null")
                || TextUtils.equals(newTycredidential, LoginInfo.getInstance().getUrsCookie())){
            return;
        }
        LoginInfo.getInstance().setUrsCookie(newTycredidential);
    }

    /**
     * 下载远程文件到本地目录
     * @param remoteUrl
     * @param cacheDir
     * @param localFileName
     * @return
     */
    public static File getFile(String remoteUrl, String cacheDir,
                               String localFileName) {
        // Downloads remoteUrl into cacheDir/localFileName and returns that file, or null on any
        // exception, including a failure to create the directory.
        OutputStream output = null;
        InputStream fis = null;
        try {

            File storageDir = new File(cacheDir);
            // Returns null only when the directory is missing and cannot be created.
            if (!storageDir.exists() && !storageDir.mkdirs()) {// 如果文件夹不存在则创建文件夹
                return null;
            }
            File imageFile = new File(cacheDir, localFileName);
            // The old file is removed before connecting, so if the connection fails it is already
            // gone and null is returned.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            // Bypasses the OkHttp client: only the URL goes through
            // ServerRedirectInterceptor.redirect, and no User-Agent or credential header is added.
            URL url = new URL(ServerRedirectInterceptor.redirect(remoteUrl));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            output = new FileOutputStream(imageFile);
            // HttpURLConnection throws IOException here for HTTP error statuses, which leaves an
            // empty file on disk and returns null through the catch.
            fis = conn.getInputStream();

            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[2048];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        } finally {
            try {
                if(fis != null)
                    fis.close();
                if(output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }
    }


    public static final String URL_ENCODE_UTF8 = "UTF-8";
    public static final String URL_ENCODE_GBK = "GBK";
    /**
     * Adds the timestamp to the caller's map, so an unmodifiable map makes put() throw. It then
     * appends each entry with the value URL-encoded and the key left unencoded. A null value
     * appears as the text "null". For example, "/a?x=1" with {k: "a b"} gives
     * "/a?x=1&k=a+b&h4615timemil=…" in HashMap iteration order.
     */
    public static String generateUrl(String url, Map<String, String> params){
        if (params == null) {
            params = new HashMap<>();
        }
        // A fresh timestamp on every call makes each URL distinct.
        params.put("h4615timemil", "" + System.currentTimeMillis());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        boolean first = true;
        // If the URL already has a query string, the first appended parameter uses & instead of ?.
        if(url.contains("?"))
        {
            first = false;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if(first){
                stringBuilder.append("?").append(entry.getKey()).append("=").append(entry.getValue()==null? null:URLEncoder.encode(entry.getValue()));
            }else{
                stringBuilder.append("&").append(entry.getKey()).append("=").append(entry.getValue()==null? null:URLEncoder.encode(entry.getValue()));
            }
            first = false;
        }
        return stringBuilder.toString();
    }

    private static RequestBody generateRequestBody(Map<String, String> params){
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("h4615timemil", "" + System.currentTimeMillis());
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * Adds the timestamp like the other builders, then one text part per param and one
     * octet-stream part per byte entry. datas must be non-null.
     */
    private static RequestBody generateMultipartRequestBody(Map<String, String> params, Map<String,byte[]> datas){
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("h4615timemil", "" + System.currentTimeMillis());
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        for(Map.Entry<String, byte[]> data : datas.entrySet()){
            // The map key serves as both the form field name and the file name of the part.
            builder.addFormDataPart(data.getKey(), data.getKey(), RequestBody.create(MEDIA_TYPE_STREAM, data.getValue()));
        }

        return builder.build();
    }
}
