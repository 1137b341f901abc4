/*
 * Downloads one chunk of a file. run opens a GET request with the subclass's headers, checks the
 * response code against getSuccessCode, opens the file at the chunk's start plus the bytes already
 * finished, and copies the body in 8 KB reads, adding each read to the chunk's finished count and
 * passing the chunk to updateProgress. A volatile state, set by pause, cancel and resume from
 * other threads, is checked before the start and after each write. When the loop ends, the
 * callback hears onPause, onCancel or a last onProgress; on an exception it hears onPause,
 * onCancel or onError. The finally block closes the connection and the file.
 */
package me.myfont.fontsdk.download.callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.db.ThreadInfo;
import me.myfont.fontsdk.download.DownloadWorker;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.util.FontLog;

/**
 * Downloads the byte range of one chunk into the file named by the download info. The subclasses
 * decide how the file is opened, which headers are sent, which response code counts as success
 * and whether progress is saved.
 */
public abstract class BaseDownloadTask implements DownloadWorker {

    private static final int STATE_WAITING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_CANCELLED = 3;
    private static final int STATE_FINISHED = 4;
    private static final int STATE_FAILED = 5;

    private final DownloadInfo downloadInfo;
    private final ThreadInfo downloadChunk;
    private final DownloadWorkerCallback callback;
    /**
     * Written by pause, cancel and resume on the caller's thread and read by run on the worker
     * thread, so it is volatile.
     */
    private volatile int state = STATE_WAITING;

    public BaseDownloadTask(DownloadInfo downloadInfo, ThreadInfo downloadChunk, DownloadWorkerCallback callback) {
        this.downloadInfo = downloadInfo;
        this.downloadChunk = downloadChunk;
        this.callback = callback;
    }

    /**
     * The file must come back already positioned at seek, because run writes with no seek of its
     * own.
     */
    protected abstract RandomAccessFile openFile(File saveDir, String fileName, long seek) throws IOException;

    /**
     * Called once, at the start of run, before the connection opens.
     */
    protected abstract void saveTaskIfAbsent(ThreadInfo chunk);

    /**
     * Called after every write, with the chunk's finished count already raised.
     */
    protected abstract void updateProgress(ThreadInfo chunk);

    protected abstract Map<String, String> getHeaders(ThreadInfo chunk);

    protected abstract int getSuccessCode();

    protected abstract String getTaskName();

    @Override
    public void run() {
        // A worker paused or cancelled before its thread began does not start: it would save its
        // chunk and write the file after the task has deleted both.
        if (state == STATE_PAUSED || state == STATE_CANCELLED) {
            return;
        }
        state = STATE_RUNNING;
        saveTaskIfAbsent(downloadChunk);
        callback.onStart();
        HttpURLConnection connection = null;
        RandomAccessFile raf = null;
        try {
            connection = (HttpURLConnection) new URL(downloadInfo.getUri()).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            Map<String, String> headers = getHeaders(downloadChunk);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != getSuccessCode()) {
                throw new DownloadException(208, "UnSupported response code:" + code);
            }
            // For example, a chunk that starts at byte 1000 with 300 bytes finished resumes
            // writing at offset 1300.
            raf = openFile(new File(downloadInfo.getDir()), downloadInfo.getName(),
                    downloadChunk.getStart() + downloadChunk.getFinished());
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                // The count is raised before the state check, so bytes already written are counted
                // even when the loop stops next.
                downloadChunk.setFinished(downloadChunk.getFinished() + len);
                updateProgress(downloadChunk);
                // Checked after each write, so a pause or cancel takes effect within one buffer of
                // 8 KB.
                if (state == STATE_PAUSED || state == STATE_CANCELLED) {
                    break;
                }
                // The total is the chunk's inclusive size, end - start + 1; for example, a chunk
                // of 0..999 gives 1000.
                callback.onProgress(downloadChunk.getFinished(), downloadChunk.getEnd() - downloadChunk.getStart() + 1);
            }
            in.close();
            // Only the state tells a stopped loop apart from the end of the stream.
            if (state == STATE_PAUSED) {
                callback.onPause();
            } else if (state == STATE_CANCELLED) {
                callback.onCancel();
            } else {
                // The end of the stream marks this worker finished; FontDownloadTask decides from
                // each chunk's count whether the file is done.
                state = STATE_FINISHED;
                callback.onProgress(downloadChunk.getFinished(), downloadChunk.getEnd() - downloadChunk.getStart() + 1);
            }
        } catch (Exception e) {
            FontLog.error(getTaskName(), "run|error|" + e);
            // A failure after a pause or cancel was asked for is reported as that pause or cancel,
            // not as an error.
            if (state == STATE_PAUSED) {
                callback.onPause();
            } else if (state == STATE_CANCELLED) {
                callback.onCancel();
            } else {
                state = STATE_FAILED;
                callback.onError(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void pause() {
        state = STATE_PAUSED;
    }

    @Override
    public void resume() {
        // This only resets the state and tells the callback; run does not start again unless the
        // worker is given to a thread.
        state = STATE_WAITING;
        callback.onResume();
    }

    public void cancel() {
        state = STATE_CANCELLED;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isCancelled() {
        return state == STATE_CANCELLED;
    }

    @Override
    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    @Override
    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    @Override
    public boolean isWaiting() {
        return state == STATE_WAITING;
    }
}
