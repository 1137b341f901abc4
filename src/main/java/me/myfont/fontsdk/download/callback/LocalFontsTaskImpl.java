/*
 * Lists the fonts recorded in the DataManager, drops and deletes those whose local file is gone,
 * and hands the rest to the callback on whatever thread runs this Runnable. The database is read
 * once and filtered in place. The dropped entries are deleted in one deleteFonts call, and the
 * result is then reported under the listener's monitor.
 */
package me.myfont.fontsdk.download.callback;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.download.DownloadTask;
import me.myfont.fontsdk.download.DownloadTask.DownloadTaskCallback;
import me.myfont.fontsdk.util.FontLog;

public class LocalFontsTaskImpl implements DownloadTask {

    private static final String TAG = "LocalFontsTaskImpl";

    private final DownloadTaskCallback listener;
    private DataManager fontDb;
    private volatile int status;

    public LocalFontsTaskImpl(DataManager fontDb, DownloadTaskCallback listener){
        this.fontDb = fontDb;
        this.listener = listener;
    }

    @Override
    public boolean isCancelled() {
        // The task has no cancel or pause path; both checks always return false.
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void run() {
        FontLog.info(TAG, "run");
        // Lowers the running thread's priority, since this does disk and database work off the
        // caller's thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        status = 201;
        ArrayList<Font> dbFonts = (ArrayList<Font>) fontDb.getLocalFonts();
        if (dbFonts != null && dbFonts.size() > 0) {
            for (Font font : dbFonts) {
                FontLog.info(TAG, "LocalFontsTaskImpl" + "|dbFonts|" + font.toString());
            }
        }
        // fonts without an existing local file are removed from the result and deleted from the db
        ArrayList<Font> deleteFonts = new ArrayList<>();
        // Removing through the iterator avoids a ConcurrentModificationException and leaves
        // dbFonts holding only fonts whose path is non-empty and whose file exists.
        Iterator<Font> dbIterator = dbFonts.listIterator();
        while (dbIterator.hasNext()) {
            Font font = dbIterator.next();
            if (TextUtils.isEmpty(font.getFontLocalPath())) {
                deleteFonts.add(font);
                dbIterator.remove();
            } else {
                File file = new File(font.getFontLocalPath());
                if (!file.exists()) {
                    deleteFonts.add(font);
                    dbIterator.remove();
                }
            }
        }
        for (Font font : deleteFonts) {
            FontLog.info(TAG, "LocalFontsTaskImpl" + "|deleteFonts|" + font.toString());
        }
        fontDb.deleteFonts(deleteFonts);
        // Locking the listener keeps this report from overlapping other code that synchronizes on
        // the same listener object.
        synchronized (listener) {
            status = 205;
            listener.onSuccess(dbFonts);
            FontLog.info(TAG, "run" + "|mOnHttpListener.onHttpCompleted(fonts)|");
        }

    }
}
