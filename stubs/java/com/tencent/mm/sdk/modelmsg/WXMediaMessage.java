// Stand-in for the WeChat SDK's WXMediaMessage (not served): a plain holder for a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** Marker for the objects a message can carry (image, emoji, file, web page). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /** Encoded thumbnail bytes, e.g. from BitmapUtils.bitmap2Bytes. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
