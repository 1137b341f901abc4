package me.myfont.show.util;

import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Tells whether the apps that sign-in and sharing hand over to (WeChat, QQ) are on the device,
 * asking their SDKs, and gives this app's version name.
 */
public class AppInstallChecker {

    public static boolean isWeixinInstalled(Context context) {
        // A new API object is made on every call; the answer comes from the WeChat SDK.
        return WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").isWXAppInstalled();
    }

    public static boolean isQqInstalled(Context context) {
        // The instance gets the application context; the check itself uses the given one.
        return Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext()).isQQInstalled(context);
    }

    /**
     * Returns "" if package info cannot be read.
     */
    public static String getVersionName(Context context) {
        return new SystemInfo(context).getVersionName();
    }
}
