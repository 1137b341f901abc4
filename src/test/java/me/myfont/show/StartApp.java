/*
 * Launches the app's first screen with the intent a launcher sends, then follows each screen it
 * starts by building that activity in turn, until MainActivity is reached or six pictures have
 * been taken. Every screen goes through open, which runs the clock for 1.5 s and then calls show.
 * show bumps the shared counter `shown`, which both numbers the picture files and bounds the loop
 * in start. runFor mixes simulated main-looper time with short real sleeps, so replies from other
 * threads can arrive while the clock moves.
 */
package me.myfont.show;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.myfont.show.ui.GuideActivity;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): launches SplashActivity under Robolectric the way a phone's launcher
 * does, against the stand-in servers, and follows the screens it opens to MainActivity. For each
 * screen it prints the activity and the texts shown, and saves a picture to target/screens.
 * On the guide it does what a person does: swipes to the last page and taps the start button; on the
 * menu it taps the first-time hint away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Relative to the working directory; start creates it before the first picture is written.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts pictures, not screens: the guide is pictured twice (on opening and after the swipe),
     * so Splash, Guide, Guide, Main gives 01 to 04.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        // Done before the first open, because FileOutputStream in show fails when the folder is
        // missing.
        screens.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName("me.myfont.show", SplashActivity.class.getName());
        Activity activity = open(SplashActivity.class, launch);
        // The limit of six pictures stops the walk if screens keep opening one another without
        // reaching MainActivity.
        while (!(activity instanceof MainActivity) && shown < 6) {
            if (activity instanceof GuideActivity) {
                ViewPager pager = activity.findViewById(R.id.view);
                // The pager's last index is the page count minus one, so with 3 pages it moves to
                // item 2 before the button is clicked.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                runFor(Duration.ofMillis(500));
                show(activity);
                activity.findViewById(R.id.start_btn).performClick();
            }
            // Polls for up to 120 × 250 ms = 30 s of clock time.
            Intent next = waitForNextScreen(activity);
            // Nothing started means the walk ends here without a failure; the hint step below is
            // skipped too.
            if (next == null) {
                System.out.println("No further screen opened by " + activity.getClass().getSimpleName());
                return;
            }
            // The class comes from the intent's component by name; asSubclass throws
            // ClassCastException if it is not an Activity.
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        // If the loop stopped on the picture limit this may be another screen; findViewById then
        // returns null, which the check covers.
        View firstTimeHint = activity.findViewById(R.id.activity_main_warn_fl);
        if (firstTimeHint != null && firstTimeHint.getVisibility() == View.VISIBLE) {
            firstTimeHint.performClick();
            runFor(Duration.ofMillis(500));
            show(activity);
        }
    }

    private Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Lets delayed posts and network replies land before the picture is taken.
        runFor(Duration.ofMillis(1500));
        show(controller.get());
        return controller.get();
    }

    private Intent waitForNextScreen(Activity activity) {
        for (int i = 0; i < 120; i++) {
            // getNextStartedActivity removes the intent from the queue; an intent with no
            // component is passed over, and polling continues.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            runFor(Duration.ofMillis(250));
        }
        return null;
    }

    /** Lets the main thread's clock run on, with real time for the network threads to answer. */
    private static void runFor(Duration duration) {
        // Steps of 50 ms: 500 ms gives 10 steps and about 200 ms of real sleep; a length not
        // divisible by 50 rounds up to a whole step.
        for (long ms = 0; ms < duration.toMillis(); ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Incremented before the name is built, so the first file is 01-SplashActivity.png.
        shown++;
        String name = String.format("%02d-%s", shown, activity.getClass().getSimpleName());
        File png = new File(screens, name + ".png");
        // A view not yet laid out has width and height 0, which createBitmap refuses, so 320 × 470
        // is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + shown + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        System.out.println("  picture: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views end the walk for their whole subtree, so hidden texts are not
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
