package me.myfont.fontsdk.download;

/**
 * 下载任务接口。
 *
 * <p>继承自 Runnable 接口，使任务可以在线程中执行。</p>
 */
public interface DownloadTask extends Runnable {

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
     * 检查任务是否已暂停。
     *
     * @return true 表示任务已暂停，false 表示任务未暂停
     */
    boolean isPaused();

    /**
     * 下载任务回调。
     *
     * <p>用于任务执行结果的通知，包括成功、失败和取消三种情况。</p>
     */
    interface DownloadTaskCallback {

        /**
         * 任务执行成功回调。
         *
         * @param result 执行结果对象
         */
        void onSuccess(Object result);

        /**
         * 任务执行失败回调。
         *
         * @param e 异常信息
         */
        void onError(Exception e);

        /**
         * 任务被取消回调。
         */
        void onCancel();
    }
}
