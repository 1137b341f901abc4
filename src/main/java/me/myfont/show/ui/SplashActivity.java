/*
 * Shows the version and, at the same time, loads either the main menus, when ShowConfig reports a
 * version upgrade, or a splash ad whose image Glide downloads on a worker thread. The callbacks
 * set loadResult, and an 8 s countdown polls it each second. Once loading has settled, it opens
 * GuideActivity with the menus, or for the ad path AdActivity on success and MainActivity
 * otherwise. If loading has not settled when the countdown ends, onFinish opens the same targets
 * anyway.
 */
package me.myfont.show.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import me.myfont.show.R;
import me.myfont.show.api.AdRepository;
import me.myfont.show.api.MainMenuRepository;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.model.AdInfo;
import me.myfont.show.model.MainMenu;

public class SplashActivity extends BaseActivity {

    /**
     * Same string as MainActivity's menu key. Here it names the extra passed to GuideActivity.
     */
    public static final String MENU_INFO_KEY = "mainMenuInfo";
    public static final String AD_INFO_KEY = "adInfo";
    private AdInfo adInfo;
    public static final int TICK_MS = 1000;
    public static final int COUNTDOWN_MS = 8000;
    private ArrayList<MainMenu> menus;
    // -1 while loading, 1 on success, 0 on failure
    private int loadResult = -1;
    /**
     * Set once in initState. It decides which load runs and which screen opens next.
     */
    private boolean showGuide;
    private SplashActivity.SplashCountDown countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreen();

        super.onCreate(savedInstanceState);

        // initState must come before loadData, which reads showGuide. The countdown starts before
        // any loading begins.
        initState();

        initViews();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending tick or finish from starting an activity after this one is
        // gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initState() {
        showGuide = new ShowConfig(this).hasVersionUpgrade();

        countDownTimer = new SplashCountDown(COUNTDOWN_MS, TICK_MS);
        countDownTimer.start();
    }

    private void initViews() {
        setContentView(R.layout.activity_splash);
        TextView versionView = (TextView) this.findViewById(R.id.activity_splash_version_tv);
        versionView.setText("v " + new SystemInfo(this).getVersionName());
    }

    private void loadData() {
        if (showGuide) {
            MainMenuRepository.getInstance().loadMainMenus(new MainMenuRepository.MenuCallback() {
                @Override
                public void onSuccess(ArrayList<MainMenu> menuList) {
                    menus = menuList;
                    loadResult = 1;
                }

                @Override
                public void onError(String error) {
                    loadResult = 0;
                }
            });
        } else {
            AdRepository.getInstance().loadSplashAd(new AdRepository.SplashAdCallback() {
                @Override
                public void onSplashAdLoaded(AdInfo adInfo) {
                    SplashActivity.this.adInfo = adInfo;
                    new Thread() {
                        @Override
                        public void run() {
                            // Integer.MIN_VALUE is Glide's original-size request. get() blocks
                            // until the download ends, which is why this runs on a separate
                            // thread.
                            FutureTarget<File> futureTarget = Glide.with(SplashActivity.this).load(SplashActivity.this.adInfo.getSplashUrl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                            try {
                                File cacheFile = futureTarget.get();
                                String localpath = cacheFile.getAbsolutePath();
                                SplashActivity.this.adInfo.setSplashLocalPath(localpath);
                                loadResult = 1;
                            } catch (InterruptedException  | ExecutionException e) {
                                Logger.error(SplashActivity.class.getSimpleName(), "" + e.getMessage());
                                loadResult = 0;
                            }
                        }
                    }.start();
                }

                @Override
                public void onError(String error) {
                    loadResult = 0;
                }
            });
        }
    }

    private void openAdOrMain() {
        // Success opens AdActivity. The ad is attached only when one was loaded.
        if (loadResult == 1) {
            Intent adActivity = new Intent(SplashActivity.this, AdActivity.class);
            if (adInfo != null) {
                adActivity.putExtra(AD_INFO_KEY, adInfo);
            }
            startActivity(adActivity);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // Failure opens MainActivity with no menu extra, so its loadMenus falls back to cached
            // or default menus.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    }

    private void openGuide() {
        Intent guideActivity = new Intent(SplashActivity.this, GuideActivity.class);
        // menus is still null when the load failed or was pending at timeout. GuideActivity then
        // gets no extra.
        if (menus != null) {
            guideActivity.putExtra(MENU_INFO_KEY, menus);
        }
        startActivity(guideActivity);
    }

    /**
     * Keeps the interval so onTick can turn the remaining time into whole ticks.
     */
    private class SplashCountDown extends CountDownTimer {
        private long intervalMs;

        SplashCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            intervalMs = countDownInterval;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The check passes once fewer than 7000 ms remain (6999 / 1000 = 6). The screen
            // therefore stays at least one second before a settled load moves on.
            if (millisUntilFinished / intervalMs <= 7 - 1) {
                if(showGuide) {
                    if(loadResult != -1) {
                        countDownTimer.cancel();
                        openGuide();
                        finish();
                    }
                } else {
                    if(loadResult != -1) {
                        countDownTimer.cancel();
                        openAdOrMain();
                        finish();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Reached only when no tick saw a settled load. A still-pending loadResult of -1 makes
            // openAdOrMain choose MainActivity.
            if (showGuide) {
                openGuide();
                finish();
            } else {
                openAdOrMain();
                finish();
            }
        }
    }

}
