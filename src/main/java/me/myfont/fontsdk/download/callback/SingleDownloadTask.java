/*
 * Downloads a whole file in one request with no resume: it sends no Range header, saves no chunk
 * progress and expects HTTP 200 as the success code.
 */
package me.myfont.fontsdk.download.callback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.db.ThreadInfo;
import me.myfont.fontsdk.download.DownloadWorker.DownloadWorkerCallback;
import me.myfont.fontsdk.util.FontLog;

public class SingleDownloadTask extends BaseDownloadTask {

    private static final String TAG = "SingleDownloadTask";

    public SingleDownloadTask(DownloadInfo downloadInfo, ThreadInfo downloadChunk, DownloadWorkerCallback callback) {
        super(downloadInfo, downloadChunk, callback);
    }

    @Override
    protected RandomAccessFile openFile(File saveDir, String fileName, long seek) throws IOException {
        File file = new File(saveDir, fileName);
        FontLog.info(TAG, "getFile|file|" + file.getAbsolutePath() + "|length|" + file.length());
        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
        // The seek argument is not used, and writing always starts at offset 0, so a rerun
        // overwrites whatever the file already holds.
        raf.seek(0L);
        return raf;
    }

    @Override
    protected void saveTaskIfAbsent(ThreadInfo chunk) {

    }

    @Override
    protected void updateProgress(ThreadInfo chunk) {

    }

    @Override
    protected Map<String, String> getHeaders(ThreadInfo chunk) {
        return null;
    }

    @Override
    protected int getSuccessCode() {
        return HttpURLConnection.HTTP_OK;
    }

    @Override
    protected String getTaskName() {
        return getClass().getSimpleName();
    }
}
