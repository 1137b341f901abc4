/*
 * Shows an image, given as the intent's data Uri, in a CropImageLayout, and writes the user's crop
 * as JPEG to the EXTRA_OUTPUT Uri. onCreate reads the "from" extra to choose between two layouts,
 * then bindViews wires the title bar and calls readIntentData, which loads the bitmap. After
 * loading, mode 2 switches the layout to wallpaper mode. Loading first decodes only the image
 * bounds to pick a power-of-two sample size, then decodes a second stream and applies the EXIF
 * rotation. Tapping the right-hand title control crops, saves, sets RESULT_OK or RESULT_CANCELED,
 * and finishes.
 */
package me.myfont.show.ui.expression;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.Logger;
import me.myfont.show.view.imagecrop.CropImageLayout;

import org.xutils.common.util.DensityUtil;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private int maxWidth;
    /**
     * Destination of the saved crop; when it is null, saveCroppedImage returns false.
     */
    private Uri outputUri;
    /**
     * Value of the "from" extra: 2 selects the wallpaper layout and wallpaper mode, and anything
     * else, including a missing extra (0), uses the normal layout.
     */
    private int cropMode;
    private CropImageLayout mCropImageLayout;
    private RelativeLayout backLayout;//返回
    private RelativeLayout rightLayout;//保存布局
    private TextView rightText;//完成 点击即保存
    private RelativeLayout wallpaperRootLayout;//背景布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cropMode = extras.getInt("from");
        }
        // Must be decided before setContentView, because the two layouts differ and bindViews
        // looks views up in whichever one was inflated.
        if (cropMode == 2) {
            setContentView(R.layout.activity_photo_crop_wallpaper);
        } else {
            setContentView(R.layout.activity_photo_crop);
        }
        bindViews();
        initEmpty();
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.head_mine_back_rl);
        rightLayout = (RelativeLayout) findViewById(R.id.head_mine_title_right_rl);
        backLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.head_mine_title_rl);
        String title = getBaseContext().getResources().getString(R.string.photocrop_title);//裁剪图片
        titleText.setText(title);
        rightText = (TextView) findViewById(R.id.head_mine_title_right_tv);
        rightText.setBackgroundResource(R.color.transparent);
        // Both the text and its parent layout handle clicks, and onClick treats both ids the same
        // way.
        rightText.setOnClickListener(this);
        rightText.setText(R.string.crop);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        //裁剪布局
        mCropImageLayout = (CropImageLayout) findViewById(R.id.clip);
        // Called after mCropImageLayout is found, because loading puts the bitmap straight into
        // it.
        readIntentData();
        if (cropMode == 2) {
            wallpaperRootLayout = (RelativeLayout) findViewById(R.id.head_mine_root_rl);
            wallpaperRootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Enabled after the image has been set by readIntentData.
            mCropImageLayout.enableWallpaperMode();
        }
    }

    private void initEmpty() {

    }


    private void readIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            maxWidth = extras.getInt("max_width");
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            cropMode = extras.getInt("from");
        }
        Uri imageUri = getIntent().getData();
        // finish() does not stop this method; loadBitmap then does nothing for a null Uri, so the
        // screen closes empty.
        if (imageUri == null) {
            finish();
        }
        loadBitmap(imageUri);
    }

    public void loadBitmap(Uri imageUri) {
        if (imageUri != null) {
            String filePath = cn.finalteam.galleryfinal.widget.crop.CropUtil.getFromMediaUri(this, getContentResolver(), imageUri);
            // Rotation is read from the file path's EXIF data, because the decoded stream does not
            // apply it.
            int rotateNum = cn.finalteam.galleryfinal.widget.crop.CropUtil.getExifRotation(filePath);
            InputStream stream = null;
            try {
                // Opens the Uri once for bounds and again here for pixels, because a decoded
                // stream cannot be rewound.
                int sampleSize = calculateSampleSize(imageUri);
                stream = getContentResolver().openInputStream(imageUri);
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, option);
                if (bitmap != null) {
                    //旋转
                    bitmap = BitmapUtils2.rotateBitmap(bitmap, rotateNum);
                    mCropImageLayout.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(CropImageActivity.this, getString(R.string.picture_create_fail_decode_warn),
                            Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            } catch (IOException e) {
                cn.finalteam.galleryfinal.utils.ILogger.e(e);
            } catch (OutOfMemoryError e) {
                cn.finalteam.galleryfinal.utils.ILogger.e(e);
            } finally {
                cn.finalteam.galleryfinal.widget.crop.CropUtil.closeSilently(stream);
            }
        }
    }

    private int calculateSampleSize(Uri imageUri) throws IOException {
        InputStream stream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            stream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            cn.finalteam.galleryfinal.widget.crop.CropUtil.closeSilently(stream);
        }

        int maxSize = getScreenMaxSize();
        int sampleSize = 1;
        // Doubles the sample size until both sides fit maxSize; for an 8000x6000 image and maxSize
        // 4096, 1 leaves 8000 too large, and 2 gives 4000x3000, so the result is 2.
        while (options.outHeight / sampleSize > maxSize
                || options.outWidth / sampleSize > maxSize) {
            sampleSize = sampleSize << 1;
        }
        Logger.error("SampleSize", "SampleSize" + sampleSize);
        return sampleSize;
    }

    //获得当前屏幕最大
    private int getScreenMaxSize() {
        // Gives at least 4096: a 2340-pixel-high screen still yields 4096, and 0 (height unknown)
        // falls back to 4096.
        int maxSize = DensityUtil.getScreenHeight();
        if (maxSize != 0) {
            return Math.max(maxSize, 4096);
        } else {
            return 4096;
        }
    }

    private boolean saveCroppedImage() {
        if (outputUri == null) {
            return false;
        }
        OutputStream stream = null;
        try {
            stream = getContentResolver().openOutputStream(outputUri);
            Bitmap bitmap = mCropImageLayout.cropBitmap();
            if (stream != null && bitmap != null) {//将文件默认存在jpeg中
                // The crop is drawn onto an opaque white ARGB_8888 canvas, so transparent pixels
                // become white in the JPEG.
                Bitmap rendeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                rendeBitmap.eraseColor(0xffffffff);
                Canvas canvas = new Canvas(rendeBitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, 0, 0, paint);
                // Quality 100 to the output stream; the result is whatever compress reports.
                return rendeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
        } catch (IOException e) {
            // An open failure is only logged and falls through to return false.
            Logger.error("Cannot open file: ", "Cannot open file: " + outputUri);
        } finally {
            cn.finalteam.galleryfinal.widget.crop.CropUtil.closeSilently(stream);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                finish();
                break;
            case R.id.head_mine_title_right_rl:
            case R.id.head_mine_title_right_tv:
                // RESULT_OK only when the JPEG was written; no output URI or a failed write cancels.
                setResult(saveCroppedImage() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

}
