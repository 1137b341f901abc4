/*
 * Previews an edited picture, whose path arrives in the intent, in a pinch-zoom view, and lets the
 * user save it to the gallery, set it as wallpaper or share it. Each action first turns the
 * current view state into a file with captureEditedImage, which reuses the original or the
 * previous capture when the transform is unchanged. saveToGallery then copies that file to the
 * gallery. Setting the wallpaper scales the decoded bitmap on a worker thread and passes it back
 * through the handler, which applies it on the main thread. The sharing flag blocks new taps while
 * an action runs, and confirmExit asks for confirmation before leaving until an action has been
 * taken.
 */
package me.myfont.show.ui.wallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShareUtil;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.PinchImageView;

public class WallPaperPreviewActivity extends BaseActivity implements View.OnClickListener {

    private PinchImageView previewImage;
    private ShareUtil shareHelper;
    /**
     * Path of the unedited picture from the intent extra; it is reused as-is when the view has not
     * been moved or zoomed.
     */
    private String picturePath;
    private WallpaperManager wallpaperManager;
    /**
     * Text form of the transform used for the last capture. It is paired with lastPicturePath so
     * an unchanged view is not written to disk again.
     */
    private String lastMatrixKey;
    private String lastPicturePath;
    /**
     * True until any action button is pressed; while it is true, back asks for confirmation first.
     */
    private boolean confirmExit = true;
    private boolean sharing = false;
    private ProgressDialog progressDialog;

    /**
     * Message code the worker uses to report a scaled bitmap that is ready to apply.
     */
    public static final int MSG_WALLPAPER_READY = 1;

