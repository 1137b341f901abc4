package me.myfont.fontsdk.download;

/**
 * Hands a download event, carried as a {@link DownloadStatus}, on to the callback it holds.
 */
public interface EventDispatcher {

    /**
     * The status object alone tells the callback which event occurred.
     */
    void dispatch(DownloadStatus status);
}
