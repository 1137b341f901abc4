// Stand-in for the WeChat SDK's WXWebpageObject (not served): holds the url of a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
