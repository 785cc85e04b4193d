// Stand-in for the account sign-in SDK: the answer to a request, on the main thread.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object extra);

    void onError(URSAPI api, int category, int code, Object result, Object extra);
}
