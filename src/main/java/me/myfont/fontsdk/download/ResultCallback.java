package me.myfont.fontsdk.download;

/**
 * 结果回调接口。
 *
 * <p>提供成功、错误和完成三个回调方法。</p>
 */
public interface ResultCallback {

    /**
     * 成功回调。
     *
     * @param result 执行结果对象
     */
    void onSuccess(Object result);

    /**
     * 错误回调。
     *
     * @param e 执行过程中发生的异常
     */
    void onError(Exception e);

    /**
     * 完成回调。
     */
    void onComplete();
}
