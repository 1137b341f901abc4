/*
 * Turns each download callback into a status code on one shared DownloadStatus message and passes
 * that message to an EventDispatcher. The constructor attaches the caller's FontDownloadCallback
 * to the message once. Each later event writes its status and any data it carries, then dispatches
 * the same object. Because the object is reused, fields set by an earlier event, such as percent
 * or exception, remain on it unless a later event overwrites them.
 */
package me.myfont.fontsdk.download.callback;

import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.download.DownloadObserver;
import me.myfont.fontsdk.download.DownloadStatus;
import me.myfont.fontsdk.download.EventDispatcher;

/**
 * @ClassName: DownloadEventForwarder<br>
 * @Description: 下载事件转发，每个事件以状态码写入消息后分发
 */
public class DownloadEventForwarder implements DownloadObserver {

    private EventDispatcher dispatcher;

    /**
     * One instance for all events, so it always holds the most recent status.
     */
    private DownloadStatus message;

    public DownloadEventForwarder(EventDispatcher dispatcher, FontDownloadCallback callback) {
        super();
        this.dispatcher = dispatcher;
        this.message = new DownloadStatus();
        this.message.setCallback(callback);
    }

    @Override
    public void onStart() {
        // Start maps to 100; pause is 101, cancel 102, progress 103, range progress 104, file
        // saved 105, complete 106, resume and waiting 107, error and failure 108.
        this.message.setStatus(100);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onProgressUpdate(long length, long time, boolean acceptRanges) {
        this.message.setTime(length);
        this.message.setAcceptRanges(acceptRanges);
        this.message.setStatus(103);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onRangeProgress(long finished, long length, int percent) {
        // All three values are set before the status and dispatch, so the receiver sees them
        // together with code 104.
        this.message.setFinished(finished);
        this.message.setLength(length);
        this.message.setPercent(percent);
        this.message.setStatus(104);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onError(Exception exception) {
        // The exception is stored before dispatch so the receiver can read it with code 108.
        this.message.setException(exception);
        this.message.setStatus(108);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onFileSaved(String path, String filePath) {
        this.message.setStatus(105);
        this.message.setFileName(path);
        this.message.setTaskId(filePath);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onPause() {
        this.message.setStatus(101);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onFailure(Exception exception) {
        // Uses the same code as onError, so a receiver cannot tell a failure from an error by
        // status alone.
        this.message.setException(exception);
        this.message.setStatus(108);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onCancel() {
        this.message.setStatus(102);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onResume() {
        // Same code as onWaiting; both send 107.
        this.message.setStatus(107);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onComplete() {
        this.message.setStatus(106);
        this.dispatcher.dispatch(this.message);
    }

    @Override
    public void onWaiting() {
        // Shares 107 with onResume, so receivers treat waiting and resuming alike.
        this.message.setStatus(107);
        this.dispatcher.dispatch(this.message);
    }
}
