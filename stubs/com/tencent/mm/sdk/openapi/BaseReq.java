// Stand-in for the WeChat SDK (2.x layout): a request the app sends to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
