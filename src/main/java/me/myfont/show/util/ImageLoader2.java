/*
 * Static helpers that load images into views or targets, mostly through Glide and once through
 * Universal Image Loader. They also clear and size caches by combining ImageCacheManager with
 * ImageCacheManager2. Most Glide calls use dontAnimate, so the loaded image replaces the
 * placeholder without Glide's crossfade, and several cache the source data on disk. loadUniversal
 * and loadThumbnail set the view's expression_pendant_ready tag to true once an image is ready.
 */
package me.myfont.show.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.math.BigDecimal;

import me.myfont.show.R;

public class ImageLoader2 {

    private static final String TAG = ImageLoader2.class.getSimpleName();

    /**
     * Starts the view at half opacity and fades it to full over 1500 ms.
     */
    private static ViewPropertyAnimation.Animator FADE_LISTENER
            = new ViewPropertyAnimation.Animator() {

        @Override
        public void animate(View view) {
            view.setAlpha(0.5f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1.0f);
            objectAnimator.setDuration(1500);
            objectAnimator.start();
        }
    };

    /**
     * 网络图片加载
     * load picture from the url
     */

    public static void load(Context context, ImageView view, String imgUrl) {
        // Glide.with(context) ties the request to that context's lifecycle; dontAnimate shows the
        // result at once.
        Glide.with(context).load(imgUrl).dontAnimate().into(view);
    }

    /**
     * @param placeholderResId 加载时显示的占位图
     */
    public static void loadWithPlaceholder(Context context, ImageView view, String imgUrl, int placeholderResId) {
        Glide.with(context).load(imgUrl).placeholder(placeholderResId).dontAnimate().into(view);
    }

    /**
     * asBitmap makes Glide decode to a Bitmap and deliver it to the given target instead of a
     * view.
     */
    public static void loadBitmap(Context context, String imgUrl, com.bumptech.glide.request.target.SimpleTarget<Bitmap> target) {
        Glide.
                with(context).
                load(imgUrl).
                asBitmap().
                into(target);
    }

    public static void loadWithDrawable(Context context, ImageView imageView, String uriPath, Drawable drawable) {
        Glide.with(context).load(uriPath).placeholder(drawable).dontAnimate().into(imageView);
    }


    public static void clearCache(Context context) {
        // When called from the main thread, Glide's disk clear runs on a worker, so it may still
        // be in progress when this method returns.
        ImageCacheManager.getInstance().clearDiskCache(context);
        ImageCacheManager2.getInstance().clearAllCache(context);
    }

    public static String getCacheSizeText(Context context) {
        ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
        ImageCacheManager2 imageCacheManager2 = ImageCacheManager2.getInstance();
        // Sums both managers' byte counts before formatting. For example, 1,048,576 plus 524,288
        // bytes is 1536 KB, or 1.5 MB, shown as "1.50MB".
        long cacheSize = imageCacheManager.getCacheLength(context) + imageCacheManager2.getCacheLength(context);
        return formatSize(cacheSize);
    }

    private static String formatSize(double mDecimal_CTF) {
        String mDecimalStr_CTF = null;

        // Stops at the first unit whose value is below 1024 and rounds half up to two places.
        // Under 1024 bytes gives "0KB", and 2048 bytes gives "2.00KB".
        double kiloByte = mDecimal_CTF / 1024;
        if (kiloByte < 1) {
            mDecimalStr_CTF = "0KB";
            return mDecimalStr_CTF;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            mDecimalStr_CTF = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return mDecimalStr_CTF;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            mDecimalStr_CTF = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return mDecimalStr_CTF;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            mDecimalStr_CTF = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            return mDecimalStr_CTF;
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        mDecimalStr_CTF = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
        return mDecimalStr_CTF;
    }

    public static void loadSourceWithPlaceholder(Context context, ImageView imageView, String uriPath, int placeholderResId) {
        // DiskCacheStrategy.SOURCE keeps the original fetched data on disk instead of the resized
        // result, so other sizes of the same url can be decoded without fetching again.
        Glide.with(context).load(uriPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeholderResId).dontAnimate().into(imageView);
    }

    public static void loadResourceWithPlaceholder(Context context, ImageView imageView, int resourceId, int placeholderResId) {
        // Resource ids go through the same Glide pipeline as urls, with the same source disk
        // caching and placeholder.
        Glide.with(context).load(resourceId).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeholderResId).dontAnimate().into(imageView);
    }

    public static void loadUniversal(Context context, final ImageView imageView, String uri, final int resId) {
        // The same resId is shown while loading, for an empty uri and on failure; the bitmap is
        // kept in both the memory and disk caches.
        ImageLoader.getInstance().displayImage(uri,
                imageView,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(resId)
                        .showImageForEmptyUri(resId)
                        .showImageOnFail(resId)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build(),
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only a successful load sets the tag, so failed or cancelled loads leave
                        // whatever tag value the view already had.
                        view.setTag(R.id.expression_pendant_ready, true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    public static void loadThumbnail(Context context, final ImageView imageView, String uriPath, int resourceId) {
        // override(1200, 1200) makes Glide decode at that target size instead of the view's
        // measured size.
        Glide.with(context).load(uriPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(resourceId).dontAnimate().override(1200, 1200).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                imageView.setTag(R.id.expression_pendant_ready, true);

                // Returning false lets Glide still put the image into the view after the tag is
                // set.
                return false;
            }
        }).into(imageView);
    }

    public static void loadWithFade(Context context, final ImageView imageView, String uriPath, Drawable drawable) {
        Glide.with(context).load(uriPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(drawable).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // This runs before Glide sets the resource, so getDrawable() still returns the
                // placeholder. The placeholder dims to 180 while the new image rises from 180 to
                // 255, both over 300 ms. This replaces Glide's own fade, which dontAnimate turns
                // off.
                ObjectAnimator.ofInt(imageView.getDrawable(), "alpha", 255, 180).setDuration(300).start();
                ObjectAnimator.ofInt(resource, "alpha", 180, 255).setDuration(300).start();
                return false;
            }
        }).into(imageView);
    }

    public static void loadResourceWithDrawable(Context context, ImageView imageView, int resourceId, Drawable drawable) {
        Glide.with(context).load(resourceId).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(drawable).dontAnimate().into(imageView);
    }
}
