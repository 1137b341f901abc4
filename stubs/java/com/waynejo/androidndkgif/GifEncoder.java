// Stand-in for androidndkgif's GifEncoder (not served, native library): writes a real looping GIF file
// with Glide 3.7.0's AnimatedGifEncoder.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * init opens the file and starts a looping AnimatedGifEncoder, encodeFrame adds frames with their
 * delay, and close finishes the GIF.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_NORMAL_LOW_MEMORY
    }

    private AnimatedGifEncoder encoder;
    private OutputStream out;

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        encoder = new AnimatedGifEncoder();
        encoder.setSize(width, height);
        encoder.setRepeat(0);
        encoder.start(out);
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (encoder == null) {
            return false;
        }
        encoder.setDelay(delayMs);
        return encoder.addFrame(bitmap);
    }

    public void close() {
        if (encoder == null) {
            return;
        }
        encoder.finish();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder = null;
        out = null;
    }
}
