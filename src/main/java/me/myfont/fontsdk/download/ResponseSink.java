package me.myfont.fontsdk.download;

/**
 * Receives the outcome of a request, carried as a {@link TaskResult}, for its callback.
 */
public interface ResponseSink {

    /**
     * The whole outcome arrives as one TaskResult; nothing else is passed.
     */
    void deliver(TaskResult result);
}
