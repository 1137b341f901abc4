// Stand-in for GalleryFinal's ILogger (not served): writes an exception to the Android log.
package cn.finalteam.galleryfinal.utils;

import android.util.Log;

public class ILogger {

    private static final String TAG = "GalleryFinal";

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
