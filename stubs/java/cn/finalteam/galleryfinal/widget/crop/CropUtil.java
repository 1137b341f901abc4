// Stand-in for GalleryFinal's crop CropUtil (not served): resolves an image Uri to a file path,
// reads the EXIF rotation of a file and closes streams quietly.
package cn.finalteam.galleryfinal.widget.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.finalteam.galleryfinal.utils.ILogger;

public class CropUtil {

    /** Degrees (0, 90, 180 or 270) the file's EXIF orientation asks for; 0 when unknown. */
    public static int getExifRotation(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            ILogger.e(e);
            return 0;
        }
    }

    /**
     * File path behind the Uri: the path of a file Uri, the media store's data column of a content
     * Uri, or else a copy of the content in the cache folder. Null when none can be had.
     */
    public static String getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index < 0 ? null : cursor.getString(index);
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // The provider has no data column; fall back to a copy.
        } finally {
            closeSilently(cursor);
        }
        return copyToCache(context, resolver, uri);
    }

    private static String copyToCache(Context context, ContentResolver resolver, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("crop_source", ".tmp", context.getCacheDir());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            ILogger.e(e);
            return null;
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // Closing failed; nothing more to do.
        }
    }
}
