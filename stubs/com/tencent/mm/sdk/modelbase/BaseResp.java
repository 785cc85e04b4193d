// Stand-in for the WeChat SDK (3.x layout) response type, as the vendored sign-in activity reads it.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
