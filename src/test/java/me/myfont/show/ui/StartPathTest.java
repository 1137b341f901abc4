package me.myfont.show.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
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
        ArrayList<MainMenu> menus = (ArrayList<MainMenu>) guideIntent.getSerializableExtra("mainMenuInfo");
        assertEquals("最美壁纸", menus.get(3).getMenuName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.view);
        pager.setCurrentItem(2);
        AppTestSupport.runFor(Duration.ofMillis(500));
        guide.findViewById(R.id.start_btn).performClick();
        Intent mainIntent = AppTestSupport.nextStarted(guide);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        LinearLayout buttons = main.findViewById(R.id.activity_main_button_ll);
        assertEquals(4, buttons.getChildCount());
        TextView last = buttons.getChildAt(3).findViewById(R.id.main_button_name_tv);
        assertEquals("最美壁纸", last.getText().toString());
        assertTrue(new ShowConfig(main).hasVersionUpgrade() == false);
    }

    @Test
    public void aLaterLaunchWithAnAdGoesThroughTheAdScreen() {
        new ShowConfig(ShowApplication.getInstance()).saveCurrentVersion();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent adIntent = AppTestSupport.nextStarted(splash);
        assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        AppTestSupport.runFor(Duration.ofSeconds(5));
        Intent mainIntent = AppTestSupport.nextStarted(ad);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
    }

    @Test
    public void aMenuButtonOpensItsMaker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.tap(main.findViewById(R.id.dynamic_button));
        AppTestSupport.runFor(Duration.ofMillis(400));
        main.findViewById(R.id.activity_main_start_make_fl).performClick();

        Intent maker = AppTestSupport.nextStarted(main);
        assertEquals(DynamicActivity.class.getName(), maker.getComponent().getClassName());
    }

    @Test
    public void theUserStoreKeepsTheUserAcrossARestart() {
        User user = new User();
        user.setUserId("u1");
        user.setNick("Lin");
        user.setLogin(true);
        ShowApplication.getInstance().setUser(user);

        UserDatabase.getInstance().close();
        User stored = UserDatabase.getInstance().getUser();

        assertEquals("u1", stored.getUserId());
        assertEquals("Lin", stored.getNick());
        assertTrue(stored.isLogin());
        ShowApplication.getInstance().clearUser();
        assertTrue(!UserDatabase.getInstance().getUser().isLogin());
    }
}
