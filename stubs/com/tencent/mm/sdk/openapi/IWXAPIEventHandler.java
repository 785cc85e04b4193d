// Stand-in for the WeChat SDK's event handler. The app's entry activities take the 2.x openapi request and
// response types; the vendored sign-in activity (com.netease.oauth) takes the 3.x modelbase ones. Each
// implementer overrides the pair it uses.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    default void onReq(BaseReq req) {
    }

    default void onResp(BaseResp resp) {
    }

    default void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
    }

    default void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
    }
}
