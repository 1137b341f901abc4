package me.myfont.show.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.time.Duration;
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

    /**
     * Seeded from the clock so each run starts at a different number and numbers from earlier runs
     * are unlikely to repeat; the modulo keeps it within eight digits.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Shared by all tests, so the pause between taps also holds across test boundaries.
     */
    private static long lastClick;

    private UserSteps() {
    }

    /** The answer of a UserRepository call, waited for; a failure fails the test. */
    public static final class Answer<T> implements UserRepository.UserCallback, UserRepository.RegisterCallback,
            UserRepository.GetCallback {
        /**
         * Holds a User or a String, whichever callback fired; null means no answer yet.
         */
        private Object value;

        @Override
        public void onSuccess(User user) {
            value = user;
        }

        @Override
        public void onSuccess(String data) {
            value = data;
        }

        @Override
        public void onFailure(String errorMsg) {
            // Fails the test with the repository's message instead of leaving await waiting.
            throw new AssertionError(errorMsg);
        }

        @SuppressWarnings("unchecked")
        public T await() {
            // A success carrying null never ends this wait.
            AppTestSupport.waitUntil(() -> value != null);
            return (T) value;
        }
    }

    /** An 11-digit number no account of the stand-in server holds yet. */
    public static String newPhone() {
        // 139 plus the counter padded to eight digits, e.g. counter 1234 gives 13900001234.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Opens a screen with the intent (null: none); closeAll destroys it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the screen through create, start and resume; keeping the controller lets
        // closeAll tear it down.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen the activity started next, opened. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = AppTestSupport.nextStarted(from);
        // Fails at once if the screen started something other than the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** A tap; xUtils' click handlers drop a click that comes within 300 ms (real time) of the last one. */
    public static void click(Activity activity, int id) {
        // 320 ms leaves 20 ms over the 300 ms window; the wait uses real time because the handlers
        // measure real time.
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
        // Lets work the tap posts run before the next step.
        AppTestSupport.runFor(Duration.ofMillis(50));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view of the dialog shown last. */
    public static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.runFor(Duration.ofMillis(50));
    }

    /** Waits for the child to finish, then hands its result to the parent as the system does. */
    public static void returnResult(Activity child, Activity parent) {
        AppTestSupport.waitUntil(child::isFinishing);
        // The child's own starting intent serves as the request intent, which is how the shadow
        // matches the result to the parent's request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppTestSupport.runFor(Duration.ofMillis(50));
    }

    /** Registers the phone with the password at the stand-in server, through the app's repository. */
    public static User register(String phone, String password) {
        // The repository answers through callbacks; await blocks the test until one of them fires.
        Answer<User> answer = new Answer<>();
        UserRepository.getInstance().register(phone, password, answer);
        return answer.await();
    }

    /** A registered account (password abc123), logged in the way the login screens store it. */
    public static User loggedIn(String phone) {
        User user = register(phone, "abc123");
        // Mirrors what the login screens store: a user marked logged in and set on the
        // application.
        user.setLogin(true);
        ShowApplication.getInstance().setUser(user);
        return user;
    }

    /**
     * Ends what a test leaves: its screens are destroyed, as the system destroys finished ones (which
     * takes their SMS and EventBus registrations away), the user is logged out and QQ and WeChat are
     * not installed.
     */
    public static void closeAll() {
        for (ActivityController<?> screen : screens) {
            try {
                // A screen that was already destroyed throws here; the rest must still be torn
                // down.
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        screens.clear();
        // After the screens, so handlers they left registered are also removed.
        SMSSDK.unregisterAllEventHandler();
        ShowApplication.getInstance().clearUser();
        Tencent.clearTestAccount();
        WXAPIFactory.setWXAppInstalled(false);
    }
}
