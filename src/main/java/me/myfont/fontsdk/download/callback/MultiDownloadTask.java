/*
 * Downloads one byte range of a file into its own position in the target file, saving the chunk's
 * progress in the DataManager so it can resume. It overrides the BaseDownloadTask hooks for
 * opening the file, recording the chunk, building the Range header and naming 206 as the expected
 * success code.
 */
package me.myfont.fontsdk.download.callback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.db.ThreadInfo;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.download.DownloadWorker.DownloadWorkerCallback;
import me.myfont.fontsdk.util.FontLog;

public class MultiDownloadTask extends BaseDownloadTask {

    private static final String TAG = "MultiDownloadTask";

    private DataManager fontDb;

    public MultiDownloadTask(DownloadInfo downloadInfo, ThreadInfo downloadChunk, DataManager fontDb, DownloadWorkerCallback callback) {
        super(downloadInfo, downloadChunk, callback);
        this.fontDb = fontDb;
    }

    @Override
    protected RandomAccessFile openFile(File saveDir, String fileName, long seek) throws IOException {
        File file = new File(saveDir, fileName);
        FontLog.info(TAG, "getFile|file|" + file.getAbsolutePath() + "|length|" + file.length());
        // Mode rwd writes file content to storage synchronously, and seeking to the given offset
        // lets several chunks fill one file at different positions.
        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
        raf.seek(seek);
        return raf;
    }

    @Override
    protected void saveTaskIfAbsent(ThreadInfo chunk) {
        // Checking by tag and id keeps a resumed chunk from inserting a second row.
        if (!fontDb.hasThreadInfo(chunk.getTag(), chunk.getId())) {
            fontDb.insertThreadInfo(chunk);
        }
    }

    @Override
    protected void updateProgress(ThreadInfo chunk) {
        fontDb.updateThreadInfoFinished(chunk.getTag(), chunk.getId(), chunk.getFinished());
    }

    @Override
    protected Map<String, String> getHeaders(ThreadInfo chunk) {
        Map<String, String> headers = new HashMap<>();
        // Starts after the bytes already finished, and the end is inclusive; for example, start
        // 1000, finished 200 and end 1999 give bytes=1200-1999.
        String range = "bytes=" + (chunk.getStart() + chunk.getFinished()) + "-" + chunk.getEnd();
        headers.put("Range", range);
        return headers;
    }

    @Override
    protected int getSuccessCode() {
        return HttpURLConnection.HTTP_PARTIAL;
    }

    @Override
    protected String getTaskName() {
        return getClass().getSimpleName();
    }
}
