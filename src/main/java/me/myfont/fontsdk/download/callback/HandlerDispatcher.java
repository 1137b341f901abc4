/*
 * Moves download status events and HTTP task results from the thread that produces them onto the
 * thread of the Handler given at construction. Both entry points follow the same path: return at
 * once when no callback is attached, copy the needed fields into final locals, then post a
 * Runnable that turns the numeric code into one callback call. The Handler is the only state, so
 * callbacks run on its looper in the order they were posted.
 */
package me.myfont.fontsdk.download.callback;

import android.os.Handler;

import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.download.DownloadStatus;
import me.myfont.fontsdk.download.EventDispatcher;
import me.myfont.fontsdk.download.ResponseSink;
import me.myfont.fontsdk.download.TaskResult;

/**
 * Posts download events and request results to the handler's thread (the main thread) and calls
 * the callbacks there. The forwarders reuse one status or result object for every event, so the
 * values are copied before posting.
 */
public class HandlerDispatcher implements EventDispatcher, ResponseSink {

    /**
     * Fixed for the object's life; every callback in this class runs on this Handler's thread.
     */
    private final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(DownloadStatus status) {
        final FontDownloadCallback callback = status.getCallback();
        // Without a callback nothing is posted, so events for an unwatched task cost no message.
        if (callback == null) {
            return;
        }
        final int code = status.getStatus();
        final long time = status.getTime();
        final long length = status.getLength();
        final long finished = status.getFinished();
        final int percent = status.getPercent();
        final boolean acceptRanges = status.isAcceptRanges();
        final Exception exception = status.getException();
        // The Runnable reads only the copied locals, so it reports the status as it was at this
        // call even when it runs later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Codes as DownloadEventForwarder sends them.
                switch (code) {
                    case 100:
                        callback.onStarted();
                        break;
                    case 101:
                        callback.onDownloadPaused();
                        break;
                    case 102:
                        callback.onDownloadCanceled();
                        break;
                    // Passes the status's time value, not its length, as onConnected's first
                    // argument.
                    case 103:
                        // onProgressUpdate carries the content length in the time field.
                        callback.onConnected(time, acceptRanges);
                        break;
                    case 104:
                        callback.onProgress(length, finished, percent);
                        break;
                    case 106:
                        callback.onCompleted();
                        break;
                    case 107:
                        callback.onConnecting();
                        break;
                    case 108:
                        callback.onFailed(exception);
                        break;
                    // Any code not listed, such as 105, is dropped without a callback.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void deliver(TaskResult result) {
        final FontHttpCallback callback = result.getCallback();
        if (callback == null) {
            return;
        }
        final int code = result.getCode();
        final Object data = result.getData();
        final Exception error = result.getError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // ResponseForwarder.onSuccess delivers its result under 205, STATE_RUNNING.
                if (code == TaskResult.STATE_RUNNING) {
                    callback.onSuccess(data);
                } else if (code == TaskResult.STATE_FAILED) {
                    callback.onFailed(error);
                }
            }
        });
    }
}
