package me.myfont.fontsdk.callback;

/**
 * Lifecycle of one font download; a finished download ends in onCompleted, onDownloadPaused,
 * onDownloadCanceled or onFailed.
 */
public interface FontDownloadCallback {

    /**
     * prepare to start
     */
    void onStarted();

    /**
     * now connecting to http server
     */
    void onConnecting();

    /**
     * when http connected
     *
     * @param contentLength
     * @param isRangeSupport
     */
    void onConnected(long contentLength, boolean isRangeSupport);

    /**
     * download progress
     *
     * @param totalSize
     * @param downloadSize
     * @param percent
     */
    void onProgress(long totalSize, long downloadSize, int percent);

    /**
     * finish all task
     */
    void onCompleted();

    /**
     * when task been paused
     */
    void onDownloadPaused();

    /**
     * when task been canceled
     */
    void onDownloadCanceled();

    /**
     * error when download file
     *
     * @param exception
     */
    void onFailed(Exception exception);
}
