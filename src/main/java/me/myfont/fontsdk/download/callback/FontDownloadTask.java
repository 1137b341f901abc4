/*
 * A volatile status, moved between DownloadStatus codes by setStatus, guards each step. start
 * hands connect to the executor only when the task is not active. connect builds workers only
 * while the status is still STARTED. onProgress sums the chunks only while the status is
 * DOWNLOADING, and calls finish once every chunk is complete. The public entry points, onProgress
 * and fail lock on the task, so a pause, cancel or failure cannot interleave with worker creation
 * or the progress sum. Of the worker callbacks, only onProgress and onError act. finish and fail
 * both end by registering the task under its key.
 */
package me.myfont.fontsdk.download.callback;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.config.ThreadConfig;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.db.ThreadInfo;
import me.myfont.fontsdk.download.DownloadObserver;
import me.myfont.fontsdk.download.DownloadStateHolder;
import me.myfont.fontsdk.download.DownloadStatus;
import me.myfont.fontsdk.download.DownloadWorker;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.util.FileUtils2;
import me.myfont.fontsdk.util.FontLog;
import me.myfont.fontsdk.util.ZipExtractor;

/**
 * Downloads one font into the save folder: asks the server for the file's length and range
 * support, splits the file into chunks (one per thread when ranges are supported; chunks saved in
 * the db let a paused download go on where it stopped), runs a worker per chunk, and when all are
 * done unpacks a zip package, records the font as local in the db and tells the registrar.
 */
public class FontDownloadTask implements DownloadStateHolder, DownloadWorker.DownloadWorkerCallback {

    private static final String TAG = "FontDownloadTask";

    private final Font font;
    private final File dir;
    private final DownloadObserver observer;
    private final Executor executor;
    private final DataManager dataManager;
    /**
     * Names the saved chunks in the db, the file (the key plus its extension) and the unzip
     * folder; it is also the key given to the registrar.
     */
    private final String key;
    private final ThreadConfig config;
    private final TaskRegistrar registrar;
    private final DownloadInfo info = new DownloadInfo();
    /**
     * Filled by prepareChunks. The same ThreadInfo objects go to the workers, which raise their
     * finished counts, so onProgress reads live values.
     */
    private final List<ThreadInfo> chunks = new ArrayList<>();
    /**
     * Worker i downloads chunk i; pause, cancel and fail reach every worker through this list.
     */
    private final List<BaseDownloadTask> workers = new ArrayList<>();
    private volatile int status = DownloadStatus.STATUS_PENDING;

    public FontDownloadTask(Font font, File dir, Context context, DownloadObserver observer, Executor executor,
                            DataManager dataManager, String key, ThreadConfig config, TaskRegistrar registrar) {
        this.font = font;
        this.dir = dir;
        this.observer = observer;
        this.executor = executor;
        this.dataManager = dataManager;
        this.key = key;
        this.config = config;
        this.registrar = registrar;
    }

    @Override
    public boolean isActive() {
        return status == DownloadStatus.STATUS_STARTED || status == DownloadStatus.STATUS_CONNECTED
                || status == DownloadStatus.STATUS_DOWNLOADING;
    }

