// Stand-in for the Yixin SDK's shared message.
package im.yixin.sdk.api;

public class YXMessage {
    public YXMessageData messageData;
    public String title;
    public String description;
    public byte[] thumbData;

    /** What a message carries: text or a web page. */
    public interface YXMessageData {
    }
}
