/*
 * Keeps the app's font lists: the user's own fonts and the recommended fonts, both stored in
 * CacheManager as serialized lists, plus .ttf files found in the local font folder. Reads try the
 * cache first and fall back to a request through the font SDK. That request's result is split by
 * each font's mark value and written back to the cache. Results reach callers through callbacks,
 * which run at once when the cache already has data, or later after the network reply. Download,
 * rename and delete events rewrite the cached lists. When the last recommended font is deleted, a
 * delete-all flag of 2 in ShowConfig stops further server fetches of recommendations.
 */
package me.myfont.show.ui.store;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.bean.sdk.prase.FontList;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.User;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.FontNameTable;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.view.ConfirmDialog;

/*
字体列表管理：我的字体、推荐字体（缓存+服务器）以及本地临时文件夹中的字体
临时文件夹中的字体 fontid 以temp开头
 */

public class FontStore {

    /**
     * Cache key for the user's own fonts; when the user is logged in, the mobile number is
     * appended, so each account has its own entry.
     */
    private static final String MY_CACHE_KEY = "myFont";
    /**
     * Cache key for the recommended list, shared by all users, unlike the my-font key.
     */
    private static final String RC_CACHE_KEY = "rcFont";
    private final String TAG = "aaa";
    /**
     * Number of recommended fonts still needed to fill the 20-slot batch in getChangeList. It is a
     * shared field that is also read inside the async server callback, so a second getChangeList
     * call made before the reply resets it.
     */
    private int recommendCount = 0;
    /**
     * Built from the application instance in the constructor; it holds the recommended delete-all
     * flag that loadFontLists, getChangeList and deleteFont read or write.
     */
    private ShowConfig settings;

    public FontStore() {
        settings = new ShowConfig(ShowApplication.getInstance());
    }

    /**
     * In every use here, list1 carries the user's own fonts and list2 the recommended fonts.
     */
    public interface FontsLoadCallback {
        void onFontsLoaded(List<Font> list1, List<Font> list2);
        void onFailed();
    }

    public interface FontListCallback {
        void onFontsLoaded(List<Font> list1);
        void onFailed();
    }

    /**
     * Type 0 returns the my-font list, using the per-user key when logged in; any other type
     * returns the recommended list. A missing cache entry becomes an empty list, so callers never
     * get null. Both entries are read whatever the type, and the context parameter is not used.
     */
    private List<Font> getCacheFonts(Context context, int type) {
        Logger.error(TAG, "getCacheFonts_" + type);
        User user = ShowApplication.getInstance().getCurrentUser();
        CacheManager cacheManager = CacheManager.from(ShowApplication.getInstance());
        List<Font> fontList;
        if (user.isLogin()) {
            // The cached object is cast to ArrayList, so an entry stored as another type would
            // throw ClassCastException here.
            fontList = (ArrayList<Font>) cacheManager.getObject(MY_CACHE_KEY + user.getMobileNumber());
        } else {
            fontList = (ArrayList<Font>) cacheManager.getObject(MY_CACHE_KEY);
        }
        List<Font> rcList = (ArrayList<Font>) cacheManager.getObject(RC_CACHE_KEY);
        if (type == 0) {
            if (fontList == null) {
                fontList = new ArrayList<Font>();
            }
        } else {
            if (rcList == null) {
                rcList = new ArrayList<Font>();
            }
            fontList = rcList;
        }
        return fontList;
    }

