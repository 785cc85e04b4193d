// Stand-in for the sign-in SDK's result of a third-party sign-in.
package com.netease.oauth;

import com.netease.loginapi.expose.URSException;

public class AuthResult {
    private final URSException error;

    private AuthResult(URSException error) {
        this.error = error;
    }

    public static AuthResult ofError(URSException error) {
        return new AuthResult(error);
    }

    @Override
    public String toString() {
        return "AuthResult{error=" + error + "}";
    }
}
