package me.myfont.show.config;

import android.os.Environment;

/**
 * Folders and files the app writes on external storage, and the host choice of the user centre.
 */
public class StoragePaths {

    /**
     * Resolved once when the class loads, so every path below keeps the storage location seen at
     * that moment.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShowFont";

    /** 从商店下载的字体 */
    public static final String fontDownloadDir = ROOT + "/fonts/";
    /** 从文件导入的字体 */
    public static final String localFontDir = ROOT + "/localfonts/";
    /** 编辑中的图片 */
    public static final String pictureEditDir = ROOT + "/edit";
    /** 制作完成的图片 */
    public static final String pictureCreateDir = ROOT + "/create";
    /** 拍照图片 */
    public static final String cameraDir = ROOT + "/camera";
    /** 用户保存的作品 */
    public static final String userDirectory = ROOT + "/mine";
    /** 保存到相册 */
    public static final String GALLERY_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ShowFont";
    /** 图片缓存 */
    public static final String PICTURE_CACHE_DIR = ROOT + "/cache";
    /** 分享缩略图目录 */
    public static final String shareThumbJpegDir = ROOT + "/share";
    /**
     * Same folder as shareThumbJpegDir under a second name.
     */
    public static final String SHARETHUMBJPEG_DIR = shareThumbJpegDir;
    /** 分享缩略图 */
    public static final String shareThumbPath = shareThumbJpegDir + "/thumb.jpg";
    /**
     * This and SHARE_THUMB_PATH are further names for shareThumbPath.
     */
    public static final String SHARETHUMBJPEG_PATH = shareThumbPath;
    public static final String SHARE_THUMB_PATH = shareThumbPath;

    /** 登录时上报的应用类型 */
    public static int selectedState = 1;
    /** 服务器地址选择框当前选中的序号 */
    public static int defaultState = 0;
}
