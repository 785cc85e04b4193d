// Stand-in for the sign-in SDK's third-party sign-in registry. The app sets up no third-party sign-in
// through it, so it holds no authorizer and getAuthorizer answers null for every channel.
package com.netease.oauth;

import com.netease.oauth.expose.AuthConfig;

public class URSOauth {
    private static final URSOauth INSTANCE = new URSOauth();

    public static URSOauth obtain() {
        return INSTANCE;
    }

    public Object getAuthorizer(AuthConfig.AuthChannel channel) {
        return null;
    }
}
