package me.myfont.show;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as the tests start it (robolectric.properties): ShowApplication on a phone with a status
 * bar, and before each test's body the answer to the SDK's app-key check that its start sent (the
 * stand-in refuses it) is let in, so that the refusal and its toast never fall into the middle of a
 * test.
 */
public class TestShowApplication extends ShowApplication implements TestLifecycleApplication {

    /**
     * xUtils keeps the first app it is given for as long as the JVM runs; each test's app is let in
     * afresh, as a new process on a phone would be, so that xUtils' files go to this test's folders.
     */
    @Override
    public void onCreate() {
        try {
            Field app = org.xutils.x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * BaseActivity lays SystemBarTintManager's tint over the status bar, and the screens keep their
     * content below it with android:fitsSystemWindows, as on a phone. Robolectric simulates no status
     * bar unless asked, and 4.18.1 asks through its package-private SystemUi.
     */
    @Override
    public void beforeTest(Method method) {
        try {
            Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
            Method defaultDisplay = systemUi.getMethod("systemUiForDefaultDisplay");
            Field standard = systemUi.getField("STANDARD_STATUS_BAR");
            Method setBehavior = systemUi.getMethod("setStatusBarBehavior", standard.getType());
            defaultDisplay.setAccessible(true);
            standard.setAccessible(true);
            setBehavior.setAccessible(true);
            setBehavior.invoke(defaultDisplay.invoke(null), standard.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("appkey不可用或app被禁用"));
        ShadowToast.reset();
    }

    @Override
    public void afterTest(Method method) {
    }
}
