/*
 * Banner image loader that binds each slide's image into its ImageView with xUtils,
 * center-cropped, showing font_theme_error while loading and on failure.
 */
package me.myfont.show.view;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import me.myfont.show.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path object is cast to String, so each banner item must be a String; any other type
        // throws ClassCastException.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setFailureDrawableId(R.mipmap.font_theme_error)
                .setLoadingDrawableId(R.mipmap.font_theme_error)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // xUtils方式：
        x.image().bind(imageView, (String) path, imageOptions);
    }
}
