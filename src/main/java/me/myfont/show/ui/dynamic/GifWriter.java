package me.myfont.show.ui.dynamic;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.myfont.show.config.StoragePaths;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.Logger;

/**
 * Encodes the typewriter frames captured by DynamicActivity into a looping GIF in the share
 * folder, saves the 100x80 share thumbnail, and hands the GIF path to the handler as
 * DynamicActivity.MSG_SHARE_OBJ.
 */
public class GifWriter extends Thread {

    /**
     * Index of the frame that shows the full text; that frame gets the 1000 ms pause.
     */
    private final int textLength;
    private final Handler handler;
    private final List<Bitmap> frames;

    /**
     * @param textLength number of typed characters; frame 0 is the blank text and frame textLength
     *                   the full text
     */
    public GifWriter(int textLength, Handler handler, List<Bitmap> frames) {
        this.textLength = textLength;
        this.handler = handler;
        this.frames = frames;
    }

    @Override
    public void run() {
        // The time in the name gives every share its own file in the "tmep" folder.
        String gifPath = StoragePaths.SHARETHUMBJPEG_DIR + "/tmep/" + System.currentTimeMillis() + "_show.gif";
        File gifFile = FileUtil.prepareFile(gifPath);
        GifEncoder gifEncoder = new GifEncoder();
        try {
            // With no frames the encoder is never initialised and no thumbnail is written, but the
            // path is still sent.
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (i == 0) {
                    // The encoder is sized from the first frame; all frames are captures of the
                    // same show area.
                    gifEncoder.init(bitmap.getWidth(), bitmap.getHeight(), gifFile.getAbsolutePath(),
                            GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY);
                }
                // The same pauses as the typing on screen: the blank text holds 500 ms, the full
                // text 1000 ms, every step in between DynamicActivity.FRAME_INTERVAL_MS.
                int delay = DynamicActivity.FRAME_INTERVAL_MS;
                // For example, text "abc" gives textLength 3, and frames 0 to 3 wait 500 ms,
                // FRAME_INTERVAL_MS, FRAME_INTERVAL_MS and 1000 ms.
                if (i == 0) {
                    delay = 500;
                } else if (i == textLength) {
                    delay = 1000;
                }
                gifEncoder.encodeFrame(bitmap, delay);
                // Only the last frame becomes the thumbnail, and it is taken to be the full text.
                if (i == frames.size() - 1) {
                    // The full text is the share thumbnail.
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 100, 80, true);
                    BitmapUtils2.saveJpegFile(smallBitmap, FileUtil.prepareFile(StoragePaths.SHARETHUMBJPEG_PATH));
                    smallBitmap.recycle();
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error(GifWriter.class.getSimpleName(), "create result gif fail: " + e.getMessage());
        }
        gifEncoder.close();
        // The frames are recycled here; the caller must not touch them once the thread starts.
        for (Bitmap bitmap : frames) {
            bitmap.recycle();
        }
        // Sent even when encoding failed, so the progress dialog is closed.
        Message msg = handler.obtainMessage(DynamicActivity.MSG_SHARE_OBJ, gifPath);
        handler.sendMessage(msg);
    }
}
