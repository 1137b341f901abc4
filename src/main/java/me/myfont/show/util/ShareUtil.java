/*
 * Sends images, GIFs, font files and font links from an Activity to QQ, QQ Zone, Weixin chats and
 * Weixin Moments, and shows a dialog for picking a target for one Font. Two routes are used. The
 * first is the Umeng ShareAction API, which reports back through the shared shareListener. The
 * second is direct SDK calls, Tencent.shareToQQ with QqUiListener and IWXAPI.sendReq for Weixin,
 * which build the request by hand. Each share path first checks that the target app is installed
 * and only shows a toast when it is missing. The dialog rows carry the Font as their view tag and
 * all route through clickListener.
 */
package me.myfont.show.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.Log;

import java.io.File;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;

public class ShareUtil {
    private static final String TAG = "ShareUtil";

    private Activity activity;
    private UMShareAPI shareApi;

    /**
     * Keeps the Activity for toasts, dialogs and SDK calls, and registers the app with the Weixin
     * API here; the direct Weixin paths below still create and register their own IWXAPI before
     * each send.
     */
    public ShareUtil(Activity activity) {
        this.activity = activity;
        shareApi = UMShareAPI.get(activity);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Sets process-wide Umeng keys for Weixin and QQ Zone, turns Umeng logging on and its toast
     * tips off; being static, it can run before any ShareUtil exists, and ShareAction shares to
     * those platforms rely on these keys.
     */
    public static void initPlatforms(){
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Log.LOG = true;
        Config.IsToastTip = false;
    }

    /**
     * Shares a local image file to QQ through the QQ SDK directly rather than ShareAction, so the
     * outcome arrives at QqUiListener instead of shareListener; when the Umeng check finds QQ
     * missing, only a toast appears and nothing is sent.
     */
    public void shareToQq(String imgPath) {

        if (!shareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
            Toast.makeText(activity,R.string.share_uninstall_app_qq,Toast.LENGTH_SHORT).show();
        } else {
            // A new Tencent instance is created on every call; nothing is cached between shares.
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
            Bundle params = new Bundle();
            // QQ share parameters: local image, app name, share type and extra flags
            params.putString("imageLocalUrl", imgPath);

            params.putString("appName",activity.getString(R.string.app_name));

            params.putInt("req_type",5);
            params.putInt("cflag",2);

            mTencent.shareToQQ(activity, params, new QqUiListener());

        }
    }


    /**
     * Receives the outcome of shareToQQ; every callback, success included, only writes an
     * error-level log line and shows nothing to the user.
     */
    private class QqUiListener implements IUiListener{

        @Override
        public void onComplete(Object o) {
            Logger.error(ShareUtil.class.getSimpleName(),"BaseUiListener doComplete");
        }

        @Override
        public void onError(UiError e) {
            // UiError carries a code, a message and a detail, and all three are joined into one
            // log line.
            Logger.error(ShareUtil.class.getSimpleName(),"BaseUiListener onError:" + "code:" + e.errorCode
                    + ", msg:" + e.errorMessage
                    + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Logger.error(ShareUtil.class.getSimpleName(),"BaseUiListener onCancel");
        }
    }

    /**
     * Shares a local image plus a link to QQ Zone through ShareAction, using a fixed warning
     * string from resources as the text and reporting to shareListener; availability is checked
     * against the QQ app, not a separate QQ Zone entry.
     */
    public void shareToQqZone(String path,String url) {
        if (!shareApi.isInstall(activity,SHARE_MEDIA.QQ)){
            Toast.makeText(activity, R.string.share_uninstall_app_qq,Toast.LENGTH_SHORT).show();
        }else {
            ShareContent shareContent = new ShareContent();
            shareContent.mText = activity.getString(R.string.share_to_qq_zone_warn);
            shareContent.mTargetUrl = url;
            // The image is handed over as a File, so path has to name a file on local storage
            // rather than a URL.
            File file = new File(path);
            UMImage image = new UMImage(activity, file);
            shareContent.mMedia = image;
            new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(shareListener)
                    .setShareContent(shareContent)
                    .share();
        }
    }

    /**
     * Sends to Weixin by building the SDK request directly, after an AppInstallChecker test
     * instead of the Umeng check used elsewhere. A path ending in .gif or .GIF goes as an emoji
     * object and always targets a chat session, whatever scene is. Any other path is decoded to a
     * Bitmap and goes to Moments when scene is 1, or to a chat for any other value such as 0 or 2.
     */
    public void shareToWx(String path, int scene) {
        if (!AppInstallChecker.isWeixinInstalled(activity)){
            Toast.makeText(activity, R.string.share_uninstall_app_wx,Toast.LENGTH_SHORT).show();
        }else {
            if (isGif(path)) {
                WXEmojiObject emojiObject = new WXEmojiObject();
                emojiObject.setEmojiPath(path);
                WXMediaMessage mediaMessage = new WXMediaMessage(emojiObject);
                // The emoji message takes its thumbnail bytes from the fixed file at
                // StoragePaths.SHARE_THUMB_PATH, not from the GIF itself, so that file is expected
                // to be in place before a GIF is shared.
                Bitmap thumbBmp = BitmapFactory.decodeFile(StoragePaths.SHARE_THUMB_PATH);
                mediaMessage.thumbData = BitmapUtils.bitmap2Bytes(thumbBmp);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is wx followed by the current milliseconds, built by
                // buildTransaction.
                req.transaction = buildTransaction("wx");
                req.message = mediaMessage;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");
                api.sendReq(req);
            } else {
                // The whole decoded bitmap is handed to WXImageObject; no scaling happens here.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                WXImageObject imageObject = new WXImageObject(bmp);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = imageObject;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("wx");
                req.message = mediaMessage;
                if (scene == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");
                api.sendReq(req);
            }
        }
    }

    /**
     * Shares to a Weixin chat. A GIF goes through the direct SDK emoji request with the same fixed
     * thumbnail as shareToWx, while any other image goes through ShareAction and reports to
     * shareListener.
     */
    public void shareToWxFriend(String path) {
        if (!shareApi.isInstall(activity,SHARE_MEDIA.WEIXIN)){
            Toast.makeText(activity,R.string.share_uninstall_app_wx,Toast.LENGTH_SHORT).show();
        }else {
            if (isGif(path)) {
                WXEmojiObject emojiObject = new WXEmojiObject();
                emojiObject.setEmojiPath(path);
                WXMediaMessage mediaMessage = new WXMediaMessage(emojiObject);
                Bitmap thumbBmp = BitmapFactory.decodeFile(StoragePaths.SHARE_THUMB_PATH);
                mediaMessage.thumbData = BitmapUtils.bitmap2Bytes(thumbBmp);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("wx");
                req.message = mediaMessage;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");
                api.sendReq(req);
            } else {
                ShareContent shareContent = new ShareContent();
                File file = new File(path);
                UMImage image = new UMImage(activity, file);
                shareContent.mMedia = image;
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .setShareContent(shareContent)
                        .share();
            }
        }

    }

    /**
     * Shares an image file to Weixin Moments through ShareAction, with the result reported to
     * shareListener.
     */
    public void shareToWxCircle(String path) {
        if (!shareApi.isInstall(activity,SHARE_MEDIA.WEIXIN)){
            Toast.makeText(activity,R.string.share_uninstall_app_wx,Toast.LENGTH_SHORT).show();
        }else {
            if (isGif(path)) {
                ShareContent shareContent = new ShareContent();
                File file = new File(path);
                UMImage image = new UMImage(activity, file);
                shareContent.mMedia = image;
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .setShareContent(shareContent)
                        .share();

            } else {
                ShareContent shareContent = new ShareContent();
                File file = new File(path);
                UMImage image = new UMImage(activity, file);
                shareContent.mMedia = image;
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .setShareContent(shareContent)
                        .share();
            }
        }

    }


    /**
     * Builds and shows a new dialog for sharing one Font. Each of the four target rows stores the
     * Font in its view tag, so clickListener can read it back on tap. A tap on the background view
     * dismisses the dialog, a tap on the content area is swallowed, and the cancel view cancels
     * it. When font.getFrom() returns 3, the Moments and QQ Zone rows and their companion views
     * are hidden, leaving only the QQ and Weixin chat rows.
     */
    public void showShareDialog(Font font) {
        Dialog shareDialog = new Dialog(activity,R.style.DialogStyleBottom);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.share_font_dialog, null);

        View qqLinearLayout = view.findViewById(R.id.share_font_dialog_qq_ll);
        View wxLinearLayout = view.findViewById(R.id.share_font_dialog_wx_ll);
        View wxCircleLinearLayout = view.findViewById(R.id.share_font_dialog_wxc_ll);
        View qqZoneLinearLayout = view.findViewById(R.id.share_font_dialog_qq_zone_ll);
        View wxCircleView = view.findViewById(R.id.share_font_dialog_wxc_v);
        View qqZoneView = view.findViewById(R.id.share_font_dialog_qq_zone_ll_v);
        View cancel = view.findViewById(R.id.share_font_dialog_cancel_fl);
        View bg = view.findViewById(R.id.share_font_dialog_frame_rl);
        View content = view.findViewById(R.id.share_font_dialog_content_rl);
        qqLinearLayout.setTag(font);
        wxLinearLayout.setTag(font);
        wxCircleLinearLayout.setTag(font);
        qqZoneLinearLayout.setTag(font);
        qqLinearLayout.setOnClickListener(clickListener);
        wxLinearLayout.setOnClickListener(clickListener);
        wxCircleLinearLayout.setOnClickListener(clickListener);
        qqZoneLinearLayout.setOnClickListener(clickListener);

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null){
                    shareDialog.dismiss();
                }
            }
        });

        // swallow clicks so they do not reach the background
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (font.getFrom() == 3){
            wxCircleLinearLayout.setVisibility(View.GONE);
            qqZoneLinearLayout.setVisibility(View.GONE);
            wxCircleView.setVisibility(View.GONE);
            qqZoneView.setVisibility(View.GONE);
        }else {
            wxCircleLinearLayout.setVisibility(View.VISIBLE);
            qqZoneLinearLayout.setVisibility(View.VISIBLE);
            wxCircleView.setVisibility(View.VISIBLE);
            qqZoneView.setVisibility(View.VISIBLE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.cancel();
            }
        });
        // The inflated view becomes the dialog's whole content; since a new Dialog is built on
        // every call, repeated calls create separate dialogs.
        shareDialog.setContentView(view);
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        if (shareDialog.isShowing()){
            shareDialog.cancel();
        }else {
            shareDialog.show();
        }
    }

    /**
     * Handles taps on the four target rows of showShareDialog. It reads the Font from the tapped
     * view's tag, logs and does nothing when the tag is null, and dispatches on the view id. Each
     * branch checks the target app first and shows a toast when it is missing. Link shares all
     * build the same title, text with the font name, share URL and generated thumbnail, and differ
     * only in the SHARE_MEDIA platform.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Font font = (Font) v.getTag();
            if (font == null){
                Logger.error(ShareUtil.class.getSimpleName(),"share font : null !");
            }else {
                switch (v.getId()) {
                    case R.id.share_font_dialog_qq_ll:
                        if (!shareApi.isInstall(activity,SHARE_MEDIA.QQ)){
                            Toast.makeText(activity,R.string.share_uninstall_app_qq,Toast.LENGTH_SHORT).show();
                        }else {
                            if (font.getFrom() == 3) {
                                File file = new File(font.getFontLocalPath());
                                if (!file.exists()){
                                    Toast.makeText(activity,"本地文件不存在！",Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                long length = file.length();
                                // Size is compared in megabytes: 6,291,456 bytes / 1024 / 1024 =
                                // 6.0, which is over 5.0 and shows the warning dialog.
                                double lengthM = length / 1024.0 / 1024.0;
                                if (lengthM > 5.0) {
                                    showFileTooLargeWarn();
                                    break;
                                }
                                break;
                            } else {
                                ShareContent shareContent = new ShareContent();
                                shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
                                shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
                                shareContent.mTargetUrl = font.getShareUrl();
                                shareContent.mMedia = createShareThumb();
                                ShareAction shareAction = new ShareAction(activity);
                                shareAction.setPlatform(SHARE_MEDIA.QQ)
                                        .setCallback(shareListener)
                                        .setShareContent(shareContent)
                                        .share();
                            }
                        }
                        break;
                    case R.id.share_font_dialog_wx_ll:
                        if (!shareApi.isInstall(activity,SHARE_MEDIA.WEIXIN)){
                            Toast.makeText(activity,R.string.share_uninstall_app_wx,Toast.LENGTH_SHORT).show();
                        }else {
                            // For fonts whose getFrom() is 3, the font file itself is sent through
                            // shareFileToWx instead of a link.
                            if (font.getFrom() == 3) {
                                shareFileToWx(font);
                            } else {
                                ShareContent shareContent = new ShareContent();
                                shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
                                shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
                                shareContent.mTargetUrl = font.getShareUrl();
                                shareContent.mMedia = createShareThumb();
                                ShareAction shareAction = new ShareAction(activity);
                                shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
                                        .setCallback(shareListener)
                                        .setShareContent(shareContent)
                                        .share();
                            }
                        }
                        break;
                    // The Moments and QQ Zone rows are hidden for getFrom() == 3, and a hidden row
                    // takes no taps, so these two cases only build link shares.
                    case R.id.share_font_dialog_wxc_ll:
                        if (!shareApi.isInstall(activity,SHARE_MEDIA.WEIXIN)){
                            Toast.makeText(activity,R.string.share_uninstall_app_wx,Toast.LENGTH_SHORT).show();
                        }else {
                            ShareContent shareContent = new ShareContent();
                            shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
                            shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
                            shareContent.mTargetUrl = font.getShareUrl();
                            shareContent.mMedia = createShareThumb();
                            ShareAction shareAction = new ShareAction(activity);
                            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .setCallback(shareListener)
                                    .setShareContent(shareContent)
                                    .share();
                        }
                        break;
                    case R.id.share_font_dialog_qq_zone_ll:
                        if (!shareApi.isInstall(activity,SHARE_MEDIA.QQ)){
                            Toast.makeText(activity,R.string.share_uninstall_app_qq,Toast.LENGTH_SHORT).show();
                        }else {
                            ShareContent shareContent = new ShareContent();
                            shareContent.mTitle = activity.getString(R.string.more_fonts_share_title);
                            shareContent.mText = activity.getString(R.string.more_fonts_share_content, font.getFontName());
                            shareContent.mTargetUrl = font.getShareUrl();
                            shareContent.mMedia = createShareThumb();
                            ShareAction shareAction = new ShareAction(activity);
                            shareAction.setPlatform(SHARE_MEDIA.QZONE)
                                    .setCallback(shareListener)
                                    .setShareContent(shareContent)
                                    .share();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sends the local font file to a Weixin chat as a file message, building the SDK request
     * directly. A null font is logged, a missing file gets a toast, and a file over 10 MB gets the
     * warning dialog instead of being sent. The message title is the font name, and the scene is
     * always a chat session.
     */
    public void shareFileToWx(Font font){
        if (font == null){
            Logger.error(ShareUtil.class.getSimpleName(),"share font : null !");
        }else {
            File file = new File(font.getFontLocalPath());
            if (!file.exists()){
                Toast.makeText(activity,"本地文件不存在！",Toast.LENGTH_SHORT).show();
            }else {
                long length = file.length();
                // Bytes become megabytes through 1024 × 1024: 10,485,760 bytes is exactly 10.0 and
                // is still sent, while one byte more exceeds the limit and shows the warning.
                double lengthM = length / 1024.0 / 1024.0;
                if (lengthM > 10.0){
                    showFileTooLargeWarn();
                }else {
                    WXFileObject fileObject = new WXFileObject();
                    fileObject.setFilePath(font.getFontLocalPath());
                    WXMediaMessage mediaMessage = new WXMediaMessage();
                    mediaMessage.mediaObject = fileObject;
                    mediaMessage.description = "wxMediaMessage.description";
                    mediaMessage.title = font.getFontName();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("wx");
                    req.message = mediaMessage;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(req);
                }
            }

        }
    }

    /**
     * Umeng callback shared by every ShareAction in this class; each outcome is only logged at
     * debug level, and the try blocks keep a logging failure from escaping into the SDK callback.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            try {
                Logger.debug(ShareUtil.class.getSimpleName(), platform + "share success");
            } catch (Exception e) {
                Logger.error(ShareUtil.class.getSimpleName(),
                        "umShareListener onResult error");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            try {
                Logger.debug(ShareUtil.class.getSimpleName(), platform + "share fail");
            } catch (Exception e) {
                Logger.error(ShareUtil.class.getSimpleName(),
                        "umShareListener onError error");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            try {
                Logger.debug(ShareUtil.class.getSimpleName(), platform + "share cancel");
            } catch (Exception e) {
                Logger.error(ShareUtil.class.getSimpleName(),
                        "umShareListener onCancel error");
            }
        }
    };

    /**
     * Shows the file-too-large notice as an AlertDialog with a custom layout; the confirm listener
     * is wired after create() because it needs the built dialog in order to cancel it.
     */
    private void showFileTooLargeWarn(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.share_font_warn_dialog, null);
        View confirm = contentView.findViewById(R.id.share_font_warn_dialog_confirm_tv);
        builder.setView(contentView);
        final AlertDialog alertDialog = builder.create();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the link-share thumbnail from the bundled icon resource, at the icon's own width and
     * height.
     */
    private UMImage createShareThumb(){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_ttf_icon, opt);
        // The blank mutable bitmap is what gets drawn on and
        // returned.
        Bitmap thumbBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.RGB_565);
        // draw the icon on a white background
        Canvas canvas = new Canvas(thumbBmp);
        // RGB_565 has no alpha channel and a new bitmap starts zeroed, which reads as black, so
        // the canvas is first filled with opaque white; transparent parts of the icon then come
        // out white.
        canvas.drawARGB(255, 255, 255, 255);
        // The identity Matrix draws the icon at the origin at its own size, which matches the
        // target bitmap exactly.
        canvas.drawBitmap(bmp,new Matrix(),null);
        // The decoded source is recycled right after drawing, since only thumbBmp is used
        // afterwards.
        bmp.recycle();

        return new UMImage(activity,thumbBmp);
    }


    /**
     * Prefixes the current milliseconds with the type, giving wx followed by the clock digits for
     * the calls here; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Matches only the all-lowercase or all-uppercase extension, so a name ending in .Gif counts
     * as a still image; a null path throws NullPointerException.
     */
    private boolean isGif(String path) {
        return (path.endsWith(".gif") || path.endsWith(".GIF"));
    }

}
