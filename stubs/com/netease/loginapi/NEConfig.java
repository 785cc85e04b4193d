// Stand-in for the account sign-in SDK's configuration: the app id and key that SDK_INIT hands out, and the
// token and account name of the last account signed in.
package com.netease.loginapi;

public class NEConfig {
    static volatile String id;
    static volatile String key;
    static volatile String token;
    static volatile String userName;

    public static String getId() {
        return id;
    }

    public static String getKey() {
        return key;
    }

    public static String getToken() {
        return token;
    }

    public static String getUserName() {
        return userName;
    }
}
