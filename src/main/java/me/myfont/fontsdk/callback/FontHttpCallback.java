package me.myfont.fontsdk.callback;

/**
 * Result of an HTTP request, delivered either as parsed data or as an exception.
 */
public interface FontHttpCallback<T> {

    /**
     * http callback
     *
     * @param data
     */
    void onSuccess(T data);

    /**
     * if http exception
     *
     * @param e
     */
    void onFailed(Exception e);

}
