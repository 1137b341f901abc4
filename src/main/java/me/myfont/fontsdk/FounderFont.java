/*
 * Public entry point of the font SDK. Initialization stores the application, key and package name
 * in the shared SdkConfig state, sets the flag that getInstance requires, and sends a key check
 * whose answer decides whether font caching is enabled. Most queries pass through the same guard:
 * AppUtil.checkAppKey gets the caller's callback, and the request goes to the FontDataManager
 * singleton only when the guard returns true. Download control and the local list skip that guard.
 * The system font methods copy or delete a fixed font file and announce the change by broadcast.
 */
package me.myfont.fontsdk;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelAllFontList;
import me.myfont.fontsdk.bean.open.prase.ModelBanner;
import me.myfont.fontsdk.bean.open.prase.ModelFilter;
import me.myfont.fontsdk.bean.open.prase.ModelFontDetail;
import me.myfont.fontsdk.bean.open.prase.ModelRankProductList;
import me.myfont.fontsdk.bean.open.prase.ModelRecomendList;
import me.myfont.fontsdk.bean.open.prase.ModelSearch;
import me.myfont.fontsdk.bean.open.prase.ModelSeriesFontChildList;
import me.myfont.fontsdk.bean.open.prase.ModelSeriesFontList;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDetail;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDtailFontList;
import me.myfont.fontsdk.bean.open.prase.ModelThemeList;
import me.myfont.fontsdk.bean.sdk.prase.FontLabelList;
import me.myfont.fontsdk.bean.sdk.prase.FontList;
import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.callback.FontChangeCallback;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.manager.FontDataManager;
import me.myfont.fontsdk.util.AppUtil;
import me.myfont.fontsdk.util.DeviceInfoUtil;
import me.myfont.fontsdk.util.FileUtils2;
import me.myfont.fontsdk.util.FontLog;

public class FounderFont {

    /**
     * Lazily created single instance, built only inside the synchronized getInstance.
     */
    private static FounderFont founderFont;

    private FounderFont() {
    }

    /**
     * The instance is created before readiness is checked, so a call made before init still builds
     * it but then throws until SdkConfig.logEnabled is true. The constructor is private, so every
     * instance method is reached through here and any use before init fails with a
     * RuntimeException.
     */
    public synchronized static FounderFont getInstance() {
        if (founderFont == null) {
            founderFont = new FounderFont();
        }
        if (!SdkConfig.logEnabled) {
            throw new RuntimeException("Please invoke FounderFont.init(appKey,application) before use this!");
        }
        return founderFont;
    }

    /**
     * FounderFontSDK 初始化
     *
     * @param application
     */
    public static void init(Application application) {
        // Reads the key through DeviceInfoUtil, then applies the same checks as the two-argument
        // form, so a missing key fails with the same exception.
        String appKey = DeviceInfoUtil.getAppKey(application);
        init(application, appKey);
    }

    /**
     * FounderFontSDK 初始化
     *
     * @param application
     */
    public static void init(Application application, String appKey) {
        // Both checks throw rather than return, so a rejected init leaves SdkConfig as it was.
        if (null == application) {
            throw new RuntimeException("FounderFont init error, application : null");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("FounderFont init error, appKey : null");
        }
        initSDK(application, appKey);
    }

