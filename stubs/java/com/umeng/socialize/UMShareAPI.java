// Stand-in for Umeng share's UMShareAPI (not served): no share app is installed here unless a test marks one
// with setInstalled; isInstall answers from that state.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class UMShareAPI {

    private static final Set<SHARE_MEDIA> INSTALLED = EnumSet.noneOf(SHARE_MEDIA.class);
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Test hook: marks the app behind a platform as installed or not. Qzone goes through QQ and
     * the WeChat timeline through WeChat, so marking either marks that app.
     */
    public static void setInstalled(SHARE_MEDIA platform, boolean installed) {
        synchronized (INSTALLED) {
            if (installed) {
                INSTALLED.add(platform.toApp());
            } else {
                INSTALLED.remove(platform.toApp());
            }
        }
    }

    /** Used by ShareAction as well as by the app. */
    static boolean isInstalled(SHARE_MEDIA platform) {
        synchronized (INSTALLED) {
            return platform != null && INSTALLED.contains(platform.toApp());
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(platform);
    }
}
