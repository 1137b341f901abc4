package me.myfont.fontsdk.download;

import me.myfont.fontsdk.callback.FontHttpCallback;

/**
 * 任务结果类。
 *
 * <p>封装请求的执行结果，包括状态码、数据、异常信息和回调。</p>
 */
public class TaskResult {

    /** 状态 - 任务已准备执行 */
    public static final int STATE_PREPARED = 201;

    /** 状态 - 任务正在执行中 */
    public static final int STATE_RUNNING = 205;

    /** 状态 - 任务执行失败 */
    public static final int STATE_FAILED = 208;

    /** 任务状态码 */
    private int code;

    /** 响应数据 */
    private Object data;

    /** 执行过程中的异常信息 */
    private Exception error;

    /** HTTP 回调接口 */
    private FontHttpCallback callback;

    /**
     * 获取响应数据。
     *
     * @return 响应的数据对象
     */
    public Object getData() {
        // The type depends on the parser that produced the data. Callers must cast it and check
        // for null.
        return this.data;
    }

    
    /**
     * 获取任务状态码。
     *
     * @return 状态码
     */
    public int getCode() {
        // Holds one of STATE_PREPARED, STATE_RUNNING or STATE_FAILED, or 0 if unset. Font.PREPARE
        // and Font.ONLINE use the same numbers 201 and 208 with other meanings, so the two sets
        // must not be mixed.
        return this.code;
    }

    /**
     * 获取异常信息。
     *
     * @return 异常信息，若无异常则为 null
     */
    public Exception getError() {
        // Expected to be non-null only when code is STATE_FAILED. Nothing here enforces that.
        return this.error;
    }

    /**
     * 获取 HTTP 回调接口。
     *
     * @return 回调接口
     */
    public FontHttpCallback getCallback() {
        return this.callback;
    }

    /**
     * 设置任务状态码。
     *
     * @param code 状态码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 设置异常信息。
     *
     * @param error 异常对象
     */
    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * 设置响应数据。
     *
     * @param data 响应数据
     */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 设置 HTTP 回调接口。
     *
     * @param callback 回调接口
     */
    public void setCallback(FontHttpCallback callback) {
        this.callback = callback;
    }
}
