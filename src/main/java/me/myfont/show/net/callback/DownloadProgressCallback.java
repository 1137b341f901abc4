package me.myfont.show.net.callback;

import me.myfont.fontsdk.callback.FontDownloadCallback;

/**
 * A FontDownloadCallback that does nothing by itself: the screens that show a font download's
 * progress (registered with DownloadManager) override only the steps they show, mostly
 * onProgress, onCompleted, onFailed and onDownloadCanceled.
 */
public abstract class DownloadProgressCallback implements FontDownloadCallback {

    @Override
    public void onStarted() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected(long contentLength, boolean isRangeSupport) {
    }

    @Override
    public void onProgress(long totalSize, long downloadSize, int percent) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onDownloadPaused() {
    }

    /**
     * A cancel is ignored here too; a screen that does not override this gets no sign of it.
     */
    @Override
    public void onDownloadCanceled() {
    }

    /**
     * The exception is dropped unless a subclass overrides this.
     */
    @Override
    public void onFailed(Exception exception) {
    }
}
