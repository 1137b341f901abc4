package me.myfont.show.view.imagecrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import me.myfont.show.ui.expression.CropImageActivity;

/**
 * Builds the request for CropImageActivity: the picture to crop goes in as the intent data, the
 * target file as MediaStore.EXTRA_OUTPUT, plus "max_width" and "from" (2 selects the wallpaper
 * frame). The crop screen answers with REQUEST_CROP as request code; the cropped JPEG is in the
 * output file.
 */
public class ImageCropBuilder {

    /** Request code the crop screen is started with. */
    public static final int REQUEST_CROP = 6709;

    public static final String EXTRA_MAX_WIDTH = "max_width";
    public static final String EXTRA_FROM = "from";

    private final Intent cropIntent;

    public ImageCropBuilder(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    /** Where the cropped picture is written. */
    public ImageCropBuilder setOutput(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public ImageCropBuilder setMaxWidth(int maxWidth) {
        cropIntent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
        return this;
    }

    /** Which screen asks for the crop; 2 makes the crop screen use its wallpaper layout and frame. */
    public ImageCropBuilder setFrom(int from) {
        cropIntent.putExtra(EXTRA_FROM, from);
        return this;
    }

    public Intent getIntent(Context context) {
        // Returns the builder's own intent, not a copy; setters called afterwards change an intent
        // already handed out.
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }
}
