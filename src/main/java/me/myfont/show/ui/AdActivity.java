/*
 * Shows a full-screen splash ad, loading its image from the local path in the "adInfo" extra, with
 * a skip label that counts down over four seconds. While the countdown runs, the main menu is
 * requested in the background. When the timer finishes or the user taps skip, openMainActivity
 * passes the menu list to MainActivity under "mainMenuInfo", but only if the list has arrived by
 * then. Tapping the image opens the ad link in a viewer without stopping the countdown. onDestroy
 * cancels the timer so onFinish cannot navigate from a destroyed activity.
 */
package me.myfont.show.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.api.MainMenuRepository;
import me.myfont.show.model.AdInfo;
import me.myfont.show.model.MainMenu;
import me.myfont.show.util.Logger;

/**
 * 闪屏广告页
 */
public class AdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Total countdown in milliseconds; with the one-second tick below, the label shows whole
     * seconds left.
     */
    public static final int splashDuration = 4000;
    public static final int tickInterval = 1000;

    private ImageView skipImageView;
    private AdInfo adInfo;

    private TextView skipTextView;
    private AdCountDownTimer countDownTimer;

    private ArrayList<MainMenu> mainMenus;
    /**
     * Java's default of 0 also covers the time before either callback has answered.
     */
    private int menuLoadState; // 首页数据加载状态，1-成功，0-失败

    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        super.onCreate(savedInstanceState);

        // initData must come before initViews because initViews reads adInfo. The timer's ticks
        // arrive through the main thread's message queue, so skipTextView is assigned before the
        // first tick runs.
        initData();
        initViews();
        loadMainMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews() {

        setContentView(R.layout.activity_ad);
        skipImageView = (ImageView) findViewById(R.id.activity_ad_iv);
        skipImageView.setOnClickListener(this);
        skipTextView = (TextView) findViewById(R.id.activity_ad_tv);
        skipTextView.setOnClickListener(this);

        // 读取启动图片
        try {
            // decodeFile returns null rather than throwing for an unreadable image, which leaves
            // the view blank. The catch handles cases such as a missing "adInfo" extra, where
            // adInfo is null.
            Bitmap bm = BitmapFactory.decodeFile(adInfo.getSplashLocalPath());
            skipImageView.setImageBitmap(bm);
        } catch (Exception e) {
            Logger.error(AdActivity.class.getSimpleName(), e.getMessage());
            finish();
        }
    }

    private void initData() {
        adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        countDownTimer = new AdCountDownTimer(splashDuration, tickInterval);
        countDownTimer.start();
    }

    private void loadMainMenu() {

        // The callback may arrive after openMainActivity has already run; in that case the result
        // is never passed on and MainActivity gets no menu extra.
        MainMenuRepository.getInstance().loadMainMenus(new MainMenuRepository.MenuCallback() {
            @Override
            public void onSuccess(ArrayList<MainMenu> result) {
                // 取得首页数据
                mainMenus = result;
                menuLoadState = 1;
            }

            @Override
            public void onError(String strResult) {
                menuLoadState = 0;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_ad_iv:
                // 打开网页
                try {
                    // Failures such as a null link or no app able to view the URI are only logged,
                    // and the countdown keeps running behind the viewer.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse(adInfo.getSplashLink());
                    intent.setData(contentUrl);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.error(AdActivity.class.getSimpleName(), e.getMessage());
                }
                break;
            case R.id.activity_ad_tv:
                // 跳过
                if (countDownTimer != null) {
                    // Cancelling first stops onFinish from launching MainActivity a second time.
                    countDownTimer.cancel();
                }
                openMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 打开首页
     */
    private void openMainActivity() {
        Intent intent = new Intent(AdActivity.this, MainActivity.class);
        // The extra is omitted while the menu request is pending or has failed, so the receiver
        // must handle its absence.
        if (mainMenus != null) {
            intent.putExtra("mainMenuInfo", mainMenus);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    /**
     * 广告图片倒计时
     */
    private class AdCountDownTimer extends CountDownTimer {

        private long intervalMillis;

        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            intervalMillis = countDownInterval;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates: 3990 ms left / 1000 gives 3, so the label reads "跳过 3".
            long seconds = (millisUntilFinished / intervalMillis);
            skipTextView.setText("跳过 " + seconds);
        }

        @Override
        public void onFinish() {
            // CountDownTimer delivers no tick at zero, so the final label is set here.
            skipTextView.setText("跳过 0");

            // 跳转到首页
            openMainActivity();
        }
    }

}
