// Stand-in for Umeng share's BitmapUtils (not served): encodes a bitmap to PNG bytes with android.graphics.
package com.umeng.socialize.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /** PNG bytes of the bitmap; null for a null or recycled bitmap. */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