    /**
     * Built with the activity on the main thread, so the scaled bitmap from the worker is set as
     * wallpaper and the dialog is dismissed on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WALLPAPER_READY:
                    // The cast relies on applyWallpaper putting the scaled Bitmap in obj for this
                    // code. Clearing the flag here re-enables the buttons once the wallpaper
                    // attempt has finished.
                    setWallpaperBitmap((Bitmap) msg.obj);
                    sharing = false;
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (confirmExit) {
            // The dialog cannot be cancelled by back or by outside taps, so the user must choose
            // confirm or cancel.
            final ConfirmDialog dialog = ConfirmDialog.create(this);
            dialog.setTitleText(getString(R.string.prompt));
            dialog.setMessageText(getString(R.string.share_back_warn));
            dialog.setCancelable(false);
            dialog.setConfirmButton(getString(R.string.confirm), null, new ConfirmDialog.ConfirmListener() {

                @Override
                public void onClick(View v, DialogInterface dialogInterface) {
                    dialog.dismiss();
                    // Calls the superclass directly, because calling this class's onBackPressed
                    // would open the dialog again.
                    WallPaperPreviewActivity.super.onBackPressed();
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null, null, new ConfirmDialog.CancelListener() {

                @Override
                public void onClick(View v, DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        super.onCreate(savedInstanceState);
        // initHelpers must run before initViews, because initViews decodes the picture from the
        // path read there.
        initHelpers();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a wallpaper progress dialog that is still showing when the activity ends.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initHelpers() {
        shareHelper = new ShareUtil(this);
        wallpaperManager = WallpaperManager.getInstance(this);
        picturePath = this.getIntent().getStringExtra("picture_edit_image_path_create");
    }

    private void initViews() {
        setContentView(R.layout.activity_wall_paper_preview);
        findViewById(R.id.title_layout_rl).setBackgroundColor(
                getResources().getColor(R.color.black_8a000000));
        // 设置顶部标题栏的左边
        View backBtn = findViewById(R.id.title_back_rl);
        backBtn.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.title_back_iv).setBackgroundResource(R.mipmap.back_normal);
        // 设置标题
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.preview);
        previewImage = (PinchImageView) findViewById(R.id.activity_wall_paper_preview_piv);
        // The file is decoded once here for display; the actions later work from files again, not
        // from this bitmap.
        Bitmap piv = BitmapFactory.decodeFile(picturePath);
        previewImage.setImageBitmap(piv);
        findViewById(R.id.activity_wall_paper_preview_save_local_ll).setOnClickListener(this);
        findViewById(R.id.activity_wall_paper_preview_set_ll).setOnClickListener(this);
        findViewById(R.id.activity_wall_paper_preview_wx_ll).setOnClickListener(this);
        findViewById(R.id.activity_wall_paper_preview_wxc_ll).setOnClickListener(this);
        findViewById(R.id.activity_wall_paper_preview_qq_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single flag guards every button, so a second tap is ignored while a share or
        // set-wallpaper action is in progress. For setting the wallpaper, the flag is cleared when
        // the scaled bitmap comes back on the handler, or when applyWallpaper reports a failure.
        if (!sharing) {
            // Holds the captured path for the set-wallpaper and save cases; it is null if capture
            // failed.
            String originPath = null;
            switch (v.getId()) {
                case R.id.title_back_rl:
                    onBackPressed();
                    break;
                case R.id.activity_wall_paper_preview_wx_ll:
                    HashMap<String, String> wxMap = new HashMap<>();
                    wxMap.put("on_click", "最美壁纸-微信button");
                    MobclickAgent.onEvent(this, "share_button", wxMap);
                    // Share cases run synchronously, so the flag is set and cleared within this
                    // call. Clearing confirmExit means later back presses leave without asking.
                    sharing = true;
                    confirmExit = false;
                    // scene 0: WeChat chat session
                    shareHelper.shareToWx(saveToGallery(captureEditedImage()),
                            0);
                    sharing = false;
                    break;
                case R.id.activity_wall_paper_preview_wxc_ll:
                    HashMap<String, String> wxcMap = new HashMap<>();
                    wxcMap.put("on_click", "最美壁纸-朋友圈button");
                    MobclickAgent.onEvent(this, "share_button", wxcMap);
                    sharing = true;
                    confirmExit = false;
                    // scene 1: WeChat moments timeline
                    shareHelper.shareToWx(saveToGallery(captureEditedImage()),
                            1);
                    sharing = false;
                    break;
                case R.id.activity_wall_paper_preview_qq_ll:
                    HashMap<String, String> qqMap = new HashMap<>();
                    qqMap.put("on_click", "最美壁纸-QQ button");
                    MobclickAgent.onEvent(this, "share_button", qqMap);
                    sharing = true;
                    confirmExit = false;
                    shareHelper.shareToQq(saveToGallery(captureEditedImage()));
                    sharing = false;
                    break;
                case R.id.activity_wall_paper_preview_set_ll:
                    Logger.error("dbg", "setWallpaper Build.MANUFACTURER:" + Build.MANUFACTURER +
                            ", Build.BRAND:" + Build.BRAND);
                    HashMap<String, String> setMap = new HashMap<>();
                    setMap.put("on_click", "最美壁纸-设为壁纸button");
                    MobclickAgent.onEvent(this, "share_button", setMap);
                    sharing = true;
                    confirmExit = false;
                    originPath = captureEditedImage();
                    originPath = saveToGallery(originPath);
                    // decodeFile may return null, for example when capture failed and originPath
                    // is null. applyWallpaper then reports the failure, dismisses the progress
                    // dialog and clears the flag.
                    applyWallpaper(BitmapFactory.decodeFile(originPath));
                    break;
                case R.id.activity_wall_paper_preview_save_local_ll:
                    HashMap<String, String> localMap = new HashMap<>();
                    localMap.put("on_click", "最美壁纸-本地保存button");
                    MobclickAgent.onEvent(this, "share_button", localMap);
                    sharing = true;
                    confirmExit = false;
                    originPath = captureEditedImage();
                    originPath = saveToGallery(originPath);
                    // The toast depends only on whether capture produced a path, because
                    // saveToGallery returns its input whether or not a copy was made.
                    Toast.makeText(this, originPath != null ?
                                    R.string.save_to_local_success : R.string.save_to_local_fail,
                            Toast.LENGTH_SHORT).show();
                    sharing = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The nine matrix values are joined into a comma-separated key. The identity key (no pan or
     * zoom) returns the original picture path without writing anything, and a key equal to the
     * last one returns the last capture. Any other key renders the view and writes it as a new
     * JPEG.
     */
    private String captureEditedImage() {
        String picturePath = null;
        Matrix matrix = previewImage.getCurrentImageMatrix(null);
        float[] matValues = new float[9];
        matrix.getValues(matValues);
        StringBuilder builder = new StringBuilder();
        for (float value : matValues) {
            builder.append(value).append(",");
        }
        String newMatrixKey = builder.toString();
        // This key is the identity matrix, meaning the view shows the picture untransformed.
        if ("1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0,".equals(newMatrixKey)) {
            Logger.error("dbg", "图片为原始状态");
            picturePath = this.picturePath;
        } else if (lastMatrixKey != null && lastMatrixKey.equals(newMatrixKey)) {
            Logger.error("dbg", "图片状态与上次截取的图片相同");
            picturePath = lastPicturePath;
        } else {
            Logger.error("dbg", "截取新图片");
            // If capture fails, the path stays null and the key is not recorded, so the next call
            // tries again.
            Bitmap bitmap = BitmapUtils2.captureView(previewImage);
            if (null == bitmap) {
                Logger.error("dbg", "imageViewDrawingCache get fail !");
            } else {
                // The timestamp gives each capture a distinct file name, which also gives its
                // gallery copy a new name.
                picturePath = StoragePaths.PICTURE_CACHE_DIR + "/wallpaperPicture" + System.currentTimeMillis() + ".jpg";
                BitmapUtils2.saveJpegFile(bitmap, FileUtil.prepareFile(picturePath));
                // The drawing cache is released and the bitmap recycled once the JPEG is written,
                // because only the file path is used afterwards.
                previewImage.destroyDrawingCache();
                bitmap.recycle();
                lastMatrixKey = newMatrixKey;
                lastPicturePath = picturePath;
            }
        }
        return picturePath;
    }

