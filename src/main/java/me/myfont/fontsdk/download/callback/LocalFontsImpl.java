/*
 * Bridges a local-font listing request to a background task: onStart hands a new
 * LocalFontsTaskImpl to the executor, and that task's result comes back through onSuccess or
 * onError, which pass it to the ResultCallback and record a status code.
 */
package me.myfont.fontsdk.download.callback;

import java.util.concurrent.Executor;

import me.myfont.fontsdk.config.ThreadConfig;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.download.DownloadTask.DownloadTaskCallback;
import me.myfont.fontsdk.download.ResultCallback;
import me.myfont.fontsdk.download.SimpleCallback;
import me.myfont.fontsdk.util.FontLog;

public class LocalFontsImpl implements SimpleCallback, DownloadTaskCallback {

    private static final String TAG = "LocalFontsImpl";

    private DataManager fontDb;
    private Executor executor;
    private ResultCallback listener;
    private ThreadConfig config;

    /**
     * Holds 201, 205 or 208 depending on which of onCancel, onSuccess or onError ran last; in this
     * class it is only written and logged.
     */
    private int status;

    public LocalFontsImpl(DataManager fontDb, ResultCallback listener, Executor executor, String url, ThreadConfig config) {
        this.fontDb = fontDb;
        this.listener = listener;
        this.executor = executor;
        this.config = config;
        init();
    }

    private void init() {
        FontLog.info(TAG, "init||");

    }


    @Override
    public void onStart() {
        FontLog.info(TAG, "start||");
        // Each call submits a fresh task, so calling onStart twice reads the database twice and
        // reports twice.
        executor.execute(new LocalFontsTaskImpl(fontDb, this));
    }


    @Override
    public void onFinish() {
    }


    @Override
    public void onCancel() {
        FontLog.info(TAG, "onHttpStarted||");
        status = 201;
        // Cancellation reaches the listener as completion, not as an error.
        listener.onComplete();
    }

    @Override
    public void onError(Exception exception) {
        FontLog.info(TAG, "onHttpFailed");
        status = 208;
        listener.onError(exception);
        // onFinish has an empty body, so this call adds nothing beyond the listener call above.
        onFinish();
        FontLog.info(TAG, "onHttpFailed" + "|Status|" + status);
        FontLog.info(TAG, "onHttpFailed" + "|DownloadException|" + exception);
    }

    @Override
    public void onSuccess(Object fonts) {
        FontLog.info(TAG, "onHttpCompleted||");
        status = 205;
        listener.onSuccess(fonts);
        onFinish();
        FontLog.info(TAG, "onHttpCompleted" + "|Status|" + status);
        FontLog.info(TAG, "onHttpCompleted" + "|Fonts|" + fonts);
    }


}
