/*
 * Captures the on-screen text, and on first launch also its surrounding view, as bitmaps and keeps
 * them in two lists for a later GIF encoder. On first launch, capture renders both views, scales
 * each to 60 percent and appends them to viewFrames and textFrames together, so index n in both
 * lists belongs to the same moment. Otherwise only the text view's drawing cache is taken, at full
 * size, and only textFrames grows. Frames pile up for the life of the instance and are read back
 * through the two getters.
 */
package me.myfont.show.ui.dynamic;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.myfont.show.ShowApplication;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.Logger;

/**
 * 视频帧截取
 */

public class FrameCapturer {

    /**
     * 屏幕截图的名称。
     */
    public static String screenShotName = "ScreenShot";

    /**
     * 当前帧索引值
     */
    private int frameIndex = 0;
    /**
     * 已截取的帧。
     */
    private List<Bitmap> textFrames = new ArrayList<Bitmap>();
    /**
     * Grows only on first launch, one entry per entry added to textFrames.
     */
    private List<Bitmap> viewFrames = new ArrayList<Bitmap>();

    /**
     * 截取当前帧
     */
    private Bitmap captureFrame(View targetView, TextView textView) {
        Bitmap bitmap = null;
        if (ShowApplication.isFirstLaunch) {
            Bitmap viewBitmap = viewToBitmap(textView);
            // 60 percent scale with truncation: a 500x200 view yields a 300x120 frame.
            Bitmap btt = Bitmap.createScaledBitmap(viewBitmap, (int) (textView.getWidth() * 0.6f), (int) (textView.getHeight() * 0.6f), true);
            Bitmap bmcc = viewToBitmap(targetView);
            bitmap = Bitmap.createScaledBitmap(bmcc, (int) (targetView.getWidth() * 0.6f), (int) (targetView.getHeight() * 0.6f), true);
            viewFrames.add(bitmap);
            textFrames.add(btt);
            targetView.destroyDrawingCache();
            textView.destroyDrawingCache();
        } else {
            textView.setDrawingCacheEnabled(true);
            Bitmap bitmapText = textView.getDrawingCache();
            // When the drawing cache is null, no frame is stored and null is returned.
            if (bitmapText != null) {
                bitmap = Bitmap.createBitmap(bitmapText, 0, 0, textView.getWidth(), textView.getHeight());
                textFrames.add(bitmap);
                textView.destroyDrawingCache();
            }
        }
        return bitmap;
    }


    /**
     * 保存当前帧
     *
     * @param bitmap 截取帧的Bitmap
     * @param path   保存的文件名
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            if (null != fos) {
                // PNG is lossless, so the 90 quality hint has no effect; failures are only printed
                // and never reach the caller.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 截取当前帧
     */
    void capture(View targetView, TextView textView) {
        // The returned frame is dropped; callers read captured frames through the getters.
        Bitmap bitmap = captureFrame(targetView, textView);
    }


    List<Bitmap> getTextFrames() {
        // Returns the list held by this instance, so later captures show up in it.
        return this.textFrames;
    }

    /**
     * Tries the drawing cache first and falls back to rendering the view at its current width and
     * height; if that throws, the failure is logged and null is returned.
     */
    private Bitmap viewToBitmap(View addGifView) {
        addGifView.setDrawingCacheEnabled(true);
        Bitmap bitmap = addGifView.getDrawingCache();
        if (null == bitmap) {
            try {
                bitmap = BitmapUtils2.renderViewToBitmap(addGifView, addGifView.getWidth(), addGifView.getHeight());
            } catch (Exception ex) {
                Logger.error(BitmapUtils2.class.getSimpleName(),
                        "viewBitmap convertViewToBitmap fail ! Message:" + ex.getMessage());
            }
        }
        return bitmap;
    }

    public List<Bitmap> getViewFrames() {
        return viewFrames;
    }
}
