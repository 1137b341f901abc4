package me.myfont.fontsdk;


import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.SdkConfig;
import stubs.server.StubServer;

/** Starts the stand-in server and the SDK the way the app does, and waits for async answers. */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** FounderFont.init against the stand-in, which refuses the app key, waited for until it has. */
    static void initRefused(Application application) {
        StubServer.start();
        // The flag is set to true first so the wait below sees the refusal turn it off. A false
        // left by an earlier test would otherwise end the wait at once.
        SdkConfig.fontCacheEnabled = true;
        FounderFont.init(application, "test-app-key");
        waitUntil(() -> !SdkConfig.fontCacheEnabled);
    }

    /**
     * The tests of the store begin behind the licence check: the stand-in always refuses it, so
     * they set the SDK to the state a passed check leaves (AppKeyCheckCallback with data other
     * than "false") themselves.
     */
    static void initBehindTheCheck(Application application) {
        initRefused(application);
        // Turning the flag back on after the refusal has landed leaves the state a passed check
        // would.
        SdkConfig.fontCacheEnabled = true;
    }

    static void waitUntil(BooleanSupplier condition) {
        me.myfont.show.AppTestSupport.waitUntil(condition);
    }

    /** Collects one answer of an SDK call. */
    static final class Answer<T> implements FontHttpCallback<T> {
        final AtomicReference<T> data = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        volatile boolean done;

        @Override
        public void onSuccess(T t) {
            data.set(t);
            done = true;
        }

        @Override
        public void onFailed(Exception e) {
            error.set(e);
            done = true;
        }

        /**
         * After onFailed this returns null; the exception stays in error.
         */
        T await() {
            waitUntil(() -> done);
            return data.get();
        }
    }
}
