/*
 * Hosts three store tabs (recommended, all fonts and themes) as fragments in one container, and
 * switches between them by hiding and showing instead of replacing. onCreate binds the views and
 * listeners. It then either reuses the fragments the fragment manager restored by tag, or creates
 * and adds all three with the first one visible. onTabSelected, called from the top indicator,
 * moves the indicator and swaps the visible fragment, while back and search clicks go through
 * onClick. A five-second timer sets delayPassed and is cancelled in onDestroy.
 */
package me.myfont.show.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.view.MyStoreTopIndicator;

/**
 * 类说明 ：字库的主界面
 */
public class FontStoreMainActivity extends BaseActivity implements View.OnClickListener,
        MyStoreTopIndicator.StoreTabListener {

    private MyStoreTopIndicator topIndicator;
    private ImageView searchButton;
    private TextView titleView;
    private RelativeLayout backLayout;

    private RecommendFontFragment listFragment;
    private AllFontFragment categoryFragment;
    private FontThemeFragment themeFragment;

    private boolean delayPassed = false;
    private Timer timer;

    /**
     * Logs a back event to the analytics agent before the default back handling. The header back
     * button calls this method too, so both routes are counted.
     */
    @Override public void onBackPressed() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("on_click", "返回button");
        MobclickAgent.onEvent(this, "list_of_fonts", map);// 统计列表内字体
        super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontstore_main);
        bindViews();
        initData();
        initExtras();
        bindListeners();
        startDelayTimer();
        // After a restore the fragment manager has already recreated the fragments under their
        // tags. They are looked up here because adding them again would stack duplicates in the
        // container.
        if (savedInstanceState != null) {
            listFragment = (RecommendFontFragment) getSupportFragmentManager().findFragmentByTag("list");
            categoryFragment = (AllFontFragment) getSupportFragmentManager().findFragmentByTag("category");
            themeFragment = (FontThemeFragment) getSupportFragmentManager().findFragmentByTag("theme");
        }
        // On a fresh start, or when any tag lookup fails, all three fragments are created and
        // added.
        if (listFragment == null || categoryFragment == null || themeFragment == null) {
            listFragment = new RecommendFontFragment();
            categoryFragment = new AllFontFragment();
            themeFragment = new FontThemeFragment();
            setupFragments();
        } else {
            // The tab indicator starts on the first tab again, so the restored fragments follow.
            getSupportFragmentManager().beginTransaction()
                    .hide(categoryFragment).hide(themeFragment).show(listFragment).commit();
        }
    }

    private void setupFragments() {
        // add the three tab fragments to the container and show only the first
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // These tags match the lookups in onCreate. All three fragments stay attached, so
        // switching tabs keeps each fragment's state.
        transaction.add(R.id.fra_store_content, listFragment, "list")
                .add(R.id.fra_store_content, categoryFragment, "category")
                .add(R.id.fra_store_content, themeFragment, "theme");
        transaction.hide(categoryFragment).hide(themeFragment).show(listFragment);
        transaction.commit();
    }

    private void startDelayTimer() {
        // The guard stops a second call from starting another timer. The task runs on the Timer's
        // own thread after 5000 ms.
        if (!delayPassed && timer == null) {
            timer =new Timer();
            timer.schedule(new TimerTask() {
                @Override public void run() {
                    delayPassed = true;
                }
            }, 5000);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancelling ends the timer thread if the activity closes before the delay has passed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void bindViews() {
        topIndicator = (MyStoreTopIndicator)findViewById(R.id.my_top_indicator);
        titleView = (TextView)findViewById(R.id.head_mine_title_rl);
        titleView.setText("手迹字体云");
        searchButton = (ImageView)findViewById(R.id.search_img_bt);
        backLayout = (RelativeLayout)findViewById(R.id.head_mine_back_rl);
    }

    private void initData() {
    }

    private void initExtras() {
    }

    private void bindListeners() {
        topIndicator.setOnMyTopIndicatorListener(this);
        searchButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Each branch also moves the indicator so it matches the visible fragment. A position outside
     * 0 to 2 commits an empty transaction and leaves the indicator unchanged.
     */
    @Override public void onTabSelected(int position) {
        // switch the visible fragment to the selected tab
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position == 0) {
            topIndicator.selectTab(this,0);
            transaction.hide(categoryFragment).hide(themeFragment).show(listFragment);
        }
        if (position == 1) {
            topIndicator.selectTab(this,1);
            transaction.hide(themeFragment).hide(listFragment).show(categoryFragment);
        }
        if (position == 2) {
            topIndicator.selectTab(this,2);
            transaction.hide(listFragment).hide(categoryFragment).show(themeFragment);
        }
        transaction.commit();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_mine_back_rl: {
                onBackPressed();
            }
            break;
            case R.id.search_img_bt: {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            }
            break;
            default : {
            }
            break;
        }
    }
}
