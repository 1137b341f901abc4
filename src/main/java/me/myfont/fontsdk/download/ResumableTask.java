package me.myfont.fontsdk.download;

/**
 * 可暂停的下载任务接口。
 *
 * <p>继承自 Runnable 接口，提供取消操作和状态查询。</p>
 */
public interface ResumableTask extends Runnable {

    /**
     * 取消当前下载任务。
     */
    void cancel();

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
     * 执行下载任务。
     */
    @Override
    void run();

    /**
     * 可恢复任务的回调接口。
     *
     * <p>在任务执行过程中提供状态的回调通知。</p>
     */
    interface ResumableTaskCallback {

        /**
         * 任务开始回调。
         */
        void onStart();

        /**
         * 下载进度更新回调。
         *
         * @param downloaded 已下载字节数
         * @param total 总字节数
         */
        void onProgress(long downloaded, long total, boolean isMultiFile);

        /**
         * 任务暂停回调。
         */
        void onPause();

        /**
         * 任务执行出错回调。
         *
         * @param e 异常信息
         */
        void onError(Exception e);
    }
}
