/*
 * Robolectric tests that walk the app's start path: splash to guide on a first launch, or to the
 * ad screen once the current version is saved, then on to the main menu; menu buttons that open a
 * maker or spring back; titles placed under the status-bar tint; and the user store surviving a
 * reopen. Each test builds real activities, feeds the intent one screen started into the next, and
 * moves time on with AppTestSupport helpers. The tests share app-wide state through ShowConfig,
 * ShowApplication and the UserDatabase singleton.
 */
package me.myfont.show.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.database.UserDatabase;
import me.myfont.show.model.MainMenu;
import me.myfont.show.model.User;
import me.myfont.show.ui.dynamic.DynamicActivity;
import me.myfont.show.ui.notepaper.NotepaperActivity;
import me.myfont.show.ui.user.MineActivity;
import me.myfont.show.util.ShowConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void theFirstLaunchShowsTheGuideAndEndsOnTheMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guideIntent = AppTestSupport.nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The splash hands the menu list to the guide as a serializable extra; index 3 is the
        // fourth entry, whose name is checked again later on the fourth main-menu button.
        ArrayList<MainMenu> menus = (ArrayList<MainMenu>) guideIntent.getSerializableExtra("mainMenuInfo");
        assertEquals("最美壁纸", menus.get(3).getMenuName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.view);
        // Page index 2 is the third guide page; running the clock for 500 ms lets the page change
        // settle before the start button is clicked.
        pager.setCurrentItem(2);
        AppTestSupport.runFor(Duration.ofMillis(500));
        guide.findViewById(R.id.start_btn).performClick();
        Intent mainIntent = AppTestSupport.nextStarted(guide);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        LinearLayout buttons = main.findViewById(R.id.activity_main_button_ll);
        // One button per menu entry, so four here, matching the four-entry list checked above.
        assertEquals(4, buttons.getChildCount());
        TextView last = buttons.getChildAt(3).findViewById(R.id.main_button_name_tv);
        assertEquals("最美壁纸", last.getText().toString());
        // Going through the guide must leave no pending version upgrade, so the next launch would
        // not show the guide again.
        assertTrue(new ShowConfig(main).hasVersionUpgrade() == false);
    }

    @Test
    public void aLaterLaunchWithAnAdGoesThroughTheAdScreen() {
        // With the current version saved there is no upgrade, so the splash chooses the ad screen
        // instead of the guide.
        new ShowConfig(ShowApplication.getInstance()).saveCurrentVersion();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent adIntent = AppTestSupport.nextStarted(splash);
        assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        // Five seconds lets the ad screen's own timing run out and start the main menu without any
        // tap.
        AppTestSupport.runFor(Duration.ofSeconds(5));
        Intent mainIntent = AppTestSupport.nextStarted(ad);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(ad.isFinishing()); // back from the menu leaves the app
    }

    @Test
    public void aMenuButtonOpensItsMaker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap and the 400 ms wait let the button's reaction finish before the start-make area
        // is clicked.
        AppTestSupport.tap(main.findViewById(R.id.dynamic_button));
        AppTestSupport.runFor(Duration.ofMillis(400));
        main.findViewById(R.id.activity_main_start_make_fl).performClick();

        Intent maker = AppTestSupport.nextStarted(main);
        assertEquals(DynamicActivity.class.getName(), maker.getComponent().getClassName());
    }

    @Test
    public void aMenuButtonLetGoPartWayWiderSpringsBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.dynamic_button);
        int width = button.getLayoutParams().width;
        // The drag is let go part way, and 600 ms gives the spring-back time; the width must then
        // equal the layout width read before the drag.
        AppTestSupport.drag(button, 10, 10, 30, 0);
        AppTestSupport.runFor(Duration.ofMillis(600));
        assertEquals(width, button.getLayoutParams().width);
    }

    @Test
    public void tintedScreensShowTheirTitleBelowTheStatusBarTint() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertBelowTheTint(mine, mine.findViewById(R.id.head_mine_title_rl));

        // A maker lays its own tint once its opening picture has faded.
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        View panel = note.findViewById(R.id.note_bg);
        AppTestSupport.waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertBelowTheTint(note, note.findViewById(R.id.title_center_tv));
    }

    /** SystemBarTintManager's tint is a view of the status bar's colour laid on the window's decor. */
    private static void assertBelowTheTint(Activity screen, View title) {
        // Only direct children of the decor are scanned, and of those only a non-group view with a
        // plain colour background equal to colorPrimary counts as the tint; if several match, the
        // last one's bottom is kept.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        int tintBottom = -1;
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (!(child instanceof ViewGroup) && child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == screen.getColor(R.color.colorPrimary)) {
                tintBottom = child.getBottom();
            }
        }
        // tintBottom stays at -1 when no tint view is found, which fails here.
        assertTrue(tintBottom > 0);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // getLocationInWindow writes x into at[0] and y into at[1], so the title's top must sit at
        // or below the tint's bottom edge.
        assertTrue(at[1] >= tintBottom);
    }

    @Test
    public void theUserStoreKeepsTheUserAcrossARestart() {
        User user = new User();
        user.setUserId("u1");
        user.setNick("Lin");
        user.setLogin(true);
        ShowApplication.getInstance().setUser(user);

        // Closing the store before reading it back means the user must come from what was written,
        // as after a restart.
        UserDatabase.getInstance().close();
        User stored = UserDatabase.getInstance().getUser();

        assertEquals("u1", stored.getUserId());
        assertEquals("Lin", stored.getNick());
        assertTrue(stored.isLogin());
        // Clearing the user has to reach the store too: the user read back afterwards is no longer
        // logged in.
        ShowApplication.getInstance().clearUser();
        assertTrue(!UserDatabase.getInstance().getUser().isLogin());
    }
}
