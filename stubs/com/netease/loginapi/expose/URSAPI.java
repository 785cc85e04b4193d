// Stand-in for the account sign-in SDK: the requests it answers.
package com.netease.loginapi.expose;

public enum URSAPI {
    SDK_INIT, USER_LOGIN, QR_VERIFY, QR_AUTH
}
