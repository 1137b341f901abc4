package me.myfont.show.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import me.myfont.show.AppTestSupport;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.Constants;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.User;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.TypefaceCache;

import org.robolectric.shadows.ShadowNetworkInfo;

/** What the store's tests share: a phone as left by no earlier test, a signed-in user, Wi-Fi, list taps. */
final class StoreSupport {

    static final String OWNER_PHONE = "13800138000";

    private StoreSupport() {
    }

    /**
     * Behind the app-key check (the stand-in always refuses that licence check; see
     * AppTestSupport.behindTheAppKeyCheck), with no downloads, fonts or user left by another test
     * of this JVM (the download queue and the font folders outlive a test).
     */
    static void freshPhone() {
        AppTestSupport.behindTheAppKeyCheck();
        leaveNothing();
    }

    /** Clears what a test of the store leaves behind it in this JVM, the user signed out. */
    static void leaveNothing() {
        DownloadManager.getDownloadTasks().clear();
        ShowApplication.fonts.clear();
        ShowApplication.isInitialized = false;
        TypefaceCache.clearCache();
        ShowApplication.getInstance().clearUser();
        Constants.isLogin = false;
        delete(new File(StoragePaths.fontDownloadDir));
        delete(new File(StoragePaths.localFontDir));
    }

    /** The owner of the stand-in's exclusive fonts, signed in. */
    static void signIn() {
        User user = new User();
        user.setUserId("u7");
        user.setNick("Lin");
        user.setMobileNumber(OWNER_PHONE);
        user.setLogin(true);
        ShowApplication.getInstance().setUser(user);
        Constants.isLogin = true;
    }

    static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) ShowApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void onMobileData() {
        ConnectivityManager manager = (ConnectivityManager) ShowApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A tap on the list's row at the adapter position, as the list reports it to its listener; the
     * main thread is not run on after it.
     */
    static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * A click on a view whose listener xUtils binds (@Event): xUtils drops a click that comes less
     * than 300 ms after the one before it on any such view, so this first lets that time pass.
     */
    static void clickBoundView(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    /** The last row of a list with a load-more footer: its footer, tapped. */
    static void tapFooter(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pulling the list down from its top and letting go, as for a pull-to-refresh. */
    static void pullDown(ListView list) {
        AppTestSupport.touch(list, MotionEvent.ACTION_DOWN, 100, 10);
        for (int y = 60; y <= 510; y += 50) {
            AppTestSupport.touch(list, MotionEvent.ACTION_MOVE, 100, y);
        }
        AppTestSupport.touch(list, MotionEvent.ACTION_UP, 100, 510);
    }

    /**
     * Runs the main thread one message at a time (the network threads going on meanwhile) until
     * the condition holds, so a state that lasts for a single message can be seen.
     */
    static void stepUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
