// Stand-in for the WeChat SDK (3.x layout) request type, as the vendored sign-in activity names it.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
