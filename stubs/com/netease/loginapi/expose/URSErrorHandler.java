// Stand-in for the account sign-in SDK's error handler: handles the error categories given by getErrorType.
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    int getErrorType();

    boolean handle(Context context, URSAPI api, int category, int code, Object extra);
}
