/*
 * Wraps the xUtils HTTP stack behind a lazily created singleton. get and post pass their params to
 * execute, which starts an asynchronous HttpTask and returns its cancel handle. getSync and
 * postSync go through executeSync, which blocks and returns the parsed result. Each path sets the
 * HTTP method on the passed RequestParams and logs the request through logRequest before running
 * it.
 */
package me.myfont.show.util;

import java.util.List;

import me.myfont.show.net.callback.ServerCallback;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.HttpTask;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpHelper {

    private static final Object LOCK = new Object();
    private static HttpHelper instance = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    private HttpHelper() {
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        params = checkParams(params);
        return execute(HttpMethod.GET, params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        params = checkParams(params);
        // Only a ServerCallback is given the params before the request starts; the GET path does
        // not do this.
        if (callback instanceof ServerCallback) {
            ((ServerCallback) callback).setRequestParams(params);
        }
        return execute(HttpMethod.POST, params, callback);
    }

    /**
     * 同步请求不提供cancelable方法
     */
    public <T> T getSync(RequestParams params, Callback.CommonCallback<T> callback) {
        params = checkParams(params);
        return executeSync(HttpMethod.GET, params, callback);
    }

    public <T> T postSync(RequestParams params, Callback.CommonCallback<T> callback) {
        params = checkParams(params);
        return executeSync(HttpMethod.POST, params, callback);
    }

    private <T> Callback.Cancelable execute(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
        params.setMethod(method);
        Callback.Cancelable cancelable = null;
        // When the callback itself implements Cancelable, it becomes the task's cancel handle;
        // otherwise the task gets null.
        if (callback instanceof Callback.Cancelable) {
            cancelable = (Callback.Cancelable) callback;
        }
        logRequest(method, params);
        HttpTask<T> task = new HttpTask<>(params, cancelable, callback);
        return x.task().start(task);
    }

    private <T> T executeSync(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
        params.setMethod(method);
        HttpTask<T> task = new HttpTask<>(params, null, callback);
        logRequest(method, params);
        T t = null;
        // Any failure of the blocking call is printed and swallowed, so callers receive null
        // instead of an exception.
        try {
            t = x.task().startSync(task);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return t;
    }

    private RequestParams checkParams(RequestParams requestParams) {
        if (requestParams == null) {
            return null;
        }
        return requestParams;
    }

    private void logRequest(HttpMethod method, RequestParams params) {
        List<KeyValue> keyValues = params.getStringParams();
        StringBuilder stringBuilder = new StringBuilder();
        for (KeyValue keyValue : keyValues) {
            stringBuilder.append(keyValue.key).append("=")
                    .append(keyValue.value).append(",");
        }
        CharSequence charSequence = "";
        // Drops the trailing comma: params a=1 and b=2 build "a=1,b=2," and log as "a=1,b=2". With
        // no params the text stays empty.
        if (stringBuilder.length() > 0) {
            charSequence = stringBuilder.subSequence(0, stringBuilder.length() - 1);
        }
        Logger.debug("request", "请求方式：" + method.toString() + ",请求url:" + params.toString() + "，请求参数：[" + charSequence.toString() + "]");
    }
}
