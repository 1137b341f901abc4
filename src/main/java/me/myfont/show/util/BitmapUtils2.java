package me.myfont.show.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers of the makers: capturing views, composing GIF frames, decoding, rotating, scaling
 * and writing bitmaps to files. Failures are logged and reported as null or false, never thrown
 * (except by renderViewToBitmap, whose caller catches).
 */
public class BitmapUtils2 {

    private static final String TAG = "BitmapUtils2";

    /**
     * A copy of what the view shows now, taken through its drawing cache; when the cache cannot be
     * had, the view is drawn into a new bitmap of its size. Null when the view has no size yet.
     * The copy belongs to the caller, who may recycle it and destroy the view's drawing cache.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        // Left enabled afterwards; destroying the cache is the caller's choice.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        if (cache != null) {
            // Copied because the view reuses its cache bitmap and may recycle it on the next
            // build.
            return Bitmap.createBitmap(cache);
        }
        // The cache is also null when the view exceeds the drawing-cache size limit; the view is
        // then drawn directly at full size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            Logger.error(TAG, "captureView: the view has no size yet");
            return null;
        }
        return renderViewToBitmap(view, view.getWidth(), view.getHeight());
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size. Throws IllegalArgumentException
     * when a side is 0 or less.
     */
    public static Bitmap renderViewToBitmap(View view, int width, int height) {
        // At 4 bytes per pixel, a 1080x1920 view takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * One frame of the scrolling-text GIF: a copy of the canvas bitmap with the background band
     * (may be null) across its middle and the text over it, moved leftwards from just outside the
     * right edge (frame 0) towards just outside the left edge, linearly over frameCount frames, as
     * the scroll animation on screen does. The canvas bitmap itself is left as it is.
     */
    public static Bitmap composeWatermark(Bitmap canvasBitmap, Bitmap text, Bitmap background,
                                          int frameCount, int frameIndex) {
        // Drawn on a copy so one canvas bitmap serves every frame.
        Bitmap frame = canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(frame);
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (background != null && !background.isRecycled()) {
            // Drawn at x 0 and centred vertically; for example, height 400 and a 100 px band give
            // a top of 150.
            canvas.drawBitmap(background, 0, (height - background.getHeight()) / 2f, null);
        }
        if (text != null && !text.isRecycled()) {
            float distance = width + text.getWidth();
            // For example, width 480, text 120 and 30 frames give left 480 at frame 0, 180 at
            // frame 15 and -120 at frame 30. Math.max keeps a frameCount of 0 from dividing by
            // zero.
            float left = width - distance * frameIndex / Math.max(frameCount, 1);
            canvas.drawBitmap(text, left, (height - text.getHeight()) / 2f, null);
        }
        return frame;
    }

    /** A drawable of the bitmap at the density of the given resources. */
    public static Drawable bitmapToDrawable(Resources resources, Bitmap bitmap) {
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Decodes an image file as RGB_565 (half the memory of ARGB_8888, no alpha), for backgrounds.
     * Null when the path is empty or the file is not an image.
     */
    public static Bitmap decodeRgb565File(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Also null when the file cannot be decoded; RGB_565 uses 2 bytes per pixel.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the bitmap clockwise by the given degrees (as read from EXIF: 0, 90, 180 or 270). With 0
     * the same bitmap comes back; otherwise the source is recycled and the turned copy returned.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, negatives included, returns the bitmap unchanged.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // createBitmap can hand back the source itself, and recycling it then would recycle the
        // result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** A filtered copy of the bitmap stretched to exactly width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Each axis scales on its own; for example, 200x100 to 100x100 scales by 0.5 and 1.0. A
        // null bitmap throws here.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as JPEG (quality 100) to the file. False when the file is null or the write fails. */
    public static boolean saveJpegFile(Bitmap bitmap, File file) {
        return compressToFile(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    /** The same as saveJpegFile. */
    public static boolean saveJpegToPath(Bitmap bitmap, File file) {
        return saveJpegFile(bitmap, file);
    }

    /** Writes the bitmap as PNG to the file, creating its folder. False when the write fails. */
    public static boolean savePngFile(Bitmap bitmap, File file) {
        // Only this method prepares the file; the JPEG writers need the folder to exist already.
        return compressToFile(bitmap,
                file == null ? null : FileUtil.prepareFile(file.getAbsolutePath()),
                Bitmap.CompressFormat.PNG);
    }

    private static boolean compressToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            Logger.error(TAG, "save bitmap: no bitmap or no file");
            return false;
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // PNG ignores the quality of 100; for JPEG it is the highest quality.
            boolean written = bitmap.compress(format, 100, out);
            out.flush();
            return written;
        } catch (IOException e) {
            // Also reached when the file cannot be opened, for instance when its folder is
            // missing.
            Logger.error(TAG, "save bitmap to " + file + " failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
        }
    }
}
