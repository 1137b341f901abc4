/*
 * Profile screen that shows whether a user is logged in and offers login and logout, avatar and
 * nickname changes, phone binding, cache clearing, feedback, server switching and links to other
 * screens. Login state is kept in the static Constants.isLogin flag and the user field. Both are
 * refreshed from the application's current user or from User objects returned in result Intents,
 * and each change is followed by a MSG_WHAT_MINE_REFRESH_LOGINSTATE message so the handler redraws
 * the header. Clicks reach onMineClick through xUtils annotation injection, and most sub-screens
 * report back through onActivityResult, which dispatches first on result code and then on request
 * code. An avatar change runs pick, crop, decode, JPEG and Base64 encoding, then an upload through
 * UserRepository, with showProgress and dismissProgress around the network call.
 */
package me.myfont.show.ui.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.PictureRepository;
import me.myfont.show.api.UserRepository;
import me.myfont.show.config.Constants;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.events.TextEvent;
import me.myfont.show.model.UploadPicture;
import me.myfont.show.model.User;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.expression.AlbumsActivity;
import me.myfont.show.ui.login.LoginActivity;
import me.myfont.show.ui.store.FontStoreMainActivity;
import me.myfont.show.util.AppInstallChecker;
import me.myfont.show.util.Base64Utils;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.DisplayUtils;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.ImageFileUtils;
import me.myfont.show.util.ImageLoader2;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.util.UploadPicturePopup;
import me.myfont.show.view.CircleImageView;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.imagecrop.ImageCropBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我
 *
 */
@ContentView(R.layout.activity_mine)
public class MineActivity extends BaseActivity {

    /**
     * Request code whose result carries either a content Uri in the returned Intent or, when no
     * Intent comes back, a picture in UploadPicturePopup.imageFile; both paths end in a crop
     * screen.
     */
    public static final int REQUEST_PICK_PHOTO = 101;

    /**
     * Request code used by openAlbum; onActivityResult uploads only when the result is RESULT_OK
     * and carries a non-empty "cropImagePath" extra.
     */
    public static final int REQUEST_CROP_IMAGE = 102;

    /**
     * Monitor that showProgress and dismissProgress both hold while they read or replace
     * progressDialog.
     */
    private static final String LOCK = "synchronized";

    /**
     * Request code for the nickname screen; a RESULT_OK reply with a "textNickName" extra triggers
     * the server call in onActivityResult.
     */
    private static final int REQUEST_CHANGE_NICK = 103;

    /**
     * On return from the font manager, the user is reloaded from the application whatever the
     * result code, because that screen may have changed it.
     */
    public static final int REQUEST_FONT_MANAGER = 104;

    /**
     * On RESULT_OK the returned "extraDataPhone" extra replaces the mobile number on both the
     * local and the application user.
     */
    public static final int REQUEST_PHONE_BIND = 1;

    public static final int REQUEST_RESERVED = 2;

    /**
     * Any result for this request code triggers a header refresh, whatever the result code.
     */
    public static final int REQUEST_USER_LABEL = 183;

    /**
     * what value for the header redraw; the handler also accepts what 109 for the unread feedback
     * badge.
     */
    private final static int MSG_WHAT_MINE_REFRESH_LOGINSTATE = 1;

    private static String TAG = "MineActivity";
    private Intent launchIntent;
    private Context activityContext;

    @ViewInject(R.id.head_mine_back_rl)
    private RelativeLayout headBackLayout;

    @ViewInject(R.id.head_mine_title_rl)
    private TextView headTitleText;

    @ViewInject(R.id.mine_logo_civ)
    private CircleImageView logoImage; // 照片预览

    @ViewInject(R.id.mine_login_tv)
    private TextView loginText;

    @ViewInject(R.id.mine_login_prompt_tv)
    private TextView loginPromptText;

    @ViewInject(R.id.mine_name_tv)
    private TextView nameText;

    @ViewInject(R.id.mine_name_iv)
    private ImageView nameIcon;

    @ViewInject(R.id.mine_feedback_rl)
    private RelativeLayout feedbackLayout;

    @ViewInject(R.id.mine_userlabel_rl)
    private RelativeLayout userLabelLayout;

    @ViewInject(R.id.mine_cleancache_sum_tv)
    private TextView cleanCacheSumText;