    @Override
    public synchronized void start() {
        // A start while STARTED, CONNECTED or DOWNLOADING is ignored; any other status, including
        // paused, failed or cancelled, goes through connect again.
        if (isActive()) {
            return;
        }
        setStatus(DownloadStatus.STATUS_STARTED);
        observer.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    @Override
    public synchronized void pause() {
        // Workers stop after their current buffer; a later start repeats the HEAD request and
        // builds new workers.
        if (!isActive()) {
            return;
        }
        for (BaseDownloadTask worker : workers) {
            worker.pause();
        }
        setStatus(DownloadStatus.STATUS_PAUSED);
        observer.onPause();
    }

    @Override
    public synchronized void cancel() {
        // Unlike pause, this acts in any status.
        for (BaseDownloadTask worker : workers) {
            worker.cancel();
        }
        setStatus(DownloadStatus.STATUS_CANCELLED);
        // With both the saved chunks and the partial file gone, a later start begins from byte
        // zero.
        dataManager.deleteThreadInfos(key);
        if (info.getName() != null) {
            new File(dir, info.getName()).delete();
        }
        // setStatus skips font.onStateChanged for CANCELLED, so the font only loses its download
        // info here.
        font.setDownloadInfo(null);
        observer.onCancel();
    }

    @Override
    public void retry() {
        start();
    }

    /** Runs on the executor: learns length and range support, then starts the chunk workers. */
    private void connect() {
        String uri = font.getFontDownloadUrl();
        long length;
        boolean acceptRanges;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Only 200 is accepted for the HEAD request; any other code goes to fail.
                throw new DownloadException(208, "UnSupported response code:" + code);
            }
            length = connection.getContentLengthLong();
            // Ranges are used only when the header is exactly "bytes"; any other value, or no
            // header, means one chunk and a SingleDownloadTask.
            acceptRanges = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
            // getContentLengthLong returns -1 when the length is unknown, so this check also
            // catches a reply without a length.
            if (length <= 0) {
                throw new DownloadException(208, "Unknown content length");
            }
        } catch (Exception e) {
            fail(e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (this) {
            // A pause or cancel during the HEAD request has changed the status, so no workers are
            // made.
            if (status != DownloadStatus.STATUS_STARTED) {
                return;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The query is cut off first, so a path ending in /fonts/a.zip?v=2 gives the file name
            // a.zip.
            String path = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            String extension = fileName.contains(".") ? FileUtils2.getExtension(fileName) : "";
            info.setUri(uri);
            info.setDir(dir.getAbsolutePath());
            // The saved name is the key alone when the server's file name has no dot.
            info.setName(key + (TextUtils.isEmpty(extension) ? "" : "." + extension));
            info.setLength(length);
            setStatus(DownloadStatus.STATUS_CONNECTED);
            // Sent before any chunk from an earlier run is counted, so the byte count here is 0.
            observer.onProgressUpdate(length, 0, acceptRanges);
            prepareChunks(length, acceptRanges);
            setStatus(DownloadStatus.STATUS_DOWNLOADING);
            workers.clear();
            for (ThreadInfo chunk : chunks) {
                BaseDownloadTask worker = acceptRanges
                        ? new MultiDownloadTask(info, chunk, dataManager, this)
                        : new SingleDownloadTask(info, chunk, this);
                workers.add(worker);
            }
            // A chunk already complete from an earlier run gets a worker but does not run; that
            // worker stays waiting.
            for (int i = 0; i < chunks.size(); i++) {
                if (!isComplete(chunks.get(i))) {
                    executor.execute(workers.get(i));
                }
            }
            // Makes the first sum at once; reentrant locking lets it run under this lock. If every
            // chunk was already complete, this call finishes the download.
            onProgress(0, length);
        }
    }

    /**
     * Chunks saved by an earlier, paused download are reused when its file is still there and
     * they cover the whole file; a part of them (as a stopped download's last worker can leave)
     * is not resumed.
     */
    private void prepareChunks(long length, boolean acceptRanges) {
        chunks.clear();
        File file = new File(dir, info.getName());
        long covered = 0;
        if (acceptRanges && file.exists()) {
            for (ThreadInfo saved : dataManager.getThreadInfosByTag(key)) {
                // A saved chunk that reaches past the new length is skipped, which leaves covered
                // short.
                if (saved.getEnd() < length) {
                    chunks.add(saved);
                    covered += saved.getEnd() - saved.getStart() + 1;
                }
            }
        }
        // Saved chunks are reused only when their sizes add up to the length; for example, 0..332,
        // 333..665 and 666..999 cover a file of 1000 bytes, but chunks that add up to 600 of 1000
        // are dropped.
        if (covered != length) {
            chunks.clear();
        }
        if (!chunks.isEmpty()) {
            return;
        }
        // To start over, the old chunks and the partial file are removed, so no stale bytes stay
        // under the new ones.
        dataManager.deleteThreadInfos(key);
        file.delete();
        // Without range support, one chunk downloads the whole file; max(1, ...) keeps a thread
        // setting of zero or less from giving no chunks.
        int count = acceptRanges ? Math.max(1, config.getThreadNum()) : 1;
        // A file shorter than the chunk count would give blocks of zero bytes, so one chunk is
        // used.
        if (length < count) {
            count = 1;
        }
        long block = length / count;
        for (int i = 0; i < count; i++) {
            long start = i * block;
            // The last chunk takes the remainder. For example, a length of 1000 with 3 chunks
            // gives blocks of 333: 0..332, 333..665 and 666..999.
            long end = (i == count - 1) ? length - 1 : start + block - 1;
            chunks.add(new ThreadInfo(i, key, info.getUri(), start, end, 0));
        }
    }

    private static boolean isComplete(ThreadInfo chunk) {
        // The range is inclusive, so chunk 0..332 is complete at 333 finished bytes.
        return chunk.getFinished() >= chunk.getEnd() - chunk.getStart() + 1;
    }

    /**
     * Nothing to do here, because start already called observer.onStart.
     */
    @Override
    public void onStart() {
    }

    @Override
    public synchronized void onProgress(long downloaded, long total) {
        // Calls after a pause, cancel, failure or finish are ignored, so one run calls finish only
        // once.
        if (status != DownloadStatus.STATUS_DOWNLOADING) {
            return;
        }
        // The worker's own numbers are ignored and every chunk is summed; for example, chunks at
        // 333, 333 and 100 give 766.
        long finished = 0;
        boolean done = true;
        for (ThreadInfo chunk : chunks) {
            finished += chunk.getFinished();
            done &= isComplete(chunk);
        }
        long length = info.getLength();
        // finished * 100 is computed as a long, so large files don't overflow; length is positive,
        // because connect rejected anything else.
        int percent = (int) (finished * 100L / length);
        info.setFinished(finished);
        info.setProgress(percent);
        font.onStateChanged(info);
        observer.onRangeProgress(finished, length, percent);
        if (done) {
            finish();
        }
    }

    /** All bytes are on disk: unpack a zip package, then record the font as local. */
    private void finish() {
        File file = new File(dir, info.getName());
        String fontPath = file.getAbsolutePath();
        // The check ignores case, so a name ending in .ZIP is unpacked too.
        if (info.getName().toLowerCase().endsWith(".zip")) {
            String folder = new File(dir, key).getAbsolutePath() + File.separator;
            // A failed unzip yields an empty list and fails like an archive with no font files;
            // the zip then stays on disk.
            List<String> ttfFiles = ZipExtractor.unzipTo(fontPath, folder)
                    ? new FileUtils2().collectTtfFiles(folder) : new ArrayList<String>();
            if (ttfFiles.isEmpty()) {
                fail(new DownloadException(208, "No font file in " + info.getName()));
                return;
            }
            file.delete();
            // The first collected path becomes the font's local path.
            fontPath = ttfFiles.get(0);
        }
        dataManager.deleteThreadInfos(key);
        font.setFontLocalPath(fontPath);
        font.setLocal(true);
        // The stored font is removed before the insert, so it is replaced by this one with its
        // local path.
        dataManager.removeFont(font);
        dataManager.insertFont(font);
        setStatus(DownloadStatus.STATUS_FINISHED);
        FontLog.info(TAG, "finish|" + fontPath);
        observer.onFileSaved(fontPath, info.getName());
        observer.onComplete();
        registrar.register(key, this);
    }

    private synchronized void fail(Exception e) {
        // Only the first failure is reported, and a pause or cancel already in place hides any
        // later worker errors.
        if (status == DownloadStatus.STATUS_FAILED || status == DownloadStatus.STATUS_PAUSED
                || status == DownloadStatus.STATUS_CANCELLED) {
            return;
        }
        for (BaseDownloadTask worker : workers) {
            // Stops the remaining workers after their current buffer.
            worker.pause();
        }
        setStatus(DownloadStatus.STATUS_FAILED);
        observer.onError(e);
        registrar.register(key, this);
    }

    private void setStatus(int status) {
        this.status = status;
        info.setStatus(status);
        // For a cancel the font update is skipped; cancel clears the font's download info instead.
        if (status != DownloadStatus.STATUS_CANCELLED) {
            font.onStateChanged(info);
        }
    }

    /**
     * Nothing to do here: the task sets its own status before it pauses or cancels the workers.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(Exception e) {
        fail(e);
    }
}
