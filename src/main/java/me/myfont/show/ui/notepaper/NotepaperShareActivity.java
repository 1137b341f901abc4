/*
 * Shows a finished note image, either static or GIF, and lets the user share it to QQ, QQ Zone,
 * WeChat or WeChat Moments, or save a copy locally. The image path, analytics source and sizing
 * flag come from the launching intent and must be read before the views are built, because isGif
 * decides which preview view and which share targets are shown. Any share or save click clears
 * confirmBackEnabled, so later back or "again" presses skip their warning dialog. Static images
 * load each time the window gains focus, while a GIF is decoded once during view setup. Leaving
 * for the home screen starts MainActivity, deletes the share thumbnail directory and finishes this
 * screen.
 */
package me.myfont.show.ui.notepaper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.myfont.show.R;
import me.myfont.show.api.PictureRepository;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.UploadPicture;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.ShareUtil;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.ConfirmDialog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 精美便签-制作完成界面
 */
public class NotepaperShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys read in loadIntentData; the source extra picks the analytics label prefix and the
     * match-parent extra enlarges the GIF view's minimum size.
     */
    public static final String EXTRA_SHARE_FROM_ACTIVITY = "extra_share_from_activity";
    public static final String EXTRA_MATCH_PARENT = "extra_match_parent";

    /**
     * Value 1 labels events 精美便签, 2 labels them 图文表情 and 3 labels them 动态文字; a missing extra
     * defaults to 1, and any other value keeps the 精美便签 label set as each event's default.
     */
    public static final int SOURCE_FIRST = 1;
    public static final int SOURCE_SECOND = 2;
    public static final int SOURCE_THIRD = 3;

    static float widthRatio = 2.2f;
    static float heightRatio = 0.6666667f;

    private ImageView completeImage;
    private LinearLayout completeLayout;
    private GifImageView gifImage;
    /**
     * Comes from the "picture_edit_image_path_create" extra and is required, since loadIntentData
     * calls endsWith on it and a missing extra would throw NullPointerException.
     */
    private String imagePath;
    private ShareUtil shareHelper;
    private ProgressDialog progressDialog;

    private boolean isGif = false;
    /**
     * Starts true and is set false by the QQ, QQ Zone, WeChat, Moments and local save clicks;
     * nothing in this class sets it back to true.
     */
    private boolean confirmBackEnabled = true;
    private boolean matchParent = false;
    private int shareSource = SOURCE_FIRST;

    @Override
    public void onBackPressed() {
        // Before any share or save, leaving asks for confirmation; after one, back closes the
        // screen at once.
        if (confirmBackEnabled) {
            final ConfirmDialog dialog = ConfirmDialog.create(this);
            dialog.setTitleText(getString(R.string.prompt));
            dialog.setMessageText(getString(R.string.share_back_warn));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.confirm), null, new ConfirmDialog.OnPositiveClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                    // Calls the superclass directly so this override, and its dialog, is not
                    // entered again.
                    NotepaperShareActivity.super.onBackPressed();
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), null, null, new ConfirmDialog.OnNegativeClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads isGif and matchParent to set up the views.
        loadIntentData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NotepaperShareActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotepaperShareActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An upload may still be pending when the screen is destroyed, so a spinner that is still
        // showing is closed here rather than left on a dead window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including returns from a share app, and skips the disk cache
        // so the current contents of imagePath are shown; GIFs are excluded because initViews
        // already set their drawable.
        if (hasFocus && (!isGif)) {
            new NotepaperImageLoader().loadImage(this, imagePath, DiskCacheStrategy.NONE, completeImage, completeLayout);
        }
    }

    private void loadIntentData() {
        shareHelper = new ShareUtil(this);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("picture_edit_image_path_create");
        shareSource = intent.getIntExtra(EXTRA_SHARE_FROM_ACTIVITY, SOURCE_FIRST);
        matchParent = intent.getBooleanExtra(EXTRA_MATCH_PARENT, false);
        // Only the exact suffixes ".gif" and ".GIF" count, so "note.Gif" is handled as a static
        // image.
        isGif = imagePath.endsWith(".gif") || imagePath.endsWith(".GIF");
    }

    private void initViews() {
        setContentView(R.layout.activity_notepaper_share);
        View backView = findViewById(R.id.title_back_rl);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        gifImage = (GifImageView) findViewById(R.id.gif1);
        // Gives the GIF view the editor's maximum text-view size as a floor, so a small animation
        // is shown no smaller than that area.
        if(matchParent) {
            gifImage.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_width));
            gifImage.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_height));
        }
        TextView centerView = (TextView) findViewById(R.id.title_center_tv);
        centerView.setTextColor(getResources().getColor(R.color.white));
        centerView.setText(R.string.share);
        completeLayout = (LinearLayout) findViewById(R.id.activity_picture_edit_complete_ll);
        completeImage = (ImageView) findViewById(R.id.activity_picture_edit_complete_iv);
        View qqView = findViewById(R.id.activity_picture_edit_complete_qq_iv);
        qqView.setOnClickListener(this);
        View qqZoneView = findViewById(R.id.activity_picture_edit_complete_qq_zone_ll);
        qqZoneView.setOnClickListener(this);
        View qqZoneLine = findViewById(R.id.activity_picture_edit_complete_qq_zone_ll_v);
        View wxCircleView = findViewById(R.id.activity_picture_edit_complete_wxc_ll);
        wxCircleView.setOnClickListener(this);
        View wxCircleLine = findViewById(R.id.activity_picture_edit_complete_wxc_v);
        // QQ Zone is hidden in both branches; the only difference is that a GIF also hides WeChat
        // Moments and its divider.
        if (isGif) {
            qqZoneView.setVisibility(View.GONE);
            qqZoneLine.setVisibility(View.GONE);
            wxCircleView.setVisibility(View.GONE);
            wxCircleLine.setVisibility(View.GONE);
        } else {
            qqZoneView.setVisibility(View.GONE);
            qqZoneLine.setVisibility(View.GONE);
            wxCircleView.setVisibility(View.VISIBLE);
            wxCircleLine.setVisibility(View.VISIBLE);
        }
        View wxView = findViewById(R.id.activity_picture_edit_complete_wx_iv);
        wxView.setOnClickListener(this);
        View localView = findViewById(R.id.activity_picture_edit_complete_local_iv);
        localView.setOnClickListener(this);
        // The repeat_tv view acts like back, while the again_tv view leads to the home screen; see
        // their cases in onClick.
        TextView againTv = (TextView)findViewById(R.id.activity_picture_edit_complete_repeat_tv);
        againTv.setOnClickListener(this);
        TextView repeatTv = (TextView)findViewById(R.id.activity_picture_edit_complete_again_tv);
        repeatTv.setOnClickListener(this);
        if (isGif) {
            gifImage.setVisibility(View.VISIBLE);
            completeImage.setVisibility(View.GONE);
        } else {
            gifImage.setVisibility(View.GONE);
            completeImage.setVisibility(View.VISIBLE);
        }
        // This decode also runs for static images; any IOException is only printed, and the GIF
        // view is hidden for them anyway.
        try {
            GifDrawable gifDrawable = new GifDrawable(imagePath);
            gifImage.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl: {
                onBackPressed();
            }
            break;
            case R.id.activity_picture_edit_complete_warn_ll: {
                v.setVisibility(View.GONE);
            }
            break;
            case R.id.activity_picture_edit_complete_qq_iv: {
                Map<String, String> params = new HashMap<String, String>();
                // Each share case builds one "share_button" event whose on_click value combines
                // the source prefix with the button, e.g. source 2 on this button sends "图文表情-QQ
                // button".
                String event = "精美便签-QQ button";
                if (shareSource == SOURCE_FIRST) {
                    event = "精美便签-QQ button";
                } else if (shareSource == SOURCE_SECOND) {
                    event = "图文表情-QQ button";
                } else if(shareSource == SOURCE_THIRD){
                    event = "动态文字-QQ button";
                }
                params.put("on_click", event);
                MobclickAgent.onEvent(this, "share_button", params);
                // Cleared before the share starts, so coming back from QQ lets back leave without
                // the warning.
                confirmBackEnabled = false;
                shareHelper.shareToQq(imagePath);
            }
            break;
            case R.id.activity_picture_edit_complete_qq_zone_ll: {
                confirmBackEnabled = false;
                // QQ Zone needs a remote URL, so this path uploads the image first and only shares
                // from the upload callback.
                shareToQqZone(imagePath);
            }
            break;
            case R.id.activity_picture_edit_complete_wxc_ll: {
                Map<String, String> params = new HashMap<String, String>();
                String event = "精美便签-朋友圈button";
                if (shareSource == SOURCE_FIRST) {
                    event = "精美便签-朋友圈button";
                } else if (shareSource == SOURCE_SECOND) {
                    event = "图文表情-朋友圈button";
                } else if(shareSource == SOURCE_THIRD){
                    event = "动态文字-朋友圈button";
                }
                params.put("on_click", event);
                MobclickAgent.onEvent(this, "share_button", params);
                confirmBackEnabled = false;
                // The second argument is 1 on the Moments button and 0 on the WeChat chat button,
                // the only difference between the two share calls.
                shareHelper.shareToWx(imagePath, 1);
            }
            break;
            case R.id.activity_picture_edit_complete_wx_iv: {
                Map<String, String> params = new HashMap<String, String>();
                String event = "精美便签-微信button";
                if (shareSource == SOURCE_FIRST) {
                    event = "精美便签-微信button";
                } else if (shareSource == SOURCE_SECOND) {
                    event = "图文表情-微信button";
                } else if(shareSource == SOURCE_THIRD){
                    event = "动态文字-微信button";
                }
                params.put("on_click", event);
                MobclickAgent.onEvent(this, "share_button", params);
                confirmBackEnabled = false;
                shareHelper.shareToWx(imagePath, 0);
            }
            break;
            case R.id.activity_picture_edit_complete_local_iv: {
                Map<String, String> params = new HashMap<String, String>();
                String event = "精美便签-本地保存button";
                if (shareSource == SOURCE_FIRST) {
                    event = "精美便签-本地保存button";
                } else if (shareSource == SOURCE_SECOND) {
                    event = "图文表情-本地保存button";
                } else if(shareSource == SOURCE_THIRD){
                    event = "动态文字-本地保存button";
                }
                params.put("on_click", event);
                MobclickAgent.onEvent(this, "share_button", params);
                confirmBackEnabled = false;
                // The copy keeps the source file name, e.g. a path ending in note.gif is copied to
                // userDirectory/note.gif after the directory is created.
                String fileName = new File(imagePath).getName();
                FileUtil.makeDirs(StoragePaths.userDirectory);
                String targetPath = StoragePaths.userDirectory + File.separator + fileName;
                boolean result = FileUtil.copyFile(imagePath, targetPath);
                // A media scan broadcast is sent only after a successful copy so the new file
                // shows in the gallery; the toast reports success or failure either way.
                if (result) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath)));
                }
                Toast.makeText(this, result ? R.string.save_to_local_success : R.string.save_to_local_fail, Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.activity_picture_edit_complete_repeat_tv: {
                onBackPressed();
            }
            break;
            case R.id.activity_picture_edit_complete_again_tv: {
                // Before any share, leaving for the home screen needs confirmation, because the
                // unshared result will be left behind; after a share it happens at once.
                if (confirmBackEnabled) {
                    final ConfirmDialog dialog = ConfirmDialog.create(this);
                    dialog.setIconRes(R.mipmap.pictureedti_create_dialog_icon);
                    dialog.setTitleText(getString(R.string.prompt));
                    dialog.setMessageText(getString(R.string.picture_edit_again_warn));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getString(R.string.give_up), R.drawable.confirm_dialog_button2_bg, null, new ConfirmDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialogInterface) {
                            dialog.dismiss();
                            // After the dialog is dismissed, a new thread waits 50 ms and then
                            // calls returnToMain; an interrupt only cuts the wait short.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    returnToMain();
                                }
                            }.start();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.click_wrong), R.drawable.confirm_dialog_button1_bg, null, new ConfirmDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialogInterface) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    returnToMain();
                }
            }
            break;
        }
    }

    private void shareToQqZone(final String path) {
        // Closes any spinner left from an earlier upload so only one is ever tracked in
        // progressDialog, which onDestroy dismisses.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user waits until one of the upload callbacks closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        PictureRepository.getInstance().uploadPicture(path, new PictureRepository.UploadCallback() {
            @Override
            public void onUploadSucceeded(UploadPicture uploadPicture) {
                progressDialog.dismiss();
                // A null upload result closes the spinner with no share and no error message,
                // unlike onError, which shows a toast.
                if (uploadPicture != null) {
                    // The QQ Zone share gets both the local file and the uploaded picture's URL.
                    shareHelper.shareToQqZone(path, uploadPicture.getPicUrl());
                }
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
                ToastUtils.show(NotepaperShareActivity.this, getString(R.string.share_to_qq_zone_error));
            }
        });
    }

    private void returnToMain() {
        // Starts the home screen, deletes the temporary share thumbnails, then finishes this
        // screen so it is not left on the back stack.
        startActivity(new Intent(this, MainActivity.class));
        clearTempCache();
        finish();
    }

    private void clearTempCache() {
        // Deletes the share thumbnail JPEG directory with everything in it; the saved local copy
        // lives in userDirectory and is not touched.
        FileUtil.deleteRecursive(new File(StoragePaths.shareThumbJpegDir));
    }

}
