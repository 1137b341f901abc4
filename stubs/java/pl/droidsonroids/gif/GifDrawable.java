// Stand-in for android-gif-drawable's GifDrawable (its native decoder does not load here): decodes the
// GIF with Glide 3.7.0's pure-Java GifDecoder, draws the current frame and moves on by the frame delays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's GifDrawable, which also implements Animatable, this stub has no start, stop
 * or isRunning. Playback runs only through draw and setVisible.
 */
public class GifDrawable extends Drawable {

    private static final int MIN_DELAY_MS = 10;

    private final GifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap currentFrame;
    private boolean advanceScheduled;

    private final Runnable advanceTask = new Runnable() {
        @Override
        public void run() {
            advanceScheduled = false;
            // Glide's GifDecoder.advance wraps from the last frame back to the first, so this stub
            // loops forever. The library's GifDrawable instead honours the loop count stored in
            // the GIF and stops when it is used up.
            decoder.advance();
            Bitmap next = decoder.getNextFrame();
            if (next != null) {
                currentFrame = next;
            }
            invalidateSelf();
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        this(readAll(res.openRawResource(id)));
    }

    public GifDrawable(String filePath) throws IOException {
        this(readAll(new FileInputStream(filePath)));
    }

    private GifDrawable(byte[] data) throws IOException {
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0
                || header.getWidth() <= 0 || header.getHeight() <= 0) {
            throw new IOException("Not a readable GIF (status " + header.getStatus() + ")");
        }
        decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                // The frame may still be on screen; it is left to the garbage collector.
            }
        });
        decoder.setData(header, data);
        decoder.advance();
        currentFrame = decoder.getNextFrame();
        if (currentFrame == null) {
            throw new IOException("GIF frame could not be decoded");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(currentFrame, null, getBounds(), paint);
        // The next frame is only scheduled while the drawable is being drawn, so a GIF that is not
        // on screen does not keep the main thread busy.
        if (!advanceScheduled && decoder.getFrameCount() > 1 && isVisible()) {
            advanceScheduled = true;
            int delay = Math.max(decoder.getNextDelay(), MIN_DELAY_MS);
            scheduleSelf(advanceTask, SystemClock.uptimeMillis() + delay);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible && advanceScheduled) {
            unscheduleSelf(advanceTask);
            advanceScheduled = false;
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