    @ViewInject(R.id.mine_cleancache_rl)
    private RelativeLayout cleanCacheLayout;

    @ViewInject(R.id.mine_userlabel_sum_tv)
    private TextView userLabelSumText;

    @ViewInject(R.id.mine_about_rl)
    private RelativeLayout aboutLayout;

    @ViewInject(R.id.mine_version_rl)
    private RelativeLayout versionLayout;

    @ViewInject(R.id.mine_version_current_tv)
    private TextView versionCurrentText;

    @ViewInject(R.id.activity_mine_phone_bind_rl)
    private RelativeLayout phoneBindLayout;

    @ViewInject(R.id.mine_logout_tv)
    private Button logoutButton;

    @ViewInject(R.id.switch_host)
    private TextView switchHostText;

    @ViewInject(R.id.activity_mine_phone_bind_number_tv)
    private TextView phoneBindNumberText;

    @ViewInject(R.id.activity_mine_phone_bind_change_tv)
    private TextView phoneBindChangeText;

    @ViewInject(R.id.mine_version_name_tv)
    private TextView versionNameText;

    @ViewInject(R.id.mine_discovery_rl)
    private RelativeLayout discoveryLayout;

    /**
     * Not injected; it is looked up by id in onCreate and shown or hidden by handler message 109.
     */
    private TextView messageCountText;

    /**
     * The activity's working copy of the user; it is replaced from the application, from result
     * extras, or by a fresh User on logout, and both the handler and updatePhoneBindView read it.
     */
    private User user;

    /**
     * Host picked in the server dialog; it reaches ServerUrls only when the confirm button is
     * pressed.
     */
    private String serverAddress; //切换的服务器地址

    /**
     * Written by the feedback unread-count callback; any non-zero value makes the handler show the
     * badge.
     */
    private int unreadCount = 0;

    /**
     * Destination of the most recent crop; both crop launches assign it before starting, and the
     * result branch for request code 6709 uploads its path.
     */
    private File cropOutputFile;

    private SystemInfo networkHelper;
    private ProgressDialog progressDialog;

