package me.myfont.show;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as the tests start it (robolectric.properties): ShowApplication, and before each test's
 * body the answer to the SDK's app-key check that its start sent (the stand-in refuses it) is
 * let in, so that the refusal and its toast never fall into the middle of a test.
 */
public class TestShowApplication extends ShowApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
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
