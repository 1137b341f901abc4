/*
 * IntentService that refreshes font data on a worker thread, one intent at a time, choosing its
 * job from the "DataUpdateServiceType" extra. One job only asks FontStore for server fonts; the
 * others load the public list or the logged-in user's list, keep fonts whose local file is absent
 * or has the wrong length, and pass them on. Downloads start only when the network state and the
 * saved mobile-data setting allow it, skip fonts DownloadManager already tracks, and end with a
 * broadcast naming the list type.
 */
package me.myfont.show.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.show.ShowApplication;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.User;
import me.myfont.show.ui.store.FontStore;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.SystemInfo;

public class DataUpdateService extends IntentService {
    private static final String TAG = "DataUpdateService";

    /**
     * Set by refreshFonts and used by downloadFontsIfAllowed for the mobile-data warning; the
     * latter is only reached through refreshFonts callbacks, which keeps this set there.
     */
    private FontStore storeLoader;

    public DataUpdateService() {
        super("DataUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra behaves like 1002; 1003 refreshes the font library, 1004 the user's
        // fonts, and any other value does nothing.
        int type = intent.getIntExtra("DataUpdateServiceType", 1002);
        switch (type) {
            case 1002:
                new FontStore().getServerFonts(false, 0, this, null);
                break;
            case 1003:
                refreshFonts(0);
                break;
            case 1004:
                refreshFonts(1);
                break;
        }
    }

    /**
     * 刷新字体库或者我的字体库数据
     *
     * @param type 0:字体库  1:我的字体
     */
    private void refreshFonts(int type) {
        storeLoader = new FontStore();
        ShowApplication application = ShowApplication.getInstance();
        User user = application.getCurrentUser();
        // The user's own list is fetched only when logged in, while type 0 ignores login state.
        if (user.isLogin() && type == 1) {
            storeLoader.getMyFontList(DataUpdateService.this, 3, new FontStore.FontListCallback() {
                @Override
                public void onFontsLoaded(List<Font> fonts) {
                    downloadMissingFonts(fonts, 1);
                }

                @Override
                public void onFailed() {

                }
            });
        }
        if (type == 0) {
            storeLoader.loadFontLists(this, new FontStore.FontsLoadCallback() {
                @Override
                public void onFontsLoaded(List<Font> recommendFonts, List<Font> newFonts) {
                    // Only newFonts is checked for missing files; recommendFonts is not downloaded
                    // here.
                    downloadMissingFonts(newFonts, 0);
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * 下载当前没有下载过的字体
     */
    private void downloadMissingFonts(List<Font> fontList, int fontType) {
        List<Font> needs = new ArrayList<>();
        // Public lists check just their first two entries, user lists all of them: with 5 fonts,
        // type 0 checks 2 and type 1 checks 5; an empty list checks none.
        int length1 = fontList.size() > 2 ? 2 : fontList.size();
        int length2 = fontType == 1 ? fontList.size() : length1;//如果fontType是1 则检查全部字体
        if (fontList.size() > 0) {
            for (int i = 0; i < length2; i++) {
                Font font = fontList.get(i);
                if (null == font) {
                    continue;
                }
                boolean need = true;
                if (font.getFontLocalPath() != null) {
                    File file = new File(font.getFontLocalPath());
                    if (file.exists()) {
                        DownloadInfo info = font.getDownloadInfo();
                        // && binds before ||, so a file counts as complete when it matches the
                        // download info length or, even with null info, matches getFileSize: null
                        // info, size 1024 and a 1024-byte file means no download.
                        if (info != null && info.getLength() == file.length() || font.getFileSize() == file.length()) {
                            need = false;
                            Logger.error("aaa", "fileSize:" + font.getFontName() + "_" + font.getFileSize() + "_" + file.length() + "_" + font.getFontSize() + "_");
                        }
                    }
                }
                if (need) {
                    needs.add(font);
                }
            }
            if (needs.size() > 0) {
                downloadFontsIfAllowed(needs, fontType);
            }
        }
    }

    private void downloadFontsIfAllowed(final List<Font> fonts, final int fontType) {
        final SystemInfo systemInfo = new SystemInfo(this);
        User user = ShowApplication.getInstance().getCurrentUser();
        final ShowConfig showConfig = new ShowConfig(this);
        boolean need4GDownload = showConfig.isNeed4GDownload();
        // Without a network nothing happens; Wi-Fi always downloads, mobile data downloads if the
        // saved opt-in is set, otherwise only a logged-in user is asked, and confirming saves the
        // opt-in for later runs.
        if (systemInfo.isNetworkAvailable(false)) {
            if (systemInfo.isWifiConnected()) {
                startFontDownloads(fonts, fontType);
            } else if (need4GDownload) {
                startFontDownloads(fonts, fontType);
            } else {
                if (systemInfo.isNetworkAvailable(false) && !systemInfo.isWifiConnected() && user.isLogin()) {
                    storeLoader.showBackWarnDialog(DataUpdateService.this, new FontStore.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showConfig.setNeed4GDownload(true);
                            startFontDownloads(fonts, fontType);
                        }
                    });
                }
            }
        }
    }

    private void startFontDownloads(List<Font> fonts, int fontType) {
        boolean isDownload;
        for (Font font : fonts) {
            Logger.error("aaa", "download_font:" + font.getFontName());
            isDownload = true;
            // skip fonts that already have a download task
            for (String s : DownloadManager.getDownloadTasks().keySet()) {
                Font font2 = ((NoteFontItem) DownloadManager.getDownloadTasks().get(s)).getFont();
                // A task blocks the download when its NoteFontItem holds a font with the same id
                // or when its map key equals the font id; the cast expects every task value to be
                // a NoteFontItem.
                if (font2 != null && font2.getFontId().equals(font.getFontId()) || s.equals(font.getFontId())) {
                    isDownload = false;
                }
            }
            if (isDownload) {
                DownloadManager.getInstance().startDownload(font, font.getFontId(), true);
            }
        }
        // Sent once per call, even when every font was already queued, carrying flag 0 and the
        // caller's list type.
        Intent fontDownloadReceiver = new Intent("me.myFont.show.fontDownloadReceiver");
        fontDownloadReceiver.putExtra("flag", 0);
        fontDownloadReceiver.putExtra("fontType", fontType);
        sendBroadcast(fontDownloadReceiver);
    }
}