    /**
     * Built on the main thread, so handleMessage runs there; callbacks post messages here instead
     * of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_MINE_REFRESH_LOGINSTATE:
                    Logger.info(TAG, "MSG_WHAT_MINE_REFRESH_LOGINSTATE|Constants.isLogin|" + Constants.isLogin);
                    Logger.info(TAG, "MSG_WHAT_MINE_REFRESH_LOGINSTATE|user|" + user);
                    // Logged-in layout: name, edit icon and logout button are shown, and Glide
                    // loads the avatar from showPicUrl, caching the source image and using the
                    // default mipmap both while loading and on error.
                    if (Constants.isLogin) {
                        loginText.setVisibility(View.GONE);
                        loginPromptText.setVisibility(View.GONE);
                        nameText.setVisibility(View.VISIBLE);
                        nameText.setText(user.getNick());
                        nameIcon.setVisibility(View.VISIBLE);
                        logoutButton.setVisibility(View.VISIBLE);
                        userLabelLayout.setVisibility(View.GONE);
                        logoImage.setBorderWidth((int) DisplayUtils.dpToPxByContext(activityContext, 0.5f));
                        Glide.with(activityContext)
                                .load(user.getShowPicUrl())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.mipmap.mine_logo_default)
                                .error(R.mipmap.mine_logo_default)
                                .into(logoImage);
                    } else {
                        // Logged-out layout: login prompts return, name and logout are hidden, and
                        // the avatar falls back to the default mipmap with a zero-width border.
                        loginText.setVisibility(View.VISIBLE);
                        loginPromptText.setVisibility(View.VISIBLE);
                        nameText.setVisibility(View.GONE);
                        nameIcon.setVisibility(View.GONE);
                        logoutButton.setVisibility(View.GONE);
                        userLabelLayout.setVisibility(View.GONE);
                        logoImage.setBorderWidth((int) DisplayUtils.dpToPxByContext(activityContext, 0));
                        Glide.with(activityContext).load(R.mipmap.mine_logo_default).into(logoImage);
                        logoImage.setBackgroundResource(R.mipmap.mine_logo_default);
                        userLabelSumText.setVisibility(View.GONE);
                    }
                    // 显示最新更新状态
                    updatePhoneBindView();
                    break;
                // Badge update; unreadCount is set before this message is sent, so the visibility
                // here follows the latest count.
                case 109://更新消息数目
                    if (unreadCount != 0) {
                        messageCountText.setVisibility(View.VISIBLE);
                    } else {
                        messageCountText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Opens MainActivity and closes this screen; onActivityResult calls it only for result code
     * 201.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any injected view is used; it also applies the @ContentView
        // layout and binds onMineClick to the ids in its @Event annotation.
        x.view().inject(this);
        activityContext = this;
        // 展示版本名
        versionNameText.setText(getString(R.string.current_version, new SystemInfo(this).getVersionName()));
        user = new User();
        // The application's current user is the starting state; its isLogin value is copied into
        // the static flag that the handler and the click branches test.
        user = ShowApplication.getInstance().getCurrentUser();
        Constants.isLogin = user.isLogin();
        Logger.info(TAG, "onCreate|Constants.isLogin|" + Constants.isLogin);
        Logger.info(TAG, "onCreate|user|" + user);
        // The message is queued, so the redraw runs after onCreate returns, by which point
        // messageCountText and the other fields are assigned.
        handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
        headTitleText.setText(activityContext.getResources().getString(R.string.mine_title));
        versionCurrentText.setText("v" + AppInstallChecker.getVersionName(activityContext));
        // Cache size label; the same call fills it again after a cache clear.
        cleanCacheSumText.setText(ImageLoader2.getCacheSizeText(activityContext));
        updatePhoneBindView();
        // messageCountText is assigned here, before the unread-count callback can send message 109
        // that reads it.
        messageCountText = (TextView) findViewById(R.id.ms_count);
        networkHelper = new SystemInfo(this);
        // The first callback value is cast to int and stored, then message 109 moves the badge
        // update onto the handler's thread; on error or progress nothing changes.
        FeedbackAPI.getFeedbackUnreadCount(this, "", new IWxCallback() {
            @Override
            public void onSuccess(final Object... objects) {
                unreadCount = (int) objects[0];
                Logger.error("aaa", "count:" + unreadCount);
                handler.sendEmptyMessage(109);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing: the start and resume calls here pair with the end and pause calls
        // in onPause.
        MobclickAgent.onPageStart("MineActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress dialog from being left attached to a destroyed window
        // while a network call is still pending.
        dismissProgress();
    }


    /**
     * Row chosen in the host dialog; on confirm it is copied into StoragePaths.defaultState, which
     * preselects that row the next time the dialog opens.
     */
    private int selectedHostIndex = 0;

