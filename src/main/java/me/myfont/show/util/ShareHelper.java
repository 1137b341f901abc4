/*
 * Shares a font's link, or its local font file, to QQ, Qzone and WeChat from one Activity. QQ,
 * Qzone and two WeChat paths go through the Umeng ShareAction with a ShareContent built from
 * string resources, the font's link and an icon drawn on white; shareToWeChat and shareFontFile
 * build a WeChat request and send it through the WeChat SDK directly. Every share method first
 * checks that the target app is installed and returns after a toast if it is not. Results of the
 * Umeng paths reach shareListener, which only logs them.
 */
package me.myfont.show.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.BitmapUtils;

import java.io.File;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;

public class ShareHelper {
    /**
     * Host Activity used for install checks, resources, toasts and dialogs, and as the context of
     * every share.
     */
    private Activity activity;

    private UMShareAPI umShareApi;

    /**
     * Registers the app with WeChat once on creation; shareToWeChat and shareFontFile still create
     * and register their own API object before sending.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        umShareApi = UMShareAPI.get(activity);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Rebuilt by each Umeng share method, so it holds only the content of the latest share.
     */
    private ShareContent shareContent;

    public void shareToQQ(Font font) {
        Logger.error("aaa", "font.getShareUrl();" + font.getShareUrl());
        Logger.error("aaa", "shareShortPath_" + font.getShareUrl());
        // Returns after a toast when QQ is missing, before any content or thumbnail is built.
        if (!umShareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }

        shareContent = new ShareContent();
        shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
        shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
        // Prefers the font's share URL and falls back to shareShortPath only when that URL is
        // null; an empty string is used as it is.
        if (font.getShareUrl() == null)
            shareContent.mTargetUrl = font.shareShortPath;
        else
            shareContent.mTargetUrl = font.getShareUrl();


        shareContent.mMedia = createShareThumbnail();

        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .setShareContent(shareContent)
                .share();
    }

    public void shareToQzone(Font font) {

        Logger.error("aaa", "font.getShareUrl();" + font.getShareUrl() + "_" + font.shareShortPath);
        // Qzone has no install check of its own; the QQ app being installed is what gates it.
        if (!umShareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        shareContent = new ShareContent();
        shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
        shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
        if (font.getShareUrl() == null)
            shareContent.mTargetUrl = font.shareShortPath;
        else
            shareContent.mTargetUrl = font.getShareUrl();

        shareContent.mMedia = createShareThumbnail();

        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .setShareContent(shareContent)
                .share();
    }

    public void shareToWeChat(Font font, int wechatType) {
        Logger.error("aaa", "font.getShareUrl();" + font.getShareUrl());
        if (!AppInstallChecker.isWeixinInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webPageObject = new WXWebpageObject();
        // Same URL rule as the QQ paths: share URL first, shareShortPath when it is null.
        if (font.getShareUrl() == null)
            webPageObject.webpageUrl = font.shareShortPath;
        else
            webPageObject.webpageUrl = font.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webPageObject);
        msg.title = activity.getString(R.string.more_fonts_share_title);
        msg.description = activity.getString(R.string.more_fonts_share_content, font.getFontName());

        Bitmap thumb = null;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_ico);
        // The icon is center-cropped and scaled to 100 by 100 pixels before being turned into
        // bytes for thumbData.
        thumb = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);

        msg.thumbData = BitmapUtils.bitmap2Bytes(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 1 selects the timeline scene; every other value, including 0 or negatives, shares
        // to a single chat.
        if (wechatType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈 WXSceneTimeline

        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession; // 分享给朋友
        }

        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);
    }

    public void shareToWeChatFriend(Font font) {
        if (!umShareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        shareContent = new ShareContent();
        shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
        shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
        // Unlike shareToQQ and shareToWeChat, the Umeng WeChat paths always use shareShortPath and
        // ignore getShareUrl.
        shareContent.mTargetUrl = font.shareShortPath;

        shareContent.mMedia = createShareThumbnail();

        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .setShareContent(shareContent)
                .share();
    }

    public void shareToWeChatCircle(Font font) {
        if (!umShareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        shareContent = new ShareContent();
        shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
        shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
        shareContent.mTargetUrl = font.shareShortPath;

        shareContent.mMedia = createShareThumbnail();

        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .setShareContent(shareContent)
                .share();
    }

    public void shareFontFile(Font font) {
        // The install check runs before the null check, so a null font with WeChat missing only
        // shows the toast.
        if (!AppInstallChecker.isWeixinInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        if (font == null) {
            Logger.error(ShareUtil.class.getSimpleName(), "share font : null !");
            return;
        }

        // The file is found by the font's local path; when it does not exist a toast is shown and
        // nothing is sent.
        File file = new File(font.getFontLocalPath());
        if (!file.exists()) {
            Toast.makeText(activity, "本地文件不存在！", Toast.LENGTH_SHORT).show();
            return;
        }


        // 分享文件的大小不能超过10M
        if (file.length() / 1024.0 / 1024.0 > 10) {
            // Size is compared in units of 1024 times 1024 bytes: an 11,010,048-byte file is 10.5
            // and triggers the warning dialog, while exactly 10,485,760 bytes is 10.0 and is still
            // sent.
            showShareWarnDialog();
            return;
        }

        // The WeChat file object carries only the local path, and the message title is the font
        // name.
        WXFileObject file1 = new WXFileObject();
        file1.setFilePath(font.getFontLocalPath());

        WXMediaMessage wxMediaMessage = new WXMediaMessage();

        wxMediaMessage.mediaObject = file1;
        wxMediaMessage.description = "wxMediaMessage.description";
        wxMediaMessage.title = font.getFontName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // File sharing always targets a single chat, never the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);
    }

    /**
     * Receives results only from the Umeng paths; the direct WeChat requests do not report here.
     * Each callback only logs, inside a try so a logging failure does not propagate.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            try {
                Logger.debug(ShareUtil.class.getSimpleName(), share_media + "share success");
            } catch (Exception e) {
                Logger.error(ShareUtil.class.getSimpleName(), "umShareListener onResult error");
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            try {
                Logger.debug(ShareUtil.class.getSimpleName(), share_media + "share fail");
            } catch (Exception e) {
                Logger.error(ShareUtil.class.getSimpleName(), "umShareListener onError error");
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            try {
                Logger.debug(ShareUtil.class.getSimpleName(), share_media + "share cancel");
            } catch (Exception e) {
                Logger.error(ShareUtil.class.getSimpleName(), "umShareListener onCancel error");
            }

        }
    };

    /**
     * Shown instead of sending when the font file is over the size limit; the dialog has no
     * built-in buttons and is closed through its confirm view.
     */
    private void showShareWarnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.share_font_warn_dialog, null);
        View warnConfirm = dialogView.findViewById(R.id.share_font_warn_dialog_confirm_tv);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Attached after create so the listener can capture the final dialog reference and cancel
        // it.
        warnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    private UMImage createShareThumbnail(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_ico, options);

        // The drawing target is an RGB_565 bitmap of the icon's size; with no alpha channel, the
        // white fill below is what shows through transparent icon pixels.
        Bitmap v = Bitmap.createBitmap(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.RGB_565));

        // 白色底，再画上分享图标
        Canvas c = new Canvas(v);
        c.drawARGB(255, 255, 255, 255);
        Bitmap resizeBitmap = b;

        c.drawBitmap(resizeBitmap, new Matrix(), null);
        // The decoded icon is recycled right after drawing, so only the composed bitmap handed to
        // UMImage stays usable.
        resizeBitmap.recycle();

        return new UMImage(activity, v);
    }
}
