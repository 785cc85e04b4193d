// Stand-in for the account sign-in SDK: told when a request starts and when it is done.
package com.netease.loginapi.expose;

public interface Progress {
    void onProgress();

    void onDone(boolean success);
}
