package me.myfont.show.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import cn.smssdk.SMSSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import me.myfont.show.AppTestSupport;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.UserRepository;
import me.myfont.show.model.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What a person does on the user screens: taps, typing, and the system handing results back. */
public final class UserSteps {

    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private static long lastClick;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private UserSteps() {
    }

    /** An 11-digit number no account of the stand-in server holds yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** The screen the activity started next, opened. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = AppTestSupport.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Opens a screen with the intent (null: none); closeAll destroys it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Ends what a test leaves: its screens are destroyed, as the system destroys finished ones (which
     * takes their SMS and EventBus registrations away), the user is logged out and QQ and WeChat are
     * not installed.
     */
    public static void closeAll() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        screens.clear();
        SMSSDK.unregisterAllEventHandler();
        ShowApplication.getInstance().clearUser();
        Tencent.clearTestAccount();
        WXAPIFactory.setWXAppInstalled(false);
    }

    /** A tap; xUtils' click handlers drop a click that comes within 300 ms (real time) of the last one. */
    public static void click(Activity activity, int id) {
        long wait = lastClick + 320 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastClick = System.currentTimeMillis();
        activity.findViewById(id).performClick();
        AppTestSupport.runFor(java.time.Duration.ofMillis(50));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view of the dialog shown last. */
    public static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(id).performClick();
        AppTestSupport.runFor(java.time.Duration.ofMillis(50));
    }

    /** Waits for the child to finish, then hands its result to the parent as the system does. */
    public static void returnResult(Activity child, Activity parent) {
        AppTestSupport.waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppTestSupport.runFor(java.time.Duration.ofMillis(50));
    }

    /** Registers the phone with the password at the stand-in server, through the app's repository. */
    public static User register(String phone, String password) {
        User[] registered = new User[1];
        UserRepository.getInstance().register(phone, password, new UserRepository.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                registered[0] = user;
            }

            @Override
            public void onFailure(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        AppTestSupport.waitUntil(() -> registered[0] != null);
        return registered[0];
    }

    /** A registered account, logged in the way the login screens store it. */
    public static User loggedIn(String phone) {
        User user = register(phone, "abc123");
        user.setLogin(true);
        ShowApplication.getInstance().setUser(user);
        return user;
    }
}
