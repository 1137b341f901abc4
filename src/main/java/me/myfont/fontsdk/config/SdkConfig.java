package me.myfont.fontsdk.config;

import android.content.Context;
import android.os.Environment;

/**
 * SDK 全局配置类。
 *
 * <p>集中存放 SDK 的配置项，包括应用凭证、缓存目录以及运行时开关。
 * 所有字段均为 static，供全局各模块读取。</p>
 */
public class SdkConfig {

    /** SDK 缓存根目录名称 */
    public static final String DIR_NAME = "TypeShelf";

    /** appKey 的配置键名 */
    public static final String APP_KEY_META = "FOUNDER_FONT_APP_KEY";
    /** secretKey 的配置键名 */
    public static final String SECRET_KEY_META = "FOUNDER_FONT_SECRET_KEY";

    // ==================== 基础配置 ====================

    /** 全局应用上下文 */
    public static Context context;

    /** 服务端分配的应用标识 */
    public static String appKey;

    /** 与 appKey 配套的密钥 */
    public static String appSecret;

    // ==================== 缓存目录 ====================

    /** 外部存储根路径，用于构建缓存路径 */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** SDK 缓存根目录：外部存储根路径下的 /typeShelfCache/ */
    private static final String cacheRoot = externalRoot + "/typeShelfCache/";

    /**
     * 字体缓存目录，默认值为 cacheRoot。
     */
    public static String fontCacheDir = cacheRoot;

    // ==================== 运行时开关 ====================

    /** 是否打印 SDK 内部调试日志 */
    public static boolean logEnabled = false;

    /** 是否启用字体缓存目录 */
    public static boolean fontCacheEnabled = true;

    /** 是否为 Debug 模式 */
    public static boolean testMode = false;
    
    /** SDK 版本号 */
    public static String sdkVersion = "2.0.0";
    
    /** 渠道标识 */
    public static String channel = "";
}
