// Stand-in for the sign-in SDK UI's signed-in account handed between the QR sign-in screens: its token and
// account name.
package com.netease.urs.android.support.qr;

import android.text.TextUtils;

import java.io.Serializable;

public class TokenBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String token;
    private final String username;

    public TokenBundle(String token, String username) {
        this.token = token;
        this.username = username;
    }

    public static String intentKey() {
        return TokenBundle.class.getCanonicalName();
    }

    public static String intentListKey() {
        return TokenBundle.class.getCanonicalName() + ".list";
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    /** A bundle can be used when it has a token. */
    public boolean verify() {
        return !TextUtils.isEmpty(token);
    }
}
