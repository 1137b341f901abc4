package me.myfont.fontsdk.config;

/**
 * Thread settings of the SDK: how many threads share one download and how many tasks may run.
 */
public class ThreadConfig {

    /** 单个下载任务的线程数 */
    private int threadNum = 3;

    /** 最大线程数 */
    private int maxThreadNum = 3;

    /**
     * Both default to 3 and have no setters, so they stay fixed per instance.
     */
    public int getThreadNum() {
        return threadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }
}
