/*
 * Base screen for the app's activities. onCreate registers the activity with the application
 * singleton, makes the status bar translucent, tints it unless tinting is turned off, and hides
 * the support action bar; onDestroy unregisters it. The protected flags and color are read only
 * inside onCreate, so a subclass must set them before calling super.onCreate. The same holds for
 * calling setTintSuppressed or enterFullScreen.
 */
package me.myfont.show.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;

public class BaseActivity extends AppCompatActivity {

    /**
     * Cached in onCreate so onDestroy can remove this activity from the list it was added to.
     */
    private ShowApplication showApp;

    protected int statusBarColor = R.color.colorPrimary;// 状态栏颜色

    private boolean fullScreen = false;

    // 是否启用给状态栏着色功能
    protected boolean statusBarTintEnabled = true;
    // 是否禁止给状态栏着色
    protected boolean tintSuppressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showApp = ShowApplication.getInstance();
        showApp.addActivity(this);
        // 去除状态栏背景
        setTranslucentFlag(true);
        // Tinting needs both conditions: enabled must be true and suppressed must be false, or the
        // step is skipped.
        if (statusBarTintEnabled && !tintSuppressed) {
            tintStatusBar(statusBarColor);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showApp.removeActivity(this);
    }

    /**
     * 设置是否强制不给状态栏着色
     */
    protected void setTintSuppressed(boolean tintSuppressed) {
        this.tintSuppressed = tintSuppressed;
    }

    /**
     * 设置状态栏颜色
     */
    protected void tintStatusBar(int colorRes) {
        // Skipped once enterFullScreen has run, because the status bar is hidden then. A new tint
        // manager is built on every call: the status bar gets colorRes and the navigation bar is
        // tinted transparent.
        if (!fullScreen) {
            com.readystatesoftware.systembartint.SystemBarTintManager systemBarTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setNavigationBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintResource(colorRes);
            systemBarTintManager.setNavigationBarTintResource(android.R.color.transparent);
        }
    }

    // 进入全屏模式，这样状态栏和actionbar都会消失
    protected void enterFullScreen() {
        // Android requires requestWindowFeature before content is set, and fullScreen must already
        // be true when onCreate reaches its tint step, so call this before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = true;
    }

    /**
     * 设置状态栏全透明
     */
    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        // Below API 19 nothing changes. Otherwise on=true ORs FLAG_TRANSLUCENT_STATUS into the
        // window flags and on=false masks it out, leaving every other bit as it was.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }
    }

}
