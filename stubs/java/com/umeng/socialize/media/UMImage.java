// Stand-in for Umeng share's UMImage (not served): an image to share, from a file or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    private final File file;
    private final Bitmap bitmap;

    public UMImage(Context context, File file) {
        this.file = file;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.file = null;
        this.bitmap = bitmap;
    }

    /** True when the image can be read: an existing file, or a bitmap that is not recycled. */
    public boolean isReadable() {
        if (file != null) {
            return file.isFile();
        }
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public String toString() {
        return file != null ? "UMImage(" + file + ")" : "UMImage(bitmap)";
    }
}
