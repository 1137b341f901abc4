/*
 * Callback set for one download's lifecycle: start, per-range and overall byte progress, saved
 * files, pause, resume, cancel, waiting and completion. It also has two separate error paths,
 * onError and onFailure.
 */
package me.myfont.fontsdk.download;

public interface DownloadObserver {
    void onStart();
    void onRangeProgress(long downloaded, long total, int fileIndex);
    void onProgressUpdate(long downloaded, long total, boolean isMultiFile);
    void onError(Exception e);
    void onFileSaved(String savedPath, String fileName);
    
    void onPause();                         // 下载暂停时调用
    void onFailure(Exception e);            // 下载失败时调用
    void onCancel();                        // 下载取消时调用
    void onResume();                        // 下载恢复时调用
    void onComplete();                      // 下载完成时调用
    void onWaiting();                       // 下载排队等待时调用
}
