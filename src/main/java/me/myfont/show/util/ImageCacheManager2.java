/*
 * Measures and clears the image cache folder named picasso-cache under the application's cache
 * directory, and formats its size for display. One lazily created instance serves all callers;
 * each public method resolves the folder through getCacheDirPath and then walks it recursively.
 * Size queries and deletion both create the folder first when it is absent, and their exceptions
 * are printed rather than thrown.
 */
package me.myfont.show.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 图片缓存工具类
 */
public class ImageCacheManager2 {

    private static final String TAG = ImageCacheManager2.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards; it holds no other state, so
     * each method works only from the Context it is given.
     */
    private static ImageCacheManager2 instance;

    //    初始化
    public static ImageCacheManager2 getInstance() {
        Logger.info(TAG, "getInstance|");
        if (instance == null) {
            instance = new ImageCacheManager2();
        }
        return instance;
    }

    /**
     * picasso缓存文件夹名称
     */
    private static final String cacheDirName = "picasso-cache";

    /**
     * 清除图片所有缓存
     *
     * @param context 上下文
     */
    public void clearAllCache(Context context) {
        Logger.info(TAG, "clearImageAllCache|");
        // Passing true also removes the cache folder itself, but only if it is empty once its
        // children are gone.
        deleteFolderFile(getCacheDirPath(context), true);
    }

    public String getCacheSize(Context context) {
        Logger.info(TAG, "getCacheSize|");
        // Stays empty if measuring throws, so callers get an empty string instead of a size label.
        String cacheSize = "";
        try {
            File cacheDir = new File(getCacheDirPath(context));
            cacheSize = getFormatSize(getFolderSize(cacheDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    public long getCacheLength(Context context) {
        Logger.info(TAG, "getCachelength|");
        long cacheSize = 0;
        try {
            File cacheDir = new File(getCacheDirPath(context));
            cacheSize = getFolderSize(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }


    /**
     * 获得Picasso 的缓存文件夹路径
     *
     * @param context 上下文
     * @return 缓存文件夹路径
     */
    private String getCacheDirPath(Context context) {
        Logger.info(TAG, "getCacheDirPath|" + context.getCacheDir() + "/" + cacheDirName);
        // Built from the application context, so the result is the same whichever Activity or
        // Service is passed; the log line above uses the passed context.
        return context.getApplicationContext().getCacheDir() + "/" + cacheDirName;
    }

    /**
     * 递归计算文件夹的文件总大小
     *
     * @return 文件大小
     */
    private long getFolderSize(java.io.File file) throws Exception {
        Logger.info(TAG, "getFolderSize|");
        long size = 0;
        // A missing folder is created empty, so its size comes out as 0 rather than failing.
        if (!file.exists()) {
            file.mkdirs();
        }
        Logger.info(TAG, "deleteFolderFile|file|" + file.getAbsolutePath());
        try {
            // Any exception while listing or summing, such as a null listing for a path that is
            // not a directory, is printed and the total gathered so far is returned.
            java.io.File[] fileList = file.listFiles();
            for (java.io.File aFileList : fileList) {
                // 如果下面还有文件夹
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 刪除指定目录下文件及目录
     *
     * @param folderPath      文件夹完整绝对路径
     */
    private void deleteFolderFile(String folderPath, boolean deleteThisPath) {
        Logger.info(TAG, "deleteFolderFile|");
        if (!TextUtils.isEmpty(folderPath)) {
            try {
                File file = new File(folderPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Logger.info(TAG, "deleteFolderFile|file|" + file.getAbsolutePath());
                // Children are removed first, depth-first, so a directory can already be empty
                // when the deleteThisPath check below runs.
                if (file.isDirectory()) {
                    // 如果下面还有文件
                    File files[] = file.listFiles();
                    for (File file1 : files) {
                        deleteFolderFile(file1.getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，删除
                        Logger.info(TAG, "deleteFolderFile|!isDirectory|" + file.getAbsolutePath() + "|" + file.length());
                        file.delete();
                    } else {// 目录
                        // A directory is deleted only when it has no entries left, since
                        // File.delete does not remove a non-empty directory.
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                            Logger.info(TAG, "deleteFolderFile|isDirectory|" + file.getAbsolutePath() + "|" + file.length());
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 格式化单位
     *
     * @return 单位
     */
    private static String getFormatSize(double size) {
        Logger.info(TAG, "getFormatSize|");
        // Each step divides by 1024 and stops at the first unit whose value is below 1; for
        // example 1,536 bytes give 1.5 and print as 1.50KB, while 3,145,728 bytes give 3 MB and
        // print as 3.00MB.
        double kiloByte = size / 1024;
        // Anything under 1,024 bytes, including an empty folder, is shown as 0KB.
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";

    }
}
