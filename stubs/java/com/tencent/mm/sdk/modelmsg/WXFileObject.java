// Stand-in for the WeChat SDK's WXFileObject (not served): holds the path of a file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;

    public void setFilePath(String path) {
        filePath = path;
    }
}
