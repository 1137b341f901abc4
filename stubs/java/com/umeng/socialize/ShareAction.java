// Stand-in for Umeng share's ShareAction (not served): sends nothing. share() reports to the listener right away:
// onError when the platform's app is not installed (see UMShareAPI.setInstalled), otherwise onResult,
// keeping what was shared for a test to read (getLastShared).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

public class ShareAction {

    private static final String TAG = "ShareAction";
    private static volatile ShareContent lastShared;

    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private ShareContent content;

    /**
     * The activity is ignored in this stub. Umeng's ShareAction uses it to open the chosen
     * platform's share screen.
     */
    public ShareAction(Activity activity) {
    }

    /** Test hook: what the last accepted share carried, or null. */
    public static ShareContent getLastShared() {
        return lastShared;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setShareContent(ShareContent content) {
        this.content = content;
        return this;
    }

    public void share() {
        Throwable error = null;
        if (platform == null) {
            error = new IllegalStateException("no share platform set");
        } else if (!UMShareAPI.isInstalled(platform)) {
            error = new IllegalStateException(platform.toApp() + " is not installed");
        } else if (content == null) {
            error = new IllegalArgumentException("nothing to share");
        } else if (content.mMedia != null && !content.mMedia.isReadable()) {
            error = new IllegalArgumentException("image cannot be read: " + content.mMedia);
        }
        if (error != null) {
            Log.e(TAG, platform + " share failed: " + error.getMessage());
            if (listener != null) {
                listener.onError(platform, error);
            }
            return;
        }
        Log.d(TAG, platform + " share accepted (nothing is sent)");
        lastShared = content;
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