    private void showHostDialog() {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("请选择服务器地址");
            // serverAddress is reset to the first host entry each time the dialog opens, and a row
            // tap then replaces it.
            serverAddress = getResources().getStringArray(R.array.host)[0];
            b.setSingleChoiceItems(R.array.host, StoragePaths.defaultState, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    serverAddress = getResources().getStringArray(R.array.host)[which];
                    selectedHostIndex = which;
                }
            });
            b.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The base URL changes only here, on confirm; dismissing the dialog another
                    // way leaves the current URL in place.
                    ServerUrls.setBaseUrl(serverAddress);
                    StoragePaths.defaultState = selectedHostIndex;
                    Toast.makeText(MineActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                }
            });
        AlertDialog alert = b.create();
        alert.show();
    }

    /**
     * Phone binding row: hidden when logged out or when the user type is "0"; otherwise the number
     * label and change label are filled from the mobile number, or hidden when it is empty.
     */
    private void updatePhoneBindView() {
        if (user != null && user.isLogin()) {
            phoneBindLayout.setVisibility(View.GONE);
            if ("0".equals(user.getUserType())) {
                // 隐藏绑定手机号布局
                phoneBindLayout.setVisibility(View.GONE);
            } else {
                String phone = user.getMobileNumber();
                if (!TextUtils.isEmpty(phone)) {
                    String text = "";
                    // Numbers longer than 7 characters keep the first 3 and everything from index
                    // 7 on, so "13812345678" becomes "138****5678" and "12345678" becomes
                    // "123****8"; shorter numbers are shown unchanged.
                    if (phone.length() > 7) {
                        text = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                    } else {
                        text = phone;
                    }
                    phoneBindNumberText.setText(text);
                    phoneBindNumberText.setVisibility(View.VISIBLE);
                    phoneBindChangeText.setVisibility(View.VISIBLE);
                } else {
                    phoneBindNumberText.setText("");
                    phoneBindNumberText.setVisibility(View.GONE);
                    phoneBindChangeText.setVisibility(View.GONE);
                }
            }
        } else {
            phoneBindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * xUtils routes clicks on every listed id to this method once x.view().inject has run in
     * onCreate.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.head_mine_back_rl, R.id.mine_content_rl, R.id.mine_logo_civ, R.id.mine_name_iv,
                    R.id.mine_userlabel_rl, R.id.mine_feedback_rl, R.id.mine_cleancache_rl, R.id.mine_about_rl,
                    R.id.mine_version_rl, R.id.activity_mine_phone_bind_rl, R.id.mine_logout_tv, R.id.mine_font_manager_rl, R.id.switch_host,
                    R.id.mine_shouji_cloud_rl, R.id.mine_discovery_rl})
    private void onMineClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                // 返回
                Logger.info(TAG, "onClick|head_mine_back_iv|");
                finish();
                break;
            case R.id.mine_content_rl:
                // 登录
                Logger.info(TAG, "onClick|toLogin|");
                MobclickAgent.onEvent(this, "user_login");
                // Tapping the header opens login only when logged out; when logged in, the tap is
                // only logged and counted.
                if (!Constants.isLogin) {
                    openLogin();
                }
                break;
            case R.id.mine_logo_civ:
                // When logged in, an avatar tap opens the upload popup anchored on the root
                // layout; otherwise it opens login.
                if (Constants.isLogin) {
                    UploadPicturePopup.showUploadPicturePopup(R.id.mine_root_rl, this);
                } else {
                    openLogin();
                }
                break;
            case R.id.mine_name_iv:
                Intent intent = new Intent(this, ActivityChangeNickName.class);
                // The current nick is passed so the edit screen can show it; the new value comes
                // back under the same "textNickName" key.
                intent.putExtra("textNickName", user.getNick());
                startActivityForResult(intent, REQUEST_CHANGE_NICK);
                break;
            case R.id.activity_mine_phone_bind_rl:
                String extraDataPhone = user.getMobileNumber();
                // The local user is pushed to the application first so the bind screens see the
                // same state; a user who already has a number goes to the change screen with that
                // number instead of the bind screen.
                ShowApplication.getInstance().setUser(user);
                Intent intent1 = new Intent(this, PhoneBindActivity.class);
                if (!TextUtils.isEmpty(extraDataPhone)) {
                    intent1 = new Intent(this, PhoneBindChangeActivity.class);
                    intent1.putExtra("extraDataPhone", extraDataPhone);
                }
                startActivityForResult(intent1, REQUEST_PHONE_BIND);
                break;
            case R.id.mine_userlabel_rl:
                // 兴趣标签
                Logger.info(TAG, "onClick|mine_userlabel_rl|");
                launchIntent = new Intent(activityContext, UserLabelActivity.class);
                // Passes this class's simple name so the label screen can tell which screen opened
                // it.
                launchIntent.putExtra("extra_classname", MineActivity.class.getSimpleName());
                startActivityForResult(launchIntent, REQUEST_USER_LABEL);
                break;
            case R.id.mine_font_manager_rl:
                // 字体管理
                HashMap<String, String> map = new HashMap<>();
                map.put("on_click", "字体管理button");
                MobclickAgent.onEvent(activityContext, "font_manage", map);
                // Started for a result so onActivityResult can reload the user when the font
                // manager closes.
                startActivityForResult(new Intent(this, FontManageActivity.class), REQUEST_FONT_MANAGER);
                break;
            case R.id.mine_shouji_cloud_rl:
                // 字体商店
                startActivity(new Intent(this, FontStoreMainActivity.class));
                break;
            case R.id.mine_discovery_rl:
                // 发现
                startActivity(new Intent(this, DiscoveryListActivity.class));
                break;
            case R.id.mine_feedback_rl:
                // 意见反馈
                Logger.info(TAG, "onClick|mine_feedback_rl|");
                // Opens the feedback screen and hides the unread badge at once, without waiting
                // for a new count.
                FeedbackAPI.openFeedbackActivity(this);
                // The feedback SDK stand-in has no screen of its own: the app's feedback form is shown.
                startActivity(new Intent(this, FeedbackActivity.class));
                messageCountText.setVisibility(View.GONE);
                break;
            case R.id.mine_cleancache_rl:
                // 清理缓存
                Logger.info(TAG, "onClick|mine_cleancache_rl|");
                // Cache clearing runs in doInBackground off the main thread; onPostExecute runs
                // back on the main thread to recompute the size label and show the success toast.
                new AsyncTask() {
                    protected Object doInBackground(Object[] params) {
                        Logger.info(TAG, "onClick|mine_cleancache_rl|doInBackground");
                        ImageLoader2.clearCache(activityContext);
                        // Context.deleteFile removes the application's private file with this
                        // name.
                        ShowApplication.getInstance().deleteFile("staggered_tmp");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        Logger.info(TAG, "onClick|mine_cleancache_rl|onPostExecute");
                        cleanCacheSumText.setText(ImageLoader2.getCacheSizeText(activityContext));
                        Toast.makeText(activityContext, getResources().getString(R.string.mine_cleancache_success), Toast.LENGTH_SHORT).show();
                    }
                }.execute();
                break;
            case R.id.mine_about_rl:
                // 关于
                Logger.info(TAG, "onClick|mine_about_rl| ");
                launchIntent = new Intent(activityContext, AboutActivity.class);
                startActivity(launchIntent);
                break;
            case R.id.switch_host:
                showHostDialog();
                break;
            case R.id.mine_logout_tv:
                // 退出登录
                final ConfirmDialog confirmDialog = ConfirmDialog.create(this);
                confirmDialog.setTitle(getString(R.string.prompt));
                confirmDialog.setMessage(getString(R.string.confirm_out_login));
                confirmDialog.setCancelable(false);
                confirmDialog.setConfirmButton(getString(R.string.confirm), null, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick(View v, DialogInterface dialog) {
                        confirmDialog.dismiss();

                        Logger.info(TAG, "onClick|logout|");
                        MobclickAgent.onProfileSignOff();
                        // Order matters: the flag and the local user are reset and the application
                        // user cleared before the event is posted and the header redrawn, so
                        // listeners and the redraw both see the logged-out state.
                        Constants.isLogin = false;
                        user = new User();
                        // 清除ShowApplication中的user
                        ShowApplication.getInstance().clearUser();
                        // Posts a TextEvent on the default EventBus so subscribers elsewhere can
                        // react to the logout.
                        de.greenrobot.event.EventBus.getDefault().post(new TextEvent("sucess"));
                        handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
                    }
                });
                confirmDialog.setCancelButton(getString(R.string.cancel), null, null, new ConfirmDialog.CancelListener() {
                    @Override
                    public void onClick(View v, DialogInterface dialog) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    /**
     * The album screen is expected to return the cropped image path under "cropImagePath".
     */
    private void openAlbum() {
        startActivityForResult(new Intent(this, AlbumsActivity.class), REQUEST_CROP_IMAGE);
    }

    private void openLogin() {
        launchIntent = new Intent(activityContext, LoginActivity.class);
        // Request code 0 matches no request-code branch; the login result is handled by its result
        // code in onActivityResult.
        startActivityForResult(launchIntent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "onActivityResult|requestCode|" + requestCode + "|resultCode|" + resultCode + "|data|" + data);
        // First pass dispatches on result code: 201, 202 and 205 each read a serialized User from
        // the "result" extra, copy its login flag and redraw the header; any other code falls
        // through to the request-code checks below.
        switch (resultCode) {
            case 201:
                if (data != null) {
                    user = (User) data.getExtras().getSerializable("result");
                    Constants.isLogin = user.isLogin();
                    handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
                    // Only result code 201 also returns to MainActivity and finishes this screen.
                    returnToMain();
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|user|" + user);
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|Constants.isLogin|" + Constants.isLogin);
                }
                break;
            case 202:
                if (data != null) {
                    user = (User) data.getExtras().getSerializable("result");
                    Constants.isLogin = user.isLogin();
                    handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|user|" + user);
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|Constants.isLogin|" + Constants.isLogin);
                }
                break;
            case 205:
                if (data != null) {
                    user = (User) data.getExtras().getSerializable("result");
                    Constants.isLogin = user.isLogin();
                    handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|user|" + user);
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|Constants.isLogin|" + Constants.isLogin);
                }
                break;
            default:
                break;
        }
        if (requestCode == REQUEST_PHONE_BIND && resultCode == RESULT_OK) {
            // The new number is copied onto the local user and saved back to the application so
            // both stay in step.
            String phone = data.getStringExtra("extraDataPhone");
            if (!TextUtils.isEmpty(phone)) {
                user.setMobileNumber(phone);
                ShowApplication.getInstance().setUser(user);
            }
        }
        if (requestCode == REQUEST_USER_LABEL) {
            Logger.info(TAG, "onActivityResult MINEACTIVITY_REQUESTCODE_USERLABEL|");
            handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
        }
        if (requestCode == REQUEST_FONT_MANAGER) {
            Logger.info(TAG, "onActivityResult MINEACTIVITY_REQUESTCODE_FONTMANAGER|");
            // Reload from the application because the font manager may have changed the stored
            // user.
            user = ShowApplication.getInstance().getCurrentUser();
            Constants.isLogin = user.isLogin();
            handler.sendEmptyMessage(MSG_WHAT_MINE_REFRESH_LOGINSTATE);
        }
        // 裁剪完成
        if (requestCode == 6709 && resultCode == RESULT_OK && cropOutputFile != null) {
            // Uploads the file the crop wrote, since the crop launches in this class write to
            // cropOutputFile instead of returning a path.
            uploadUserPicture(cropOutputFile.getPath());
        }
        // The album flow returns its own cropped path, so this branch uploads directly without
        // starting another crop.
        if (requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            if (!data.getStringExtra("cropImagePath").isEmpty()) {
                // 上传用户头像
                uploadUserPicture(data.getStringExtra("cropImagePath"));
            }
        }
        if (requestCode == REQUEST_CHANGE_NICK && resultCode == RESULT_OK && data != null) {
            final String textNickName = data.getStringExtra("textNickName");
            // With no network a toast is shown and the method returns here, which also skips the
            // final updatePhoneBindView.
            if (!networkHelper.isNetworkAvailable(false)) {
                ToastUtils.show(this, getResources().getString(R.string.toast_network_failed));
                return;
            }
            if (!textNickName.isEmpty()) {
                showProgress(this);
                // The nickname is written locally only after the server accepts it; the progress
                // dialog is dismissed on both callbacks.
                UserRepository.getInstance().changeNick(textNickName, new UserRepository.NickCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgress();
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.optString("code");
                            // Codes "0" and "206" are both treated as success: the name label is
                            // set, then the application's user is fetched, given the new nick and
                            // stored again.
                            if (code.equals("0") || code.equals("206")) {
                                nameText.setText(textNickName);
                                user = ShowApplication.getInstance().getCurrentUser();
                                user.setNick(textNickName);
                                // 更新用户
                                ShowApplication.getInstance().setUser(user);
                                ToastUtils.show(MineActivity.this, getString(R.string.change_nick_name_succeed));
                            } else {
                                ToastUtils.show(MineActivity.this, getString(R.string.change_nick_name_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissProgress();
                        ToastUtils.show(MineActivity.this, getString(R.string.change_nick_name_fail));
                    }
                });
            }
        }

        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // 获取图片SD卡是否准备好
            String state = Environment.getExternalStorageState();
            // Without mounted external storage the picture is not processed, and the method
            // returns before the final phone-binding refresh.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Logger.info("TestFile", "SD card is not avaiable/writeable right now.");
                return;
            }
            // 从Uri获取图片
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // With an Intent, the image comes from its Uri, loaded with rotation applied,
                    // and cropAndSaveBitmap writes it to a file before cropping.
                    cropAndSaveBitmap(ImageFileUtils.loadRotatedBitmap(uri));
                }
            } else {
                // With no Intent, the picture already sits in UploadPicturePopup.imageFile, so it
                // is cropped straight from that file into a new time-stamped file in
                // pictureEditDir.
                FileUtil.makeDirs(StoragePaths.pictureEditDir);
                new DateFormat();
                String fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_rop..jpg";
                cropOutputFile = new File(StoragePaths.pictureEditDir, fileName);

                // Scans the source file as media before it is passed to the crop builder.
                ImageFileUtils.scanMediaFile(UploadPicturePopup.imageFile.getPath(), this);

                Uri source = Uri.fromFile(UploadPicturePopup.imageFile);

                // This path caps the crop output width at 2440, while cropAndSaveBitmap caps it at
                // 1280.
                new ImageCropBuilder(source)
                        .setOutput(Uri.fromFile(cropOutputFile))
                        .setMaxWidth(2440)
                        .start(this);
            }
        }
        // Final refresh of the phone binding row; it runs unless one of the branches above
        // returned early.
        updatePhoneBindView();
    }


    private void uploadPicture(final String filePath) {
        if (!filePath.isEmpty()) {
            PictureRepository.getInstance().uploadPicture(filePath, new PictureRepository.UploadCallback() {
                @Override
                public void onUploadSucceeded(UploadPicture picture) {
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    /**
     * Avatar upload: checks the network, decodes the file as RGB_565, compresses it to JPEG,
     * Base64-encodes the bytes and sends them through UserRepository with a progress dialog
     * showing.
     */
    private void uploadUserPicture(String filePath) {
        if (!networkHelper.isNetworkAvailable(false)) {
            ToastUtils.show(this, getResources().getString(R.string.toast_network_failed));
        } else {
            BitmapUtils2 bitmapUtils = new BitmapUtils2();
            // The decoded bitmap is declared final because the success callback shows it in the
            // avatar view.
            final Bitmap bitmap = bitmapUtils.decodeRgb565File(filePath);
            String content = Base64Utils.encode(this.toJpegBytes(bitmap));
            showProgress(this);
            UserRepository.getInstance().changeUserPic(content, new UserRepository.AvatarCallback() {
                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code");
                        // Codes "0" and "208" count as success; showPicUrl is read from the
                        // "responseData" object and stored on the application's user.
                        if (code.equals("0") || code.equals("208")) {
                            String showPicUrl = json.optJSONObject("responseData").optString("showPicUrl");

                            // 更新头像图片
                            logoImage.setImageBitmap(bitmap);
                            user = ShowApplication.getInstance().getCurrentUser();
                            user.setShowPicUrl(showPicUrl);
                            // 更新用户
                            ShowApplication.getInstance().setUser(user);
                            ToastUtils.show(MineActivity.this, getString(R.string.change_user_pic_succeed));
                        } else {
                            ToastUtils.show(MineActivity.this, getString(R.string.change_user_pic_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    dismissProgress();
                    ToastUtils.show(MineActivity.this, getString(R.string.change_user_pic_fail));
                }
            });
        }
    }

    /**
     * Saves a bitmap to a uniquely named file in pictureEditDir, using the current milliseconds in
     * the name, then starts a crop from that file into a new time-stamped cropOutputFile with a
     * maximum width of 1280.
     */
    private void cropAndSaveBitmap(Bitmap bitmap) {
        String image = "albums" + System.currentTimeMillis() + ".jpg";
        FileUtil.makeDirs(StoragePaths.pictureEditDir);
        String filePath = StoragePaths.pictureEditDir + File.separator + image;
        File scaledOutputFile = new File(filePath);
        // The crop builder takes a file Uri, so the in-memory bitmap is written to disk first.
        BitmapUtils2.savePngFile(bitmap, scaledOutputFile);

        new DateFormat();
        String fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_rop..jpg";
        cropOutputFile = new File(StoragePaths.pictureEditDir, fileName);

        Uri source = Uri.fromFile(scaledOutputFile);
        new ImageCropBuilder(source)
                .setOutput(Uri.fromFile(cropOutputFile))
                .setMaxWidth(1280)
                .start(this);//裁剪
    }

    /**
     * 滚动进度条
     */
    private void showProgress(Context context) {
        try {
            // A missing dialog is created non-cancellable with the waiting message; an existing
            // hidden one is shown again; a dialog already showing is left as it is.
            synchronized (LOCK) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(context.getResources().getString(R.string.change_waiting));
                    progressDialog.show();
                } else if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消进度条
     */
    private void dismissProgress() {
        try {
            synchronized (LOCK) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Always cleared after dismissing, so the next showProgress builds a new dialog
                // with the context it is given.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 into memory and returns the bytes, which
     * uploadUserPicture then Base64-encodes.
     */
    public byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        return outputStream.toByteArray();
    }
}
