// Stand-in for Alibaba feedback's FeedbackAPI (not served): init stores the app key and the application context
// (mContext); the feedback service itself does not exist here. openFeedbackActivity starts nothing (there is no
// feedback activity in this build), and the unread-count query answers onError(ERROR_UNAVAILABLE, ...).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAPI {

    public static final int ERROR_UNAVAILABLE = -1;

    /** The application handed to initAnnoy; null before that. */
    public static Context mContext;

    private static String appKey;
    private static final Map<String, String> uiCustomInfo = new HashMap<>();

    public static synchronized void initAnnoy(Application application, String key) {
        mContext = application;
        appKey = key;
    }

    /** Keeps a copy of the UI settings; nothing here shows them. */
    public static synchronized void setUICustomInfo(Map<String, String> info) {
        uiCustomInfo.clear();
        if (info != null) {
            uiCustomInfo.putAll(info);
        }
    }

    /** Does nothing: there is no feedback screen in this build, so no activity is started. */
    public static void openFeedbackActivity(Context context) {
    }

    /** The feedback service is not available: answers onError(ERROR_UNAVAILABLE, ...) right away. */
    public static void getFeedbackUnreadCount(Context context, String userNick, IWxCallback callback) {
        if (callback == null) {
            return;
        }
        String reason = appKey == null ? "feedback is not initialised" : "feedback service is not available";
        callback.onError(ERROR_UNAVAILABLE, reason);
    }
}
