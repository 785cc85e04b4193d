// Stand-in for the sign-in SDK's third-party sign-in configuration: the channels.
package com.netease.oauth.expose;

public class AuthConfig {
    public enum AuthChannel {
        WEIXIN
    }
}