    /**
     * Fills the shared SdkConfig state the other methods read, then requests the key status with
     * AppKeyCheckCallback, which sets the font cache flag from the answer.
     */
    private static void initSDK(Application application, String appKey) {
        FontLog.info("sdk init,appKey=" + appKey);
        SdkConfig.context = application;
        SdkConfig.appKey = appKey;
        SdkConfig.appSecret = application.getPackageName();
        FontDataManager.getInstance().init(SdkConfig.context);
        // Must be set before the getInstance call below, because getInstance throws while this
        // flag is false.
        SdkConfig.logEnabled = true;
        try {
            // A failed signature read is only printed and leaves SdkConfig.channel as it was, so
            // initialization still completes.
            SdkConfig.channel = AppUtil.getSignatureSha1(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getInstance().checkAppKeyUseable(appKey, new AppKeyCheckCallback());
    }

    /**
     * Only stores the flag; it does not go through getInstance, so it also works before init.
     */
    public static void setDebugMode(boolean debug) {
        SdkConfig.testMode = debug;
    }

    /**
     * 获取推荐字体列表
     *
     * @param pageNo   页码
     * @param callback
     */
    public void getOpenRecomendList(int pageNo, FontHttpCallback<ModelRecomendList> callback) {
        // Pattern shared by the guarded queries: the caller's callback goes to the key check, and
        // on false the method returns here without calling the data manager.
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenRecomendList(pageNo, callback);
    }

    /**
     * 获取字体列表
     *
     * @param pageNo   页码
     * @param pageSize 每页显示数量
     * @param labels   标签id 字符串数组
     * @param callback
     */
    public void getCustomFontListByLabels(int pageNo, int pageSize, String[] labels, FontHttpCallback<FontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        // The label id array is passed through unchanged; any paging checks are left to the
        // manager.
        FontDataManager.getInstance().getOpenPlatformFontListByLabels(pageNo, pageSize, labels, callback);
    }

    /**
     * 根据电话号码获取字体列表
     *
     * @param pageNo   页码
     * @param pageSize 每页显示大小
     * @param tel      电话号码
     * @param callback
     */
    public void getCustomFontListWithTel(int pageNo, int pageSize, String tel, FontHttpCallback<FontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        // Differs from getOpenFontListByTel by taking paging arguments and calling a different
        // manager method.
        if (!appValid) return;
        FontDataManager.getInstance().getOpenPlatformFontListWithTel(pageNo, pageSize, tel, callback);
    }

    /**
     * 获取字体所有标签
     *
     * @param callback
     */
    public void getCustomLables(FontHttpCallback<FontLabelList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getAllFontLabelList(callback);
    }


    /**
     * 获取字体所有列表
     *
     * @param pageNo   页码
     * @param pageSize 每页显示数量
     * @param callback
     */
    public void getCustomAllFontList(int pageNo, int pageSize, FontHttpCallback<FontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenPlatformFontListAll(pageNo, pageSize, callback);
    }


    /**
     * 获取本地下载的字体列表
     *
     * @param callback
     */
    public void getLocalFontList(FontHttpCallback<ArrayList<Font>> callback) {
        // Not guarded by the key check, so locally downloaded fonts can be listed even when the
        // key is rejected.
        FontDataManager.getInstance().getLocalFonts(callback);
    }


    public void getFontDetail(String fontId, FontHttpCallback<ModelFontDetail> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getFontDetail(fontId, callback);
    }


    /**
     * 下载字体包
     *
     * @param font     下载对应字体
     * @param callback 下载结果回调
     */
    public void downloadFont(Font font, FontDownloadCallback callback) {
        // The download is handed to the manager even for a null font. Only the start report is
        // skipped for null, and its callback does nothing with the response.
        FontDataManager.getInstance().downloadFont(font, callback);
        if (font != null) {
            FontDataManager.getInstance().onFontDownload(font.fontId, font.versionId, new FontDownloadStartCallback(FounderFont.this));
        }
    }

    /**
     * 取消下载字体包
     *
     * @param font
     */
    public void cancelDownloadFont(Font font) {
        // Download control methods here and below bypass the key check, like the local list.
        FontDataManager.getInstance().cancelFont(font);
    }

    /**
     * 暂停所有下载的字体包
     */
    public void pauseAllDownloadFont() {
        FontDataManager.getInstance().pauseAll();
    }

    /**
     * 检查AppKey是否可用
     *
     * @param appKey   当前APPKey
     * @param callback result.data 为 "false" 时表示不可用，否则可用
     */
    public void checkAppKeyUseable(String appKey, FontHttpCallback<Result> callback) {
        // Not guarded by the key check; both init and setAppKey use it to refresh the cache flag
        // through their callbacks.
        FontDataManager.getInstance().getUserStatusByAppkey(appKey, callback);
    }


    /**
     * 暂停下载字体包
     *
     * @param font
     */
    public void pauseDownloadFont(Font font) {
        FontDataManager.getInstance().pauseFont(font);
    }


    /**
     * 替换设备系统字体
     *
     * @param font     下载的字体
     * @param callback 系统字体更换结果回调
     */
    public void changeKooBeeSystemFont(Font font, FontChangeCallback callback) {
        // Checks run in a fixed order and stop at the first failure, each with its own message:
        // null font, missing local file, empty expected MD5, hash mismatch, unreadable typeface,
        // failed copy. Only when all pass is the file copied to the fixed system path and a
        // broadcast sent. A null callback is allowed, and every report is then skipped.
        try {
            if (font == null) {
                if (callback != null) {
                    callback.onFailed("font must not null!");
                }
            } else if (TextUtils.isEmpty(font.getFontLocalPath()) || !new File(font.getFontLocalPath()).exists()) {
                if (callback != null) {
                    callback.onFailed("font local ttf file not exists!");
                }
            } else if (TextUtils.isEmpty(font.md5)) {
                if (callback != null) {
                    callback.onFailed("font ttf file md5 value is null!");
                }
            } else {
                String filepath = font.getFontLocalPath();
                FontLog.error("---", "ttf Path = " + filepath);
                try {
                    File systemFontFile = new File("/data/founder/fonts/DroidSansFallback.ttf");
                    File sourceTTf = new File(filepath);
                    // The expected hash is lower-cased before an exact equals, so an uppercase MD5
                    // in the font data still matches when getFileMd5 yields lowercase hex.
                    if (!FileUtils2.getFileMd5(sourceTTf).equals(font.md5.toLowerCase())) {
                        if (callback != null) {
                            callback.onFailed("font ttf file md5 value is error!");
                        }
                    } else if (Typeface.createFromFile(sourceTTf) == null) {
                        if (callback != null) {
                            callback.onFailed("font ttf file can not be read!");
                        }
                    } else if (!FileUtils2.copyFile(sourceTTf, systemFontFile, true)) {
                        if (callback != null) {
                            callback.onFailed("cannot replace ttfFile in System data !");
                        }
                    } else {
                        // With java.io.File's ownerOnly arguments, the copied file becomes
                        // readable by all users but writable only by its owner.
                        systemFontFile.setReadable(true, false);
                        systemFontFile.setWritable(true, true);
                        Intent _intent = new Intent();
                        _intent.setAction("com.galvovex.hifont.CHANGE_FONT");
                        Bundle _bundle = new Bundle();
                        // The extra carries the same fixed path that was just written.
                        _bundle.putString("filepath", "/data/founder/fonts/DroidSansFallback.ttf");
                        _intent.putExtras(_bundle);
                        SdkConfig.context.sendBroadcast(_intent);
                        if (callback != null) {
                            // If onSuccess throws, the catch below calls onFailed, so one callback
                            // can receive both.
                            callback.onSuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }


    /**
     * 恢复设备系统字体
     *
     * @param callback
     */
    public void restoreKooBeeSystemFont(FontChangeCallback callback) {
        // Deleting and broadcasting sit in separate try blocks, so a failed delete is only printed
        // and the broadcast is still sent. The boolean result of delete is not checked.
        try {
            File systemFontFile = new File("/data/founder/fonts/DroidSansFallback.ttf");
            if (systemFontFile.exists()) {
                systemFontFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent();
            intent.setAction("com.galvovex.hifont.CHANGE_FONT");
            Bundle bundle = new Bundle();
            // In this broadcast the filepath extra holds the "system_fonts" marker rather than a
            // file path.
            bundle.putString("filepath", "system_fonts");
            intent.putExtras(bundle);
            SdkConfig.context.sendBroadcast(intent);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // 失败回调自身抛出的异常也只打印
            try {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed(e.getMessage());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * 获取字体存储文件目录
     *
     * @return 字体存储文件目录
     */
    public String getFontSaveFolderPath() {
        // Plain pass-through to the manager; no key check and no init state beyond getInstance.
        return FontDataManager.getInstance().getDownloadDir();
    }


    /**
     * 设置字体存储的文件目录
     *
     * @param folderPath 设置字体存储的文件目录
     */
    public void setFontSaveFolderPath(String folderPath) {
        FontDataManager.getInstance().setDownloadDir(folderPath);
    }


    /**
     * 获取字体搜索列表数据
     *
     * @param keyWords 搜索关键字,比如输入"华"
     * @param pageNo   页码
     * @param callback
     */
    public void doOpenSearchFontList(String keyWords, int pageNo, FontHttpCallback<ModelSearch> callback) {
        // The keyword is forwarded unchanged after the guard; empty or null keywords are left to
        // the manager.
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().searchOpenFontList(keyWords, pageNo, callback);
    }

    /**
     * 获取字体系列搜索列表数据
     *
     * @param keyWords 搜索关键字
     * @param pageNo   页码
     * @param callback
     */
    public void doOpenSearchFontSeriesList(String keyWords, int pageNo, FontHttpCallback<ModelSeriesFontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().searchOpenFontSeriesList(keyWords, pageNo, callback);
    }

    /**
     * 获取开放平台的VIP用户字体列表
     *
     * @param phone
     * @param callback
     */
    public void getOpenFontListByTel(String phone, FontHttpCallback<FontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenFontListByTel(phone, callback);
    }


    /**
     * 获取字体系列的分类筛选项
     *
     * @param seriesId 系列ID
     * @param callback
     */
    public void getOpenFontSeriesFilter(final String seriesId, FontHttpCallback<ModelFilter> callback) {
        // The guard runs before the series id is used, so a rejected key never reaches the filter
        // request.
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenFontSeriesFilter(seriesId, callback);
    }

    /**
     * 获取开放平台的VIP字体系列
     *
     * @param current  页码
     * @param callback
     */
    public void getOpenFontSeriesList(int current, FontHttpCallback<ModelSeriesFontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        // The page number named current is passed through unchanged; the manager decides how pages
        // are counted.
        FontDataManager.getInstance().getOpenFontSeriesList(current, callback);
    }

    /**
     * 获取对应系列的子分类字体列表
     *
     * @param seriesId 系列ID
     * @param current  页码
     * @param name     关键字
     * @param f1       筛选条件
     * @param f2       筛选条件
     * @param f3       筛选条件
     * @param f4       筛选条件
     * @param callback
     */
    public void getOpenFontSeriesChild(String seriesId,
                                       int current,
                                       String name,
                                       String f1,
                                       String f2,
                                       String f3,
                                       String f4,
                                       FontHttpCallback<ModelSeriesFontChildList> callback) {
        // All seven query arguments are forwarded in the same order, and the guard runs before any
        // of them is used.
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenFontSeriesChild(seriesId, current, name, f1, f2, f3, f4, callback);
    }


    /**
     * 获取字体VIP排行榜
     *
     * @param callback
     */
    public void getOpenFontRankList(FontHttpCallback<ModelRankProductList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenFontRankList(callback);
    }



    //-----------------------------------VIP主题-----------------


    /**
     * 获取VIP主题列表
     *
     * @param current  页码
     * @param callback
     */
    public void getOpenThemeList(int current, FontHttpCallback<ModelThemeList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenThemeList(current, callback);
    }

    /**
     * 获取VIP主题详情
     *
     * @param themeId
     * @param callback
     */
    public void getOpenThemeDetail(String themeId, FontHttpCallback<ModelThemeDetail> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenThemeDetail(themeId, callback);
    }


    /**
     * 获取VIP主题关联字体列表
     *
     * @param id
     * @param current  页码
     * @param callback
     */
    public void getOpenThemeDetailFontList(String id, int current, FontHttpCallback<ModelThemeDtailFontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        // The theme id and page go to getOpenThemeFontList, whose name differs from this method's.
        FontDataManager.getInstance().getOpenThemeFontList(id, current, callback);
    }


    /**
     * 获取所有VIP字体列表
     *
     * @param current  页码
     * @param callback
     */
    public void getOpenAllFontList(int current, FontHttpCallback<ModelAllFontList> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        FontDataManager.getInstance().getOpenAllFontList(current, callback);
    }


    /**
     * 获取推荐banner信息
     *
     * @param callback
     */
    public void getOpenRecomendBanner(FontHttpCallback<ModelBanner> callback) {
        boolean appValid = AppUtil.checkAppKey(callback);
        if (!appValid) return;
        // Takes no paging arguments; only the guard stands between the call and the manager.
        FontDataManager.getInstance().getOpenRecomendBanner(callback);
    }

    /**
     * 设置AppKey
     *
     * @param key
     */
    public void setAppKey(String key) {
        //设置AppKey 设置完毕后，需要重新到开放平台调接口判断当前AppKey是否可用
        FontDataManager.getInstance().setAppKey(key);
        // getInstance returns this same singleton here. AppKeyStatusCallback only updates the
        // cache flag, unlike the callback used at init, which also logs and calls
        // AppUtil.checkAppKey.
        getInstance().checkAppKeyUseable(key, new AppKeyStatusCallback(FounderFont.this));
    }

}
