/*
 * Builds the home screen from a menu list and opens the module activity chosen by each menu's link
 * value. One main-thread handler links the parts: it changes the background image every five
 * seconds through imageRotator, shows a menu preview after a button expands, puts every button
 * back after a collapse or launch, ends a two-second tap lockout, and shows the user's avatar. The
 * first tap on a menu button expands it and shows the start-make layout. A second tap, a
 * drag-expand, or the start-make layout then launches the module.
 */
package me.myfont.show.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.MainMenuRepository;
import me.myfont.show.api.PictureRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.ImageLoader2;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.model.HomePageImage;
import me.myfont.show.model.MainMenu;
import me.myfont.show.model.User;
import me.myfont.show.ui.dynamic.DynamicActivity;
import me.myfont.show.ui.expression.ExpressionActivity;
import me.myfont.show.ui.notepaper.NotepaperActivity;
import me.myfont.show.ui.user.MineActivity;
import me.myfont.show.ui.wallpaper.WallPaperMainActivity;
import me.myfont.show.view.CircleImageView;
import me.myfont.show.view.DragButton;
import me.myfont.show.view.ViewWrapper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra and cache key for the menu list. It holds the same string as
     * SplashActivity.MENU_INFO_KEY.
     */
    private static final String MENU_INFO_KEY = "mainMenuInfo";
    /**
     * Cache key for the last home image list. onError reads it back when the network load fails.
     */
    private static final String HOME_IMAGE_KEY = "homePageImage";

    /**
     * Back-press exit state. The first back press sets exitPending, and exitTimer clears it 1.5 s
     * later. The flag is static, so every instance of this activity shares it.
     */
    private Timer exitTimer = new Timer();
    private static Boolean exitPending = false;

    /**
     * Delay between background changes. It is also the first delay after images arrive or the
     * activity restarts.
     */
    private static final int IMAGE_ROTATE_DELAY_MS = 5000;
    /**
     * The codes below are the what values that handler switches on.
     */
    private static final int MSG_RESET_MENU = 1;
    private static final int MSG_ENABLE_TOGGLE = 2;
    private static final int MSG_SHOW_PREVIEW = 3;

    /**
     * Kept as fields so toggleExpand can ignore taps while either set is still running.
     */
    private AnimatorSet expandAnimator;
    private AnimatorSet collapseAnimator;

    private View warnLayout;
    private ImageView mineImage;
    private View logoLayout;
    private CircleImageView logoImage;
    private View startMakeLayout;
    private ImageView backgroundImage;
    private ArrayList<MainMenu> menus;
    private ShowConfig appConfig;
    private ArrayList<DragButton> menuButtons;
    private ArrayList<HomePageImage> homeImages;
    private PictureRepository homeImageManager;
    private CacheManager cacheStore;
    /**
     * Position in homeImages of the image imageRotator shows next. It wraps back to 0 after the
     * last entry.
     */
    private int imageIndex;
    /**
     * The currently expanded menu button, or null when none is expanded. The start-make layout
     * launches this button's module.
     */
    private View selectedButton;
    /**
     * Blocks repeated start-make taps until MSG_RESET_MENU clears it.
     */
    private boolean startLocked;
    /**
     * Cleared for 2 s after a launch by second tap or drag-expand, so a quick repeat does not
     * start a module twice.
     */
    private boolean toggleEnabled;
    private User currentUser;

    /**
     * The lists are created here, before onCreate, because loadHomeImages callbacks and the
     * handler read them.
     */
    public MainActivity() {
        homeImages = new ArrayList<>();
        menuButtons = new ArrayList<>();
        imageIndex = 0;
        startLocked = false;
        toggleEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content.
        // This feature enables the scene transition that launchModule uses in mode 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setTintSuppressed(true);
        super.onCreate(savedInstanceState);
        // Order matters: initViews builds buttons from menus and reads appConfig, and
        // loadHomeImages uses homeImageManager and cacheStore, all of which loadMenus sets.
        loadMenus();
        initViews();
        loadHomeImages();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Removing first keeps a restart from running two rotator chains. The repost needs images
        // because run() indexes homeImages.
        handler.removeCallbacks(imageRotator);
        if(homeImages.size() > 0)
            handler.postDelayed(imageRotator, IMAGE_ROTATE_DELAY_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
        // Runs on every resume so the avatar or profile icon follows login changes made while this
        // screen was hidden.
        refreshUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Background rotation stops while the activity is not visible, and onRestart starts it
        // again.
        handler.removeCallbacks(imageRotator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(imageRotator);
        ShowApplication.hasLocalFonts = true;
    }

    /**
     * Sets the shared helpers, then picks menus in this order: the intent extra, which is also
     * cached for later launches; otherwise the cached list; otherwise the repository defaults. The
     * result is never null when initViews runs.
     */
    private void loadMenus() {
        appConfig = new ShowConfig(MainActivity.this);
        homeImageManager = PictureRepository.getInstance();
        cacheStore = CacheManager.getInstance(MainActivity.this);
        menus = (ArrayList<MainMenu>) this.getIntent().getSerializableExtra(MENU_INFO_KEY);
        if (menus != null) {
            cacheStore.put(MENU_INFO_KEY, menus);
        } else {
            menus = (ArrayList<MainMenu>) cacheStore.get(MENU_INFO_KEY);
        }

        if (menus == null) {
            menus = MainMenuRepository.getInstance().getDefaultMenus();
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        setContentView(R.layout.activity_main);

        mineImage = (ImageView) findViewById(R.id.picture_mine_iv);
        mineImage.setOnClickListener(this);
        logoLayout = findViewById(R.id.main_logo_ll);
        logoLayout.setOnClickListener(this);
        logoImage = (CircleImageView) findViewById(R.id.main_logo_civ);

        warnLayout = findViewById(R.id.activity_main_warn_fl);
        warnLayout.setOnClickListener(this);
        GifImageView warnImage = (GifImageView) findViewById(R.id.activity_main_warn_iv);
        // A GIF decode failure is only printed. The overlay visibility below is set either way.
        try {
            warnImage.setImageDrawable(new GifDrawable(getResources(), R.mipmap.main_guide_bg));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The guide overlay shows until the user taps it once. onClick saves that dismissal with
        // setMainWarnStatus(true).
        warnLayout.setVisibility(appConfig.isMainWarnStatus() ? View.GONE : View.VISIBLE);

        // 设置背景
        backgroundImage = (ImageView) findViewById(R.id.activity_main_bg_iv);
        backgroundImage.setImageResource(R.mipmap.default_home_page_image);

        // 设置按钮
        LinearLayout buttons = (LinearLayout) findViewById(R.id.activity_main_button_ll);

        // 开始制作按钮
        startMakeLayout = findViewById(R.id.activity_main_start_make_fl);
        startMakeLayout.setOnClickListener(this);

        // 循环加载menu按钮
        int linkId;
        int buttonId;
        View shortBtn;
        // Each link value maps to a fixed view id. Any other value makes no button and is skipped.
        // For example, links [1, 7, 3] give only the dynamic and expression buttons.
        for (int i = 0; i < menus.size(); i++) {
            MainMenu menu = menus.get(i);

            linkId = menu.getMenuLink();
            shortBtn = null;
            buttonId = 0;
            switch (linkId) {
                case 1:
                    buttonId = R.id.dynamic_button;
                    shortBtn = createMenuButton(menu, buttonId);
                    break;
                case 3:
                    buttonId = R.id.expression_button;
                    shortBtn = createMenuButton(menu, buttonId);
                    break;
                case 5:
                    buttonId = R.id.letter_paper_button;
                    shortBtn = createMenuButton(menu, buttonId);
                    break;
                case 9:
                    buttonId = R.id.wall_paper_button;
                    shortBtn = createMenuButton(menu, buttonId);
                    break;
            }
            if (shortBtn == null) {
                continue;
            }
            // Every entry but index 0 gets a 5 dp top margin. The test uses the list index, so if
            // menu 0 is skipped, the first button shown still gets the margin.
            if (i != 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtil2.dpToPx(MainActivity.this, 5.0f);
                buttons.addView(shortBtn, params);
            } else {
                buttons.addView(shortBtn);
            }
        }
    }

    /**
     * Inflates one button with no parent, so the caller supplies layout params. The inner
     * DragButton gets the view id, the menu tag, and the click and drag listeners, and it is added
     * to menuButtons. The caller receives the inflated root. onClick and the handler work on the
     * DragButton.
     */
    @SuppressLint("InflateParams")
    private View createMenuButton(MainMenu menu, int id) {
        View buttonView = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_button, null);
        DragButton shortButton = (DragButton) buttonView.findViewById(R.id.main_button_ll);
        shortButton.setId(id);
        shortButton.setTag(R.id.main_menu, menu);
        shortButton.setOnClickListener(this);
        shortButton.setOnButtonDragListener(dragListener);
        // The background is cast to GradientDrawable and tinted with the menu colour. Any
        // exception from parsing the colour is logged, and the button keeps its layout colour.
        GradientDrawable shape = (GradientDrawable) shortButton.getBackground();
        try {
            shape.setColor(Color.parseColor(menu.getColorValue()));
        } catch (Exception e) {
            Logger.error(MainActivity.class.getSimpleName(), "menu button parse color error " + e.getMessage());
        }
        TextView buttonName = (TextView) buttonView.findViewById(R.id.main_button_name_tv);
        buttonName.setText(menu.getMenuName());
        menuButtons.add(shortButton);
        return buttonView;
    }

    /**
     * Asynchronously fetches the home images. Both callbacks put a non-empty list into homeImages
     * in reversed order and schedule the first rotation 5 s later. The success path caches the
     * fresh list; the error path falls back to that cache.
     */
    private void loadHomeImages() {
        homeImageManager.loadHomePageImages(new PictureRepository.HomeImageCallback() {
            @Override
            public void onSuccess(ArrayList<HomePageImage> images) {

                // 缓存首页图
                cacheStore.put(HOME_IMAGE_KEY, images);

                // An empty result leaves homeImages and the default background unchanged, so no
                // rotation starts.
                if (images.size() > 0) {
                    homeImages.clear();
                    Collections.reverse(images);
                    homeImages.addAll(images);
                    if(homeImages.size() > 0)
                        handler.postDelayed(imageRotator, IMAGE_ROTATE_DELAY_MS);
                }
            }

            @Override
            public void onError(String error) {
                Logger.error(MainActivity.class.getSimpleName(), "get home page image fail : " + error);
                ArrayList<HomePageImage> images = (ArrayList<HomePageImage>) cacheStore.get(HOME_IMAGE_KEY);
                if (images != null && images.size() > 0) {
                    homeImages.clear();
                    Collections.reverse(images);
                    homeImages.addAll(images);
                    if(homeImages.size() > 0)
                        handler.postDelayed(imageRotator, IMAGE_ROTATE_DELAY_MS);
                }
            }
        });
    }

    /**
     * Shows homeImages[imageIndex], then moves the index on cyclically: with 3 images it goes 0,
     * 1, 2, 0. It reposts itself only when there are at least two images, so a single image is
     * shown once. It assumes homeImages is non-empty, which every caller checks before posting.
     */
    private Runnable imageRotator = new Runnable() {
        @Override
        public void run() {
            if(homeImages.size() > 1)
                handler.postDelayed(this, IMAGE_ROTATE_DELAY_MS);
            HomePageImage image = homeImages.get(imageIndex);
            // A back id of "default" shows the bundled image. Other entries load their full URL,
            // or the thumbnail URL when the full URL is empty.
            if ("default".equals(image.getBackId())) {
                ImageLoader2.loadResourceWithDrawable(
                        MainActivity.this.getBaseContext(),
                        backgroundImage,
                        R.mipmap.default_home_page_image,
                        backgroundImage.getDrawable()
                );
            } else {
                String imageUrl = image.getBackUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = image.getBackThumUrl();
                }
                // The fade starts from the current drawable. With only one image it starts from
                // the bundled default instead.
                Drawable ppp = backgroundImage.getDrawable();
                if (homeImages.size() == 1) {
                    ppp = getResources().getDrawable(R.mipmap.default_home_page_image);
                }
                ImageLoader2.loadWithFade(
                        MainActivity.this.getBaseContext(),
                        backgroundImage,
                        imageUrl,
                        ppp
                );
            }
            imageIndex++;
            int iSzie = homeImages.size();
            if (imageIndex == iSzie) {
                imageIndex = 0;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Returns every button to its collapsed look: 15 sp text, opaque arrow, 89 dp
                // width. It also hides start-make, clears the selection, and unlocks start.
                // Rotation then restarts after 1 ms, or the default background returns when there
                // are no images.
                case MSG_RESET_MENU:
                    for (DragButton button : menuButtons) {
                        TextView menuSize = (TextView) button.findViewById(R.id.main_button_name_tv);
                        menuSize.setTextSize(15.0f);
                        ImageView menuArrow = (ImageView) button.findViewById(R.id.main_button_arrow_iv);
                        menuArrow.setAlpha(1.0f);
                        button.getLayoutParams().width = DensityUtil2.dpToPx(MainActivity.this, 89);
                        button.requestLayout();
                    }
                    startMakeLayout.setVisibility(View.GONE);
                    selectedButton = null;

                    if (homeImages.size() > 0) {
                        handler.removeCallbacks(imageRotator);
                        handler.postDelayed(imageRotator, 1);
                    } else {
                        ImageLoader2.loadResourceWithDrawable(
                                MainActivity.this.getBaseContext(),
                                backgroundImage,
                                R.mipmap.default_home_page_image,
                                backgroundImage.getDrawable()
                        );
                    }
                    startLocked = false;
                    break;

                // Ends the 2 s lockout set by onExpand or a second tap in toggleExpand.
                case MSG_ENABLE_TOGGLE:
                    toggleEnabled = true;
                    break;

                // Fades the background to the menu's explain image. The placeholder is the bgResId
                // that toggleExpand stored on the menu just before posting this message.
                case MSG_SHOW_PREVIEW:
                    MainMenu menu = (MainMenu) msg.obj;
                    ImageLoader2.loadWithFade(
                            MainActivity.this.getBaseContext(),
                            backgroundImage,
                            menu.getExplainUrl(),
                            getResources().getDrawable(menu.getBgResId())
                    );
                    break;

                // 301 is the user-refresh message sent by refreshUser. The avatar layout shows
                // when isLoggedIn is true, which refreshUser sets to the login state.
                case 301:
                    // currentUser must be set before this runs. refreshUser assigns it before
                    // sending the message.
                    if (AppConstants.isLoggedIn) {
                        mineImage.setVisibility(View.GONE);
                        logoLayout.setVisibility(View.VISIBLE);
                        // The avatar is cached on disk from its source, with the default portrait
                        // as placeholder until it loads.
                        Glide.with(MainActivity.this)
                                .load(currentUser.getShowPicUrl())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.mipmap.default_portrait)
                                .into(logoImage);
                    } else {
                        mineImage.setVisibility(View.VISIBLE);
                        logoLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * A drag-collapse schedules the full reset after 100 ms. A drag-expand launches the module
     * straight away, under the same 2 s lockout as a second tap.
     */
    private DragButton.ButtonDragListener dragListener =  new DragButton.ButtonDragListener() {
        @Override
        public void onCollapse(View view) {
            handler.sendEmptyMessageDelayed(MSG_RESET_MENU, 100);
        }

        @Override
        public void onExpand(View view) {
            if (!toggleEnabled) return;
            toggleEnabled = false;
            launchModule(view, null, 1);
            handler.sendEmptyMessageDelayed(MSG_ENABLE_TOGGLE, 2000);
        }
    };

    /**
     * views on click actions
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Menu buttons log an analytics event and then toggle. Start-make launches the selected
        // module with a shared-element transition. The profile icon and avatar both open
        // MineActivity. Tapping the overlay dismisses it for good.
        switch (view.getId()) {
            case R.id.dynamic_button:
                Map<String, String> map = new HashMap<String, String>();
                map.put("on_click",
                        "动态文字button");
                MobclickAgent.onEvent(this,
                        "main_module_button", map);
                toggleExpand(view, R.mipmap.main_dynamic_bg);
                break;

            case R.id.expression_button:
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("on_click",
                        "图文表情button");
                MobclickAgent.onEvent(this,
                        "main_module_button", map1);
                toggleExpand(view, R.mipmap.main_expression_bg);
                break;

            case R.id.letter_paper_button:
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("on_click",
                        "精美便签button");
                MobclickAgent.onEvent(this,
                        "main_module_button", map2);
                toggleExpand(view, R.mipmap.main_letter_paper_bg);
                break;

            case R.id.wall_paper_button:
                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("on_click",
                        "壁纸button");
                MobclickAgent.onEvent(this,
                        "main_module_button", map3);
                toggleExpand(view, R.mipmap.main_wallpaper_bg);
                break;

            case R.id.activity_main_start_make_fl:
                // The lock stays set until a MSG_RESET_MENU runs, which launchModule schedules 1.5
                // s later.
                if (startLocked) return;
                startLocked = true;
                Map<String, String> map4 = new HashMap<String, String>();
                map4.put("on_click",
                        "开始制作button");
                MobclickAgent.onEvent(this,
                        "main_module_button", map4);
                // Mode 2 passes the start-make image as the shared element for the transition.
                launchModule(selectedButton, view.findViewById(R.id.activity_main_start_make_iv), 2);
                break;

            case R.id.picture_mine_iv:
            case R.id.main_logo_ll:
                Intent mineCenterIntent = new Intent(MainActivity.this, MineActivity.class);
                startActivity(mineCenterIntent);
                break;

            case R.id.activity_main_warn_fl:
                appConfig.setMainWarnStatus(true);
                warnLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps the button's menu link to an activity class. Mode 2 on Lollipop and later uses a scene
     * transition on layout; every other case slides. A null button returns at once with nothing
     * scheduled. Otherwise a reset is always scheduled 1.5 s later, even when the link matches no
     * activity.
     */
    private void launchModule(View button, View layout, int mode) {
        if (button == null) {
            return;
        }
        Intent launchIntent = null;
        MainMenu menu = (MainMenu) button.getTag(R.id.main_menu);
        int linkId = menu.getMenuLink();
        switch (linkId) {
            case 1:
                launchIntent = new Intent(MainActivity.this, DynamicActivity.class);
                break;
            case 3:
                launchIntent = new Intent(MainActivity.this, ExpressionActivity.class);
                break;
            case 5:
                launchIntent = new Intent(MainActivity.this, NotepaperActivity.class);
                break;
            case 9:
                launchIntent = new Intent(MainActivity.this, WallPaperMainActivity.class);
                break;
            default:
                break;
        }
        if (launchIntent != null) {
            if (mode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(launchIntent, ActivityOptions.makeSceneTransitionAnimation(this, layout, "sharedView").toBundle());
            } else {
                startActivity(launchIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
        handler.sendEmptyMessageDelayed(MSG_RESET_MENU, 1500);
    }

    /**
     * Does nothing while either animator runs. Tapping the already expanded button launches its
     * module. Otherwise the previous button collapses (width 108 to 89, text 18 to 15, arrow fades
     * in over 300 ms) and the new one expands the reverse way. Rotation stops, and the preview is
     * posted after 300 ms, when the expansion ends.
     */
    private void toggleExpand(final View newView, int drawableId) {
        if (
            !(expandAnimator != null && expandAnimator.isRunning()) &&
            !(collapseAnimator != null && collapseAnimator.isRunning())
        ) {
            if (startMakeLayout.getVisibility() == View.GONE) {
                startMakeLayout.setVisibility(View.VISIBLE);
            }
            if (selectedButton != null) {
                if (selectedButton == newView) {
                    if (!toggleEnabled) return;
                    toggleEnabled = false;
                    launchModule(selectedButton, null, 1);
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_TOGGLE, 2000);
                    return;
                }
                final View button = selectedButton;
                ObjectAnimator collapseSize = ObjectAnimator.ofInt(new ViewWrapper(button), "width", 108, 89);
                ObjectAnimator collapseTextSize = ObjectAnimator.ofFloat(
                        (TextView) button.findViewById(R.id.main_button_name_tv),
                        "textSize",
                        18.0f, 15.0f
                );
                ObjectAnimator collapseArrowAlpha = ObjectAnimator.ofFloat(
                        (ImageView) button.findViewById(R.id.main_button_arrow_iv),
                        "alpha",
                        0.0f, 1.0f
                );
                collapseAnimator = new AnimatorSet();
                collapseAnimator.playTogether(collapseSize, collapseTextSize, collapseArrowAlpha);
                collapseAnimator.setDuration(300);
                collapseAnimator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The final width is set as pixels converted from 89 dp, the same
                            // resting width that MSG_RESET_MENU restores.
                            button.getLayoutParams().width = DensityUtil2.dpToPx(MainActivity.this, 89);
                            button.requestLayout();
                        }
                    }
                );
                collapseAnimator.start();
            }

            final View button = newView;
            selectedButton = button;

            ObjectAnimator expandSize = ObjectAnimator.ofInt(new ViewWrapper(button), "width", new int[]{89, 108}).setDuration(300L);
            ObjectAnimator expandTextSize = ObjectAnimator.ofFloat(
                    (TextView) button.findViewById(R.id.main_button_name_tv),
                    "textSize",
                    15.0f, 18.0f
            );
            ObjectAnimator expandArrowAlpha = ObjectAnimator.ofFloat(
                    (ImageView) button.findViewById(R.id.main_button_arrow_iv),
                    "alpha",
                    1.0f, 0.0f
            );
            expandAnimator = new AnimatorSet();
            expandAnimator.playTogether(expandSize, expandTextSize, expandArrowAlpha);
            expandAnimator.setDuration(300);
            expandAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The final expanded width is pixels converted from 108 dp, applied when
                        // the animation ends.
                        button.getLayoutParams().width = DensityUtil2.dpToPx(MainActivity.this, 108);
                        button.requestLayout();
                    }
                }
            );
            expandAnimator.start();

            // Stopping the rotator keeps it from replacing the preview. MSG_RESET_MENU restarts
            // it.
            handler.removeCallbacks(imageRotator);
            MainMenu menu = (MainMenu) button.getTag(R.id.main_menu);
            // The shared menu object carries the drawable id to the MSG_SHOW_PREVIEW case, which
            // uses it as the fade placeholder.
            menu.setBgResId(drawableId);
            Message msg = handler.obtainMessage();
            msg.what = MSG_SHOW_PREVIEW;
            msg.obj = menu;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Reads the current user from the application and publishes its login state in
     * AppConstants.isLoggedIn. It then sends message 301 so the handler swaps the icon and the
     * avatar.
     */
    private void refreshUser() {
        currentUser = new User();
        currentUser = ShowApplication.getInstance().getCurrentUser();
        AppConstants.isLoggedIn = currentUser.isLogin();
        handler.sendEmptyMessage(301);
    }

    /**
     * A first back press shows a toast and opens a 1.5 s window. A second press inside that window
     * finishes all activities. The method returns false for every key without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                exitPending = true; // 防止重弹
                ToastUtils.show(this, getString(R.string.click_exit_app));
                TimerTask exitTask = new TimerTask() {

                    @Override
                    public void run() {
                        exitPending = false;

                    }
                };
                // The task runs on the timer's own thread and only clears the flag.
                exitTimer.schedule(exitTask, 1500);
            } else {
                ShowApplication.getInstance().finishAllActivities();
            }
        }
        return false;
    }
}
