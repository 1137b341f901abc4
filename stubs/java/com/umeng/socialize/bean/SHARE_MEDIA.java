// Stand-in for Umeng share's SHARE_MEDIA (not served): the share platforms the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE;

    /** The app a platform goes through: Qzone through QQ, the WeChat timeline through WeChat. */
    public SHARE_MEDIA toApp() {
        switch (this) {
            case QZONE:
                return QQ;
            case WEIXIN_CIRCLE:
                return WEIXIN;
            default:
                return this;
        }
    }
}
