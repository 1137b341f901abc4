package me.myfont.fontsdk.download;

/**
 * 下载工作者接口。
 *
 * <p>继承自 Runnable 接口，支持暂停和继续操作以及状态查询。</p>
 */
public interface DownloadWorker extends Runnable {

    /**
     * 暂停当前下载任务。
     */
    void pause();

    /**
     * 继续已暂停的下载任务。
     */
    void resume();

    /**
     * 检查任务是否已暂停。
     *
     * @return true 表示任务已暂停，false 表示任务未暂停
     */
    boolean isPaused();

    /**
     * 检查任务是否已取消。
     *
     * @return true 表示任务已被取消，false 表示任务未取消
     */
    boolean isCancelled();

    /**
     * 执行下载任务。
     */
    @Override
    void run();

    /**
     * 检查任务是否已完成。
     *
     * @return true 表示任务已完成，false 表示任务未完成
     */
    boolean isFinished();

    /**
     * 检查任务是否正在运行。
     *
     * @return true 表示任务正在运行，false 表示任务未运行
     */
    boolean isRunning();

    /**
     * 检查任务是否正在等待执行。
     *
     * @return true 表示任务正在等待，false 表示任务未等待
     */
    boolean isWaiting();

    /**
     * 下载工作者的回调接口。
     *
     * <p>在下载过程中提供开始、进度、暂停、恢复、取消和出错的回调通知。</p>
     */
    interface DownloadWorkerCallback {

        /**
         * 下载开始回调。
         */
        void onStart();

        /**
         * 下载进度更新回调。
         *
         * @param downloaded 已下载字节数
         * @param total 总字节数
         */
        void onProgress(long downloaded, long total);

        /**
         * 下载暂停回调。
         */
        void onPause();

        /**
         * 下载恢复回调。
         */
        void onResume();

        /**
         * 下载取消回调。
         */
        void onCancel();

        /**
         * 下载失败回调。
         *
         * @param e 导致失败的异常
         */
        void onError(Exception e);

    }
}
