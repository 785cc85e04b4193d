// Stand-in for the account sign-in SDK. A request is built with customize(callback) and answered on the main
// thread through the callback, with the builder's tag as the extra:
// - requestInitMobApp (SDK_INIT) succeeds and gives NEConfig an app id and key, made once per process;
// - requestURSLogin (USER_LOGIN) checks the account and password with the app's server stand-in, named by the
//   system property tysite.server: POST {tysite.server}/urs/login with form fields username and password;
//   {"resCode":0,"data":{"token","username"}} signs in (NEConfig takes the token and name, the result is the
//   token), another resCode is refused (category BISUNESS, code resCode, result resReason);
// - ursComms (QR_VERIFY, QR_AUTH) posts the scanned text (params) and the token (the given one, else the
//   signed-in account's) to {tysite.server}/urs/qr_verify or /urs/qr_auth and reads the answer the same way.
// Without the property, or when the server cannot be reached, the request fails with category IO.
package com.netease.loginapi;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class URSdk {
    private static final String SERVER_PROPERTY = "tysite.server";
    private static final List<URSdkCapability> capabilities = new ArrayList<URSdkCapability>();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private final URSAPICallback callback;
    private final Progress progress;
    private final long minIntervalMillis;
    private final Object tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private URSdk(Builder builder) {
        callback = builder.callback;
        progress = builder.progress;
        minIntervalMillis = builder.minIntervalMillis;
        tag = builder.tag;
    }

    public static Builder customize(URSAPICallback callback) {
        return new Builder(callback);
    }

    /** Registers a capability (a plug-in of the SDK) and hands it its environment. */
    public static void setup(URSdkCapability capability) {
        synchronized (capabilities) {
            for (URSdkCapability c : capabilities) {
                if (c.getName().equals(capability.getName())) {
                    return;
                }
            }
            capabilities.add(capability);
        }
        capability.setup(new URSdkEnv());
    }

    public void requestInitMobApp() {
        final long start = start();
        synchronized (NEConfig.class) {
            if (NEConfig.id == null) {
                NEConfig.id = UUID.randomUUID().toString().replace("-", "");
                NEConfig.key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
        }
        answer(start, URSAPI.SDK_INIT, 0, 0, NEConfig.getId());
    }

    public void requestURSLogin(final String username, final String password) {
        final long start = start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody form = new FormBody.Builder()
                        .add("username", username == null ? "" : username)
                        .add("password", password == null ? "" : password).build();
                post(start, URSAPI.USER_LOGIN, "/urs/login", form);
            }
        }, "URSdk-login").start();
    }

    public void ursComms(final URSAPI api, final String params, final String token) {
        final long start = start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // without a token from the caller, the signed-in account's token is sent
                String sent = token == null || token.length() == 0 ? NEConfig.getToken() : token;
                FormBody form = new FormBody.Builder()
                        .add("params", params == null ? "" : params)
                        .add("token", sent == null ? "" : sent).build();
                post(start, api, "/urs/" + api.name().toLowerCase(Locale.US), form);
            }
        }, "URSdk-comms").start();
    }

    private long start() {
        if (progress != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onProgress();
                }
            });
        }
        return SystemClock.uptimeMillis();
    }

    private void post(long start, URSAPI api, String path, FormBody form) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            answer(start, api, URSException.IO, -1, "no server: " + SERVER_PROPERTY + " is not set");
            return;
        }
        Request request = new Request.Builder().url(server.replaceAll("/+$", "") + path).post(form).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                answer(start, api, URSException.IO, response.code(), response.message());
                return;
            }
            JSONObject json = new JSONObject(response.body().string());
            int resCode = json.getInt("resCode");
            if (resCode != 0) {
                answer(start, api, URSException.BISUNESS, resCode, json.optString("resReason"));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            Object result = null;
            if (data != null && data.has("token")) {
                NEConfig.token = data.getString("token");
                NEConfig.userName = data.optString("username", null);
                result = NEConfig.token;
            }
            answer(start, api, 0, 0, result);
        } catch (Exception e) {
            Trace.p(URSdk.class, e);
            answer(start, api, URSException.IO, -1, String.valueOf(e.getMessage()));
        }
    }

    /** Answers on the main thread, not before the builder's minimum interval from the start. */
    private void answer(long start, final URSAPI api, final int category, final int code, final Object result) {
        long delay = Math.max(0, start + minIntervalMillis - SystemClock.uptimeMillis());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean success = category == 0;
                if (progress != null) {
                    progress.onDone(success);
                }
                if (callback == null) {
                    return;
                }
                if (success) {
                    callback.onSuccess(api, result, tag);
                } else {
                    Trace.p(URSdk.class, "%s failed: %s[%s] %s", api, URSException.typeDescription(category), code, result);
                    callback.onError(api, category, code, result, tag);
                }
            }
        }, delay);
    }

    public static class Builder {
        private final URSAPICallback callback;
        private Progress progress;
        private long minIntervalMillis;
        private Object tag;

        Builder(URSAPICallback callback) {
            this.callback = callback;
        }

        public Builder setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }

        public Builder setMinInterval(long interval, TimeUnit unit) {
            this.minIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public URSdk build() {
            return new URSdk(this);
        }
    }
}
