package me.myfont.fontsdk.download;

/**
 * 简单回调接口。
 *
 * <p>提供开始和完成两个回调方法。</p>
 */
public interface SimpleCallback {

    /**
     * 开始回调。
     */
    void onStart();

    /**
     * 完成回调。
     */
    void onFinish();
}
