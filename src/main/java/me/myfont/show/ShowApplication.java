/*
 * Process-wide application object that initializes the third-party SDKs once in onCreate and
 * publishes itself through a static instance. It also holds state shared across screens.
 * Activities register with addActivity and removeActivity, so finishAllActivities can close every
 * tracked screen and then report the process end to the analytics agent. The signed-in user is
 * kept in memory and mirrored in UserDatabase. setUser and clearUser write the store first and
 * then update the cached copy, which getCurrentUser prefers.
 */
package me.myfont.show;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;

import cn.smssdk.SMSSDK;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.database.UserDatabase;
import me.myfont.show.model.User;

import org.xutils.x;

public class ShowApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until the framework has created the application.
     */
    private static ShowApplication instance = null;
    public static boolean listenersReady = false;
    public static boolean isInitialized = false;
    /**
     * Static, process-wide lists and flags meant for other classes; this class only declares them.
     */
    public static ArrayList<Font> fonts = new ArrayList<Font>();
    public static boolean hasLocalFonts = false;
    public static boolean isFirstLaunch = false;

    /**
     * 当前应用所有的Acitivitys
     */
    public List<Activity> activities = new LinkedList<Activity>();


    public static Rect screenBounds;
    public final static String FOUNDER_APP_KEY = "YOUR_FOUNDER_APP_KEY";

    private User currentUser;
    private UserDatabase userStore;

    public static ShowApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup, so code reached during initialization can already call
        // getInstance.
        instance = this;

        x.Ext.init(this);
        x.Ext.setDebug(false); // 输出debug日志

        // 各种SDK的初始化
        // 注册appid
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        UMShareAPI.get(this);

        MobclickAgent.setDebugMode(AppConfig.IS_DEBUG);
        MobclickAgent.openActivityDurationTrack(AppConfig.IS_DEBUG);
        Log.LOG = AppConfig.IS_DEBUG;
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        // Must be assigned here before any user accessor runs, because getCurrentUser, setUser and
        // clearUser use it without a null check.
        userStore = UserDatabase.getInstance();

        MobclickAgent.setDebugMode(AppConfig.IS_DEBUG);
        MobclickAgent.openActivityDurationTrack(AppConfig.IS_DEBUG);

        FounderFont.init(this, FOUNDER_APP_KEY);
        FounderFont.getInstance().setFontSaveFolderPath(StoragePaths.fontDownloadDir);
        FounderFont.setDebugMode(AppConfig.IS_DEBUG);

        FeedbackAPI.initAnnoy(instance, "YOUR_FEEDBACK_APP_KEY"); // 百川反馈
        // Options for the feedback screen; every value is passed as a string, so the audio switch
        // is "0" and the hide flag is "true".
        Map<String, String> uiCustom = new HashMap<>();
        uiCustom.put("themeColor", "#fd777e");    // 整体主题色
        uiCustom.put("sendBtnBgColor", "#fd777e"); // 发送按钮背景色
        uiCustom.put("sendBtnTextColor", "#ffffff"); // 发送按钮字体色
        uiCustom.put("enableAudio", "0");  // 是否支持发送录音
        uiCustom.put("chatInputPlaceholder", "请描述您遇到的问题或您的建议~"); // 聊天输入框的placeholder
        uiCustom.put("hideLoginSuccess", "true");         // 登陆成功后，是否隐藏登陆页面
        FeedbackAPI.setUICustomInfo(uiCustom);

        // Default loader configuration; init must run before ImageLoader.getInstance() is used to
        // display images.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes the activities in registration order, then empties the list so no finished activity
     * stays referenced.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();

        // Tells the analytics agent that the process is about to end.
        MobclickAgent.onKillProcess(instance);
    }

    public User getCurrentUser() {
        // The in-memory user wins. Only when none is cached is the stored user read, and that
        // result is not cached, so each later call goes back to the store.
        return currentUser != null ? currentUser : userStore.getUser();
    }

    public void setUser(User user) {
        userStore.saveUser(user);
        currentUser = user;
    }

    public void clearUser() {
        userStore.clearUser();
        // Caches an empty User instead of null, so getCurrentUser returns that empty object rather
        // than reading the store again.
        currentUser = new User();
    }

}
