/*
 * Mutable snapshot of one download task: a status code from the STATUS_ constants, timing, byte
 * counts, percent, range support, last exception, file name, task id and callback, each with a
 * plain getter and setter. Nothing is derived or validated, so percent is not recomputed from
 * finished and length. A new instance starts with status 0, which matches none of the constants.
 * Font switches on these constants when it maps a download's code to its own state values.
 */
package me.myfont.fontsdk.download;

import me.myfont.fontsdk.callback.FontDownloadCallback;

/**
 * 下载状态信息类。
 *
 * <p>封装下载任务的状态信息，包括进度、状态、时间等。</p>
 */
public class DownloadStatus {

    /** 待下载状态 */
    public static final int STATUS_PENDING = 100;

    /** 已启动状态 */
    public static final int STATUS_STARTED = 101;

    /** 已恢复状态 */
    public static final int STATUS_RESUMED = 102;

    /** 下载中状态 */
    public static final int STATUS_DOWNLOADING = 103;

    /** 已连接状态 */
    public static final int STATUS_CONNECTED = 104;

    /** 已完成状态 */
    public static final int STATUS_FINISHED = 105;

    /** 已暂停状态 */
    public static final int STATUS_PAUSED = 106;

    /** 失败状态 */
    public static final int STATUS_FAILED = 107;

    /** 已取消状态 */
    public static final int STATUS_CANCELLED = 108;

    /** 重试状态 */
    public static final int STATUS_RETRYING = 109;

    /** 当前状态码 */
    private int status;

    /** 时间戳 */
    private long time;

    /** 文件总大小（字节） */
    private long length;

    /** 已完成大小（字节） */
    private long finished;

    /** 进度百分比 */
    private int percent;

    /** 服务器是否支持断点续传 */
    private boolean acceptRanges;

    /** 相关异常信息 */
    private Exception exception;

    /** 文件名 */
    private String fileName;

    /** 任务 ID */
    private String taskId;

    /** 字体下载回调 */
    private FontDownloadCallback callback;

    // ========== Getters ==========

    /** 获取任务 ID。 */
    public String getTaskId() {
       return this.taskId;
    }

    /** 获取当前状态码。 */
    public int getStatus() {
        return this.status;
    }

    /** 获取时间戳。 */
    public long getTime() {
        return this.time;
    }

    /** 获取文件总大小。 */
    public long getLength() {
        return this.length;
    }

    /** 获取已完成大小。 */
    public long getFinished() {
        return this.finished;
    }

    /** 获取进度百分比。 */
    public int getPercent() {
        // Returns whatever setPercent stored last. It is not kept in step with getFinished and
        // getLength, so callers that need both must set both.
        return this.percent;
    }

    /** 获取是否支持断点续传。 */
    public boolean isAcceptRanges() {
        return this.acceptRanges;
    }

    /** 获取异常信息。 */
    public Exception getException() {
        return this.exception;
    }

    /** 获取文件名。 */
    public String getFileName() {
        return this.fileName;
    }

    /** 获取字体下载回调。 */
    public FontDownloadCallback getCallback() {
        return this.callback;
    }

    /**
     * 生成下载状态的字符串描述（不覆盖 toString）。
     *
     * @return 下载状态的字符串表示
     */
    public String toDebugString() {
        // Prints every field, with taskId under the label id. exception and callback appear
        // through their own toString, and null fields print as null.
        return "DownloadStatus{status=" + this.status + ", time=" + this.time + ", length=" + this.length + ", finished=" + this.finished + ", percent=" + this.percent + ", acceptRanges=" + this.acceptRanges + ", exception=" + this.exception + ", fileName='" + this.fileName + '\'' + ", id='" + this.taskId + '\'' + ", callback=" + this.callback + '}';
    }

    /** 设置任务 ID。 */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /** 设置状态码。 */
    public void setStatus(int status) {
        // Any int is stored without a check. Keep to the STATUS_ constants, since code that
        // switches on these values, such as Font's state mapping, sends anything else to its
        // default branch.
        this.status = status;
    }

    /** 设置时间戳。 */
    public void setTime(long time) {
        this.time = time;
    }

    /** 设置文件总大小。 */
    public void setLength(long length) {
        this.length = length;
    }

    /** 设置已完成大小。 */
    public void setFinished(long finished) {
        this.finished = finished;
    }

    /** 设置进度百分比。 */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** 设置是否支持断点续传。 */
    public void setAcceptRanges(boolean acceptRanges) {
        this.acceptRanges = acceptRanges;
    }

    /** 设置异常信息。 */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /** 设置文件名。 */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** 设置字体下载回调。 */
    public void setCallback(FontDownloadCallback callback) {
        this.callback = callback;
    }
}