    /**
     * Fetches the user's font list from the SDK for the current mobile number. It splits the list
     * into mark 1 (my fonts) and mark 0 (recommended). Type 1 tags the recommended fonts and
     * caches them only when cache is true. Any other type copies local paths onto my fonts and
     * always caches them. The callback receives both lists whichever type was asked for.
     */
    public void getServerFonts(final boolean cache, final int type, final Context context, final FontsLoadCallback callback) {
        Logger.error(TAG, "getServerFonts");
        final User user = ShowApplication.getInstance().getCurrentUser();
        final CacheManager cacheManager = CacheManager.from(ShowApplication.getInstance());
        FounderFont.getInstance().getCustomFontListWithTel(1, 35, user.getMobileNumber(), new FontHttpCallback() {
            @Override
            public void onSuccess(Object object) {
                handleFontList((FontList)object);
            }

            // Not an override; it is called only from onSuccess, after the response is cast to
            // FontList.
            public void handleFontList(FontList list) {
                Logger.error(TAG, "getServerFonts_onSuccess"); //网络请求，正常执行
                List<Font> mineFontList = filterFontsByMark(1, list);
                List<Font> tempRecs = filterFontsByMark(0, list);
                // rcFontList is the same object as tempRecs, so the tagging below changes the list
                // that is handed to the callback.
                List<Font> rcFontList = tempRecs;
                Logger.error(TAG,"tempRecs:"+rcFontList.size());
                if (type == 1) {//推荐
                    if (rcFontList.size() > 0) {
                        for (int i = 0; i < rcFontList.size(); i++) {
                            rcFontList.get(i).setFontTag("个性");
                            rcFontList.get(i).setFrom(2);
                        }
                        // loadFontLists passes cache=false, so on that path the tagged list goes
                        // only to the callback and the recommended cache stays empty.
                        if (cache) {
                            cacheManager.putObject(RC_CACHE_KEY, (Serializable)rcFontList);
                        }
                    }
                } else {
                    // An empty my-font list skips both the update-time check and the cache write,
                    // so the previously cached my-font list is kept.
                    if (mineFontList != null && mineFontList.size() > 0) {
                        ShowConfig config = new ShowConfig(context);
                        // Compares the stored update time with the server's lastUpdateTime. If
                        // they are equal, listenersReady is false. If they differ, it is set to
                        // true and the new time is saved, so the next identical reply yields
                        // false.
                        if (config.getFontListUpdateTime() == list.data.lastUpdateTime) {
                            ShowApplication.listenersReady = false;
                        } else {
                            ShowApplication.listenersReady = true;
                            config.setFontListUpdateTime(list.data.lastUpdateTime);
                        }

                        //已登录则取 cache+userMobile
                        //1.取本地记录=>get
                        List<Font> fList = getCacheFonts(ShowApplication.getInstance(), 0);
                        for (int i = 0; i < mineFontList.size(); i++) {
                            Logger.error(TAG,"lastUpdateTime:"+list.data.lastUpdateTime);
                            Font f = mineFontList.get(i);
                            //2.对比
                            for (int j = 0; j < fList.size(); j++) {
                                Font mCacheF = fList.get(j);
                                if (f.getFontId().equals(mCacheF.getFontId())) {
                                    f.setFontLocalPath(mCacheF.getFontLocalPath());
                                }
                            }
                            f.setFontTag("我的");
                            f.setFrom(1);
                        }
                        if (user.isLogin()) {
                            cacheManager.putObject(MY_CACHE_KEY + user.getMobileNumber(), (Serializable)mineFontList);
                        } else {
                            cacheManager.putObject(MY_CACHE_KEY, (Serializable)mineFontList);
                        }
                    }
                }
                // Runs for both types. For example, a type 1 call still receives the mark-1 list,
                // but without merged paths or tags.
                if (callback != null) {
                    callback.onFontsLoaded(mineFontList, rcFontList);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (callback != null) {callback.onFailed();}
                e.printStackTrace();
                Logger.error(TAG, "getServerFonts_onFailed");
            }
        });
    }

    /**
     * Returns a new list of the response's content entries whose mark equals the given value. A
     * null response or null data gives an empty list; content itself is expected to be non-null.
     */
    private List<Font> filterFontsByMark(int mark, FontList fontList) {
        List<Font> list = new ArrayList<Font>();
        if (fontList != null && fontList.data != null) {
            FontList.FontListData data = fontList.data;
            for (int i = 0; i<data.content.size(); i++) {
                if (data.content.get(i).getMark() == mark) {
                    list.add(data.content.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Raw Comparator over File objects that sorts newest first. For example, with modification
     * times 200 and 100, compare(file200, file100) returns -1, so the newer file comes first.
     */
    private class FileTimeComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            File file1 = (File)o;
            File file2 = (File)t1;
            // Equal timestamps compare as 0, so the ordering stays consistent for Collections.sort.
            long time1 = file1.lastModified();
            long time2 = file2.lastModified();
            return time1 < time2 ? 1 : (time1 == time2 ? 0 : -1); //按修改时间降序
        }
    }

    /**
     * The my-font list always comes from the cache. Recommended fonts come from the cache when it
     * is non-empty. When it is empty, they are fetched from the server unless the delete-all flag
     * is 2, in which case an empty list is returned. The callback is invoked without a null check.
     */
    public void loadFontLists(Context context, FontsLoadCallback callback) {
        //已登录则取 cache+userMobile
        List<Font> fList = getCacheFonts(ShowApplication.getInstance(),0);
        //1.取本地记录=>get
        List<Font> rcList = getCacheFonts(ShowApplication.getInstance(),1);
        //推荐列表为空时从网络获取，否则直接返回本地记录
        int delAll = settings.getRcFontDelAll();
        if (rcList.size() == 0) {
            if (delAll != 2) {
                //网络取
                Logger.error(TAG,"server");
                // On this path the callback gets the server's own lists in place of fList: list1
                // is the raw mark-1 list, without the cached local paths, because type 1 skips
                // that merge.
                getServerFonts(false,1,ShowApplication.getInstance(), callback);
            } else {
                callback.onFontsLoaded(fList,new ArrayList<Font>());
            }
        } else {
            Logger.error(TAG,"local");
            callback.onFontsLoaded(fList,rcList);
        }
    }

    /*
    初始化tempList
    遍历sd字体文件夹、解析为字体列表
     */
    private List<Font> getTempFonts() {
        // Returns an empty list when the folder is missing or cannot be listed. Only names ending
        // in .ttf (any case) are read, newest first. A file the name table cannot parse is logged
        // and skipped.
        List<Font> list = new ArrayList<Font>();
        File dirFiles = new File(StoragePaths.localFontDir);
        if (dirFiles.exists() && dirFiles.isDirectory()) {
            FontNameTable nameTable = new FontNameTable();
            File[]  files = dirFiles.listFiles();
            if (files != null) {
                // Arrays.asList is backed by the array and supports set, so Collections.sort can
                // reorder it in place even though the list cannot grow.
                List<File> flist = Arrays.asList(files);
                Collections.sort(flist,new FileTimeComparator());
                for (File f : flist) {
                    if (f.exists() && f.isFile() && f.getName().toLowerCase().endsWith(".ttf")) {
                        Font font = new Font();
                        try {
                            String fileURL = f.getAbsolutePath();
                            // One FontNameTable is reused; each loadFile call replaces the data
                            // that getFontName reads next.
                            nameTable.loadFile(fileURL);
                            font.setFontName(nameTable.getFontName());
                            // The id is "temp|" plus the absolute path; changeFont and
                            // refreshFontStatus detect local files by the "temp" prefix, and the
                            // path makes each id unique.
                            font.setFontId("temp"+"|"+fileURL); //加一个标志"temp"
                            font.setFontTag("个性");
                            font.setFontLocalPath(fileURL);
                            font.setFrom(3);
                            font.setLocal(true);
                            list.add(font);
                            Logger.info(TAG, "initTempFont|font|"+ font.toString());
                        } catch (IOException e) {
                            Logger.error(TAG, "TTFParser fail :" + e.getMessage());
                        }
                    }
                }
            }
        }
        return list;
    }

    //换一批=local+server
    public  void getChangeList(final Context context, int type, final FontListCallback callback) {
        // Builds a batch of at most 20 fonts, with local temp fonts first and recommended fonts
        // filling the rest. For example, 7 temp files give recommendCount 13; with 30 cached
        // recommendations, 13 are appended, for 20. With 25 temp files, 20 are taken and
        // recommendCount stays 0.
        final List<Font> result = new ArrayList<Font>();
        final CacheManager cacheManager = CacheManager.from(ShowApplication.getInstance());
        //获取临时文件夹列表,与本地换一批进行比较，先在已有的临时路径中读取，加在head位置
        List<Font> tList = getTempFonts();
        int tCount = tList.size() > 20 ? 20 : tList.size();
        for (int i = 0; i < tCount; i++) {
            result.add(tList.get(i));
        }
        recommendCount = 0;
        if (result.size() < 20) {
            recommendCount = 20 - result.size();
        }
        final List<Font> localList = getCacheFonts(context, 1);
        // Type 0 uses only the cache and never contacts the server, even when the cache is empty.
        if (type == 0) { //本地
            recommendCount = localList.size() > recommendCount ? recommendCount : localList.size();
            for (int i = 0; i < recommendCount; i++) {
                result.add(localList.get(i));
            }
            callback.onFontsLoaded(result);
            Logger.error(TAG,"getChangeList_Local_本地");
        } else {
            int index = settings.getRcFontDelAll();
            // With an empty recommended cache, a delete-all flag of 2 means the user removed every
            // recommendation, so no server fetch is made and only temp fonts (or nothing) are
            // returned.
            if (localList.size() == 0) {//为0，则加载server
                if (index == 2) {
                    if (tList.size() > 0) {
                        callback.onFontsLoaded(result);//返回result，有temp
                    } else {
                        callback.onFontsLoaded(new ArrayList<Font>());//返回空列表
                    }
                } else {
                    Logger.error(TAG,"server");
                    //非临时文件夹，所以本地也为0时都是server
                    getServerFonts(true, 1, ShowApplication.getInstance(), new FontsLoadCallback() {
                        @Override
                        public void onFontsLoaded(List<Font> list1, List<Font> list2) {
                            // recommendCount is read when the reply arrives and clamped to the
                            // server list size. For example, 13 needed and 5 received gives 5
                            // appended.
                            recommendCount = list2.size() > recommendCount ? recommendCount : list2.size();
                            for (int i = 0; i < recommendCount; i++) {
                                list2.get(i).setFontTag("推荐");
                                list2.get(i).setFrom(2);
                                result.add(list2.get(i));
                            }
                            callback.onFontsLoaded(result);
                            // Written after the callback; since the entries are shared objects,
                            // the cached list includes the retagged items.
                            cacheManager.putObject(RC_CACHE_KEY, (Serializable)list2);
                        }
                        @Override
                        public void onFailed() {callback.onFailed();}
                    });
                }
            } else {
                recommendCount = localList.size() > recommendCount ? recommendCount : localList.size();
                for (int i = 0; i < recommendCount; i++) {
                    result.add(localList.get(i));
                }
                callback.onFontsLoaded(result);
                Logger.error(TAG,"getChangeList_Local");
            }
        }
    }


    //我的字体服务器字体=已下载=换一批中已有字体
    public void getMyFontList(Context context, int type, final FontListCallback callback) {
        // A null context is replaced by the application instance, so the cache and server calls
        // below always have one.
        if (context == null) {
            context = ShowApplication.getInstance();
        }
        final List<Font> result = new ArrayList<Font>();
        // Type 1 always asks the server, type 2 reads only the cache, and any other type reads the
        // cache and asks the server only when it is empty. Server calls use type 0, so paths are
        // merged and the my-font cache is refreshed.
        if (type == 1) {
            Logger.error(TAG,"getMyFontList_网络");
            getServerFonts(false, 0, ShowApplication.getInstance(), new FontsLoadCallback() {
                @Override
                public void onFontsLoaded(List<Font> fonts, List<Font> list) {
                    Logger.error(TAG,"mineFontList:"+fonts.size());
                    result.addAll(fonts);
                    callback.onFontsLoaded(result);
                }
                @Override
                public void onFailed() {callback.onFailed();}
            });
        } else if (type==2) {
            result.addAll(getCacheFonts(context, 0));
            callback.onFontsLoaded(result);
            Logger.error(TAG,"getMyFontList_本地");
        } else {
            Logger.error(TAG,"getMyFontList_先取本地");
            final List<Font> localList = getCacheFonts(context, 0);
            if (localList.size() == 0) {
                Logger.error(TAG, "getMyFontList_server");
                // This branch passes the caller's context, which getServerFonts uses to build
                // ShowConfig for the update-time check; type 1 passes the application instance
                // instead.
                getServerFonts(false, 0, context, new FontsLoadCallback() {
                    @Override
                    public void onFontsLoaded(List<Font> fonts, List<Font> list) {
                        Logger.error(TAG,"mineFontList:"+fonts.size());
                        result.addAll(fonts);
                        callback.onFontsLoaded(result);
                    }
                    @Override
                    public void onFailed() {callback.onFailed();}
                });
            } else {
                result.addAll(localList);
                callback.onFontsLoaded(result);
                Logger.error(TAG, "getMyFontList_Local");
            }
        }
    }

    //下载成功后，更新字体cache
    public void onFontDownloadFinish(final Context context, final Font downloaded) {
        // Nothing happens for a null font. A from value of 1 updates the matching entry in the
        // my-font cache; any other value goes to the recommended cache. Both paths reload lists
        // through loadFontLists and ignore failures.
        Logger.error(TAG,"fontDownloadFinish_font:"+downloaded);
        if (downloaded != null) {
            final User user = ShowApplication.getInstance().getCurrentUser();
            final CacheManager cacheManager = CacheManager.from(ShowApplication.getInstance());
            if (downloaded.getFrom()==1) {
                // loadFontLists may answer from the server when the recommended cache is empty, so
                // list1 here is not always the cached list; the cached paths are merged back
                // below.
                loadFontLists(ShowApplication.getInstance(), new FontsLoadCallback() {
                    @Override
                    public void onFontsLoaded(List<Font> list1, List<Font> list2) {
                        List<Font> mineList = list1;
                        if (mineList != null && mineList.size()>0) {
                            List<Font> cachedMine = getCacheFonts(context, 0);
                            for (int j = 0; j < mineList.size(); j++) {
                                Font f = mineList.get(j);
                                for (Font c : cachedMine) {
                                    if (f.getFontId().equals(c.getFontId())) {
                                        f.setFontLocalPath(c.getFontLocalPath());
                                    }
                                }
                                // The matching id is marked local with status 100, the same value
                                // refreshFontStatus assigns when the file is present.
                                if (f.getFontId().equals(downloaded.getFontId())) {
                                    Logger.error(TAG,"getMyFontList_downLoad:"+ downloaded);
                                    f.setFontLocalPath(downloaded.getFontLocalPath());
                                    f.setLocal(true);
                                    f.setStatus(100);
                                    f.setFontTag("我的");
                                    f.setFrom(1);
                                }
                            }
                            if (user.isLogin()) {
                                cacheManager.putObject(MY_CACHE_KEY + user.getMobileNumber(), (Serializable)mineList);
                            } else {
                                cacheManager.putObject(MY_CACHE_KEY, (Serializable)mineList);
                            }
                        }
                    }
                    @Override
                    public void onFailed() {}
                });
            } else {
                //设置为"个性",from=2，重新setCache=>下次启动时，getCache能得到
                loadFontLists(ShowApplication.getInstance(), new FontsLoadCallback() {
                    @Override
                    public void onFontsLoaded(List<Font> list1, List<Font> list2) {
                        List<Font> rcList = list2;
                        if (rcList != null && rcList.size()>0) {
                            Logger.error(TAG,"fontDownloadFinish_a");
                            // from 2 updates the matching entry in place; from 4 appends the
                            // downloaded font as a new recommended entry with from 2. Any other
                            // value leaves the list unchanged, but it is still written back.
                            if (downloaded.getFrom()==2) {
                                for (Font f : rcList) {
                                    if (f.getFontId().equals(downloaded.getFontId())) {
                                        Logger.error(TAG,"fontDownloadFinish_b");
                                        f.setFontLocalPath(downloaded.getFontLocalPath());
                                        f.setLocal(true);
                                        // labelListBos and piclistbos are cleared before the list
                                        // is serialized into the cache.
                                        f.labelListBos = null;
                                        f.piclistbos = null;
                                        f.setStatus(100);
                                        f.setFontTag("个性");
                                        f.setFrom(2);
                                    }
                                }
                            }else if (downloaded.getFrom()==4) {
                                downloaded.setLocal(true);
                                downloaded.labelListBos = null;
                                downloaded.piclistbos = null;
                                downloaded.setStatus(100);
                                downloaded.setFontTag("个性");
                                downloaded.setFrom(2);
                                Logger.error(TAG, "fontDownloadFinish_e" + downloaded);
                                rcList.add(downloaded);
                            }
                            cacheManager.putObject(RC_CACHE_KEY, (Serializable)rcList);
                            Logger.error(TAG,"fontDownloadFinish_c");
                            // The cache is read back here only to log each font's name and path.
                            List<Font> fList = getCacheFonts(context,1);
                            for (Font f : fList) {
                                Logger.error(TAG,"fontDownloadFinish_"+f.getFontName()+"_"+f.getFontLocalPath());
                            }
                        } else {
                            // With no recommendations loaded, the downloaded font is appended to
                            // the empty list and cached, so the recommended cache becomes
                            // non-empty again and later loads skip the server.
                            downloaded.setLocal(true);
                            downloaded.labelListBos = null;
                            downloaded.piclistbos = null;
                            downloaded.setStatus(100);
                            downloaded.setFontTag("个性");
                            downloaded.setFrom(2);
                            Logger.error(TAG,"fontDownloadFinish_e"+downloaded);
                            rcList.add(downloaded);
                            cacheManager.putObject(RC_CACHE_KEY, (Serializable)rcList);
                        }
                    }
                    @Override
                    public void onFailed() {}
                });
            }
        }
    }


    /***
     * 字体变更：本地导入的字体按字体名重命名文件，其余字体更新推荐列表cache
     */
    public void changeFont(Context context, final String fontId, final Font font) {
        // For a temp id, the file is renamed to the font name plus .ttf inside the local folder
        // and the folder is rescanned. For other ids, the matching entry in the recommended cache
        // is replaced by the given font, marked local.
        Logger.error(TAG,"fontChange_font:"+font);
        if (font != null) {
            final CacheManager cacheManager = CacheManager.from(ShowApplication.getInstance());
            Logger.error(TAG,"fontChange_currentFont.getFrom() :"+font.getFrom());
            font.getFrom();
            // fontId must be non-null; the "temp" prefix is the one getTempFonts assigns.
            if (fontId.startsWith("temp")) {
                File targetDir = new File(StoragePaths.localFontDir);
                File oldFile = new File(font.getFontLocalPath());
                // The new file name comes from the font name; renameTo's boolean result is only
                // logged, so a failed rename leaves the old file in place.
                File file = new File(targetDir + "/" + font.getFontName() + ".ttf");
                Logger.error(TAG,oldFile.getAbsolutePath()+"=="+file.getAbsolutePath());
                Logger.error(TAG,"本地导入字体替换res:"+oldFile.renameTo(file));
                // Because temp ids embed the path, after a successful rename the old id no longer
                // appears in the rescan. A file is deleted only when the old id is still listed
                // under a path that differs from the new one, and the method returns after that
                // first deletion.
                List<Font> tList = getTempFonts();
                //原文件仍在且路径与新文件不同时，删除原文件
                for (Font f : tList) {
                    if (fontId.equals(f.getFontId())) {
                        Logger.error(TAG, "f.getFontLocalPath():" + f.getFontLocalPath());
                        if (!file.getAbsolutePath().equals(f.getFontLocalPath())) {
                            Logger.error(TAG, "本地导入字体替换删除delRes:" + new File(f.getFontLocalPath()).delete());
                            return;
                        }
                    }
                }
            } else {
                // Rebuilds the recommended list in its original order, putting the given font
                // object where the id matches. An empty list leaves the cache untouched.
                loadFontLists(ShowApplication.getInstance(), new FontsLoadCallback() {
                    @Override
                    public void onFontsLoaded(List<Font> list1, List<Font> list2) {
                        List<Font> rcList = list2;
                        if (rcList != null && rcList.size()>0) {
                            List<Font> newList = new ArrayList<Font>();
                            for (Font f : rcList) {
                                if (f.getFontId().equals(fontId)) {
                                    font.setFontLocalPath(font.getFontLocalPath());
                                    font.setLocal(true);
                                    font.setStatus(100);
                                    font.setFontTag("个性");
                                    font.setFrom(2);
                                    newList.add(font);
                                } else {
                                    newList.add(f);
                                }
                            }
                            cacheManager.putObject(RC_CACHE_KEY, (Serializable)newList);
                        }
                    }
                    @Override
                    public void onFailed() {}
                });
            }
        }
    }

    //刷新字体的状态
    public void refreshFontStatus(Font f) {
        // The font starts as not local with status 101 and becomes local with status 100 only if
        // its file exists and its length equals either the download info length or the declared
        // file size. For example, a fileSize of 2048 and a file of 2048 bytes gives local. Fonts
        // with from 3 or a temp id are always local. The font id must be non-null.
        f.setLocal(false);
        f.setStatus(101);
        if (f.getFontLocalPath() != null) {
            File file = new File(f.getFontLocalPath());
            if (file.exists()) {
                DownloadInfo finfo = f.getDownloadInfo();
                if ((finfo != null && finfo.getLength() == file.length())
                        || f.getFileSize() == file.length()) {
                    f.setLocal(true);
                    f.setStatus(100);
                }
            }
        }
        if (f.getFrom() == 3 || f.getFontId().startsWith("temp")) {
            f.setLocal(true);
            f.setStatus(100);
        }
        Logger.error(TAG,"f:"+f.isLocal()+"_"+f.getFontName()+"_"+f.getFontLocalPath());
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    //确认框
    public void showBackWarnDialog(Context context, final ConfirmCallback callback){
        // The dialog cannot be cancelled by back press or an outside touch, so the user must pick
        // one of the two buttons.
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setIcon(R.mipmap.pictureedti_create_dialog_icon);
        dialog.setTitle(context.getString(R.string.prompt));
        dialog.setMessage(context.getString(R.string.picture_edit_back_warn2));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The cancel button only dismisses the dialog and does not notify the caller.
        dialog.setNegativeButton(context.getString(R.string.cancel), R.drawable.confirm_dialog_button2_bg, null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(View v, DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(context.getString(R.string.confirm), R.drawable.confirm_dialog_button1_bg, null, new ConfirmDialog.CancelListener() {
            @Override
            public void onClick(View v, DialogInterface dialogInterface) {
                // The dialog is dismissed before onConfirm runs, so the callback can open new UI
                // without the dialog still showing.
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        dialog.show();
    }

    /**
     * For a from 2 font, the first entry with the same id is removed from the recommended cache.
     * For a from 3 font, its file is deleted, and since temp fonts come from a folder scan, the
     * next scan omits it. Other from values and a null font change nothing.
     */
    public void deleteFont(Context context, Font currentFont) {
        final CacheManager cacheManager = CacheManager.from(ShowApplication.getInstance());
        List<Font> delList = (ArrayList<Font>)cacheManager.getObject(RC_CACHE_KEY);
        if (currentFont != null) {
            if (currentFont.getFrom()==2 && delList != null) {
                //移除列表cacheList => cache
                int index = -1;
                // A missing RC_CACHE_KEY entry leaves delList null, and the from==2 removal is
                // then skipped.
                for (int j=0; j<delList.size(); j++) {
                    Font f = delList.get(j);
                    if (f.getFontId().equals(currentFont.getFontId())) {
                        index = j;
                        break;
                    }
                }
                if (index >= 0) {
                    // When no font id matches, index stays -1 and nothing is removed.
                    delList.remove(index);
                }
                // An empty list sets the delete-all flag to 2, which stops loadFontLists and
                // getChangeList from fetching recommendations again. This also happens when the
                // cached list was already empty and nothing was removed.
                if (delList.size() == 0) {
                    settings.setRcFontDelAll(2);
                }
                // The list is written back even when no entry matched, so the cache is rewritten
                // with the same contents.
                cacheManager.putObject(RC_CACHE_KEY, (Serializable)delList);
            } else if (currentFont.getFrom()==3) {
                // The delete result is only logged; on failure the file stays and reappears in the
                // next temp-folder scan.
                Logger.error(TAG,"f.getFontLocalPath():"+currentFont.getFontLocalPath());
                Logger.error(TAG,"本地导入字体替换删除delRes:"+new File(currentFont.getFontLocalPath()).delete());
            }
        }
    }
}