    private String saveToGallery(String fileUrl) {
        // A null input returns null, so callers can chain capture and save without checking in
        // between.
        if (fileUrl == null) {
            return null;
        }
        File sourceFile = new File(fileUrl);
        String fileName = sourceFile.getName();
        FileUtil.makeDirs(StoragePaths.GALLERY_DIR);
        String destinationPath = StoragePaths.GALLERY_DIR + File.separator + fileName;
        File destinationFile = new File(destinationPath);
        boolean success = false;
        // A file already present under the same name is left in place and no copy is made. This
        // happens when the original or an unchanged capture is saved again.
        if (!destinationFile.exists()) {
            success = FileUtil.copyFile(fileUrl, destinationPath);
        }
        // The media scanner is told only about a new copy, so the gallery lists it.
        if (success) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri localUri = Uri.parse("file://" + destinationPath);
            intent.setData(localUri);
            sendBroadcast(intent);
        }
        // Returns the source path, not the gallery copy, so later decoding and sharing read the
        // cache file or the original.
        return fileUrl;
    }

    public void applyWallpaper(final Bitmap bitmap) {
        // Runs on the calling main thread: it shows the dialog and measures the screen before the
        // worker starts, and the worker only scales and posts.
        showProgress();
        final int width = SystemInfo.getScreenWidth(this);
        final int height = DensityUtil2.getScreenHeight(this);
        final int scWidth = WallpaperManager.getInstance(this).getDesiredMinimumWidth();
        final int scHeight = WallpaperManager.getInstance(this).getDesiredMinimumHeight();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scaling runs off the main thread, and the result is posted back to the handler
                // because setting the wallpaper and dismissing the dialog touch the UI. A null or
                // empty bitmap posts a failure that dismisses the dialog and clears the flag.
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    // Scales to the screen width and height measured before the thread started.
                    Bitmap resultBitmap = BitmapUtils2.scaleBitmap(bitmap, width, height);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_WALLPAPER_READY;
                    msg.obj = resultBitmap;
                    handler.sendMessage(msg);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            sharing = false;
                            Toast.makeText(WallPaperPreviewActivity.this, "设置壁纸失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Suggests the display's pixel size as the desired wallpaper size, then applies the bitmap. An
     * IOException produces a failure toast, and the finally block dismisses the dialog whether
     * setting succeeded or failed.
     */
    private void setWallpaperBitmap(Bitmap bitmap) {
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int desiredMinimumWidth = dm.widthPixels;
            int desiredMinimumHeight = dm.heightPixels;
            Logger.error("dbg", "desiredMinimumWidth:" + desiredMinimumWidth +
                    ",desiredMinimumHeight:" + desiredMinimumHeight);
            wallpaperManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight);
            wallpaperManager.setBitmap(bitmap);
            Toast.makeText(this, "设置壁纸成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "设置壁纸失败", Toast.LENGTH_SHORT).show();
        } finally {
            hideProgress();
        }
    }

    private void showProgress() {
        // Creates a new dialog each time, replacing the field's earlier one. It cannot be
        // cancelled, so the user cannot dismiss it while the wallpaper is being set.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在设置壁纸");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        // Assumes showProgress ran first. It is called only from setWallpaperBitmap or the
        // failure path in applyWallpaper, both reached after applyWallpaper has created the dialog.
        progressDialog.dismiss();
    }
}
