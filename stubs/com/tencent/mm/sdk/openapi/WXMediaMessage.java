// Stand-in for the WeChat SDK's shared message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /** What a message carries: text, a web page, an image or a video. */
    public interface IMediaObject {
    }
}
