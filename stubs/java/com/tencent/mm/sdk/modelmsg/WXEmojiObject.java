// Stand-in for the WeChat SDK's WXEmojiObject (not served): holds the path of an animated emoji file.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {

    public String emojiPath;

    public void setEmojiPath(String path) {
        emojiPath = path;
    }
}
