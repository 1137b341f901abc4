package me.myfont.fontsdk.download;

import me.myfont.fontsdk.bean.download.DownloadInfo;

/**
 * 下载状态持有者接口。
 *
 * <p>提供状态监听、任务注册，以及下载控制（开始、暂停、取消、重试）的接口。</p>
 */
public interface DownloadStateHolder {

    /**
     * 状态改变监听器接口。
     *
     * <p>用于接收下载状态变更的通知。</p>
     */
    interface StateChangeListener {

        /**
         * 下载状态改变回调。
         *
         * @param info 当前的下载信息
         */
        void onStateChanged(DownloadInfo info);
    }

    /**
     * 任务注册接口。
     */
    interface TaskRegistrar {

        /**
         * 注册任务。
         *
         * @param taskId 任务的唯一标识符
         * @param task 要注册的任务实例
         */
        void register(String taskId, DownloadStateHolder task);
    }

    /**
     * 获取任务是否正在运行。
     *
     * @return true 表示任务正在运行，false 表示任务未运行
     */
    boolean isActive();

    /**
     * 开始下载任务。
     */
    void start();

    /**
     * 暂停下载任务。
     */
    void pause();

    /**
     * 取消下载任务。
     */
    void cancel();

    /**
     * 重试下载任务。
     */
    void retry();
}
