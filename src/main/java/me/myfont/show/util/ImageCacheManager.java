/*
 * Clears and measures Glide's image cache. The clear methods run each Glide call on the thread it
 * needs. clearCache also deletes the image_manager_disk_cache folder under the external cache dir,
 * file by file. The size methods walk the folder of the same name under the internal cache dir and
 * sum its file lengths. getCacheSize then turns that byte count into a KB/MB/GB/TB label.
 */
package me.myfont.show.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class ImageCacheManager {
    private static final String TAG = ImageCacheManager.class.getSimpleName();
    private static ImageCacheManager instance;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void clearDiskCache(final Context context) {
        try {
            // Glide only allows disk cache clearing off the main thread, so a call from the main
            // thread starts a worker thread; any other thread clears inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();

            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMemoryCache(final Context context) {
        try {
            // Glide's memory clear must run on the main thread; called from any other thread, this
            // method does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache(Context context) {
        clearDiskCache(context);
        clearMemoryCache(context);

        // When called from the main thread, Glide's own disk clear above runs on a worker, so this
        // deletion can overlap with it.
        String path = context.getExternalCacheDir() + "/" + "image_manager_disk_cache";
        deleteRecursively(path, true);
    }

    public String getCacheSize(Context context) {
        String cacheSize = "";
        try {
            cacheSize = formatSize(calculateSize(new File(context.getCacheDir() + "/" + "image_manager_disk_cache")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    public long getCacheLength(Context context) {
        Logger.info(TAG, "getCachelength |");
        long cacheSize = 0;
        try {
            cacheSize = calculateSize(new File(context.getCacheDir() + "/" + "image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    private long calculateSize(File file) throws Exception {
        long size = 0;
        try {
            // A missing folder is created, so the listing below is empty and the size reads 0. If
            // listing still fails, the exception is caught and the bytes summed so far are
            // returned.
            if (!file.exists()) {
                file.mkdirs();
            }

            File[] files = file.listFiles();
            for (File child : files) {
                if (child.isDirectory()) {
                    size += calculateSize(child);
                } else {
                    size += child.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void deleteRecursively(String path, boolean deleteSelf) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                // A missing path is created as a directory; with deleteSelf true it is empty and
                // so is removed again at the end.
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    for (File child : children) {
                        deleteRecursively(child.getAbsolutePath(), true);
                    }
                }
                // Children are handled first, so a directory is deleted only when all of them were
                // removed; a directory still holding an undeletable file is kept.
                if (deleteSelf) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static String formatSize(double mDecimal_CTF) {
        String mDecimalStr_CTF = null;
        double kiloByte = mDecimal_CTF / 1024;
        // Each step divides by 1024 and stops at the first unit below 1024, rounding half up to
        // two places. For example, 1,572,864 bytes gives 1536 KB, then 1.5 MB, so the result is
        // "1.50MB". Anything under 1024 bytes reads "0KB".
        if (kiloByte < 1) {
            mDecimalStr_CTF = "0KB";
            return mDecimalStr_CTF;
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString keeps the short decimal form, so the BigDecimal rounds the printed
            // value and not the double's exact binary expansion.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            mDecimalStr_CTF = result.setScale(2, BigDecimal.ROUND_HALF_UP)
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
}
