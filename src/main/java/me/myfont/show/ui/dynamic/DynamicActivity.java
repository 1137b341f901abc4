/*
 * Runs a dynamic-text screen in which one text view plays one of three effects, picked in
 * DynamicAnimFragment and reported through animListener. Effect 1 is a looping TranslateAnimation,
 * effect 2 is a typewriter (TypingThread posts to messageHandler), and effect 3 is driven through
 * animController. Bottom tabs swap four fragments that are added once, and edited text comes back
 * through onActivityResult, which restarts the current effect. Sharing shows a modal progress
 * dialog and builds a GIF, a frame sequence or a JPEG, chosen by animStarted and animType. The
 * worker threads shown here reach the views by posting to messageHandler or startHandler, or
 * through runOnUiThread, and each share path ends by opening NotepaperShareActivity.
 */
package me.myfont.show.ui.dynamic;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.DynamicAnim;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.notepaper.NoteFontListFragment;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.animatetext.HTextView;

/**
 * "动效"页面 Activity
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Makes messageHandler call animController.render(). This class never sends it itself, but
     * messageHandler is passed to animController's constructor.
     */
    private static final int MSG_ANIM_REFRESH=101;
    private static final int MSG_RESERVED_103                   =   103;
    /**
     * Largest height and width the typed text has reached. onActivityResult resets them to the
     * view's size after each edit, and every MSG_UPDATE_TEXT raises them. Being static, one pair
     * is shared by every instance.
     */
    public static int sMaxTextHeight ;
    public static int sMaxTextWidth ;
    private static final int MSG_ANIM_START=1;     // 开启动画
    private static final int MSG_SHARE_START=2;    // 准备分享
    private static final int MSG_UPDATE_TEXT=3;    // 刷新显示的文本
    private static final int MSG_CLEAR_TEXT=4;     // 清空显示的文本
    private static final int MSG_RESET_TEXT=5;     // 重置显示的文本
    private static final int MSG_START_CAPTURE=6;  // 开始捕获动画帧
    /**
     * Opens the share screen on the file named by animController.getOutputFileName() under the
     * tmep directory. Unlike MSG_SHARE_START, it does not pass extra_match_parent.
     */
    public static final int MSG_SHARE_PATH=1000;
    /**
     * Opens the share screen on the String path carried in msg.obj.
     */
    public static final int MSG_SHARE_OBJ=201;
    private static final int MSG_SHARE_TEMP=1000;
    /** GIF/帧 帧延时 */
    public static final int FRAME_INTERVAL_MS = 150;

    /**
     * Public static value that no code in this class reads or writes.
     */
    public static int sPendingIndex = 0;

    /** 分享页面标记 */
    private int shareClicked = 0;

    /** 是否开启动画 */
    private boolean animStarted = false;

    /**
     * Built in onCreate with messageHandler, showText and textBgImage. The flash effect (type 3)
     * and its share recording run through it, and reset() is called whenever another effect takes
     * over.
     */
    private TextShootGenerator animController;

    /**
     * Current effect: 1 scroll, 2 typewriter, 3 flash, as mapped in animListener. It is 0 until
     * the first onResume sets it to 1.
     */
    private int animType;
    /** 从右到左滚动的效果 */
    private TranslateAnimation scrollAnimation;

    /**
     * The show area. Its width sets the scroll distance and its size sets the GIF canvas, and it
     * is the view captured for the JPEG share and for each typewriter frame.
     */
    private RelativeLayout showLayout;
    private RelativeLayout showLayoutAlt;
    /**
     * Image behind the text, captured and cropped into each frame of the scrolling GIF.
     */
    private ImageView textBgImage;
    private LinearLayout bgTabLayout;//背景切换tab
    private LinearLayout styleTabLayout;//样式切换tab
    private LinearLayout effectTabLayout;//效果切换tab
    private LinearLayout fontTabLayout;//字体切换tab
    /**
     * The view that plays every effect. Its tag under R.id.expression_show_text holds the raw
     * edited text, which the share button checks and the editor receives.
     */
    private HTextView showText;
    private LinearLayout bgLayout;

    /**
     * Four panels stacked in one container. Only one is visible at a time, and the tab cases in
     * onClick switch between them.
     */
    private NoteFontListFragment notepaperFragment;
    private DynamicLayoutFragment layoutFragment;
    private DynamicEffectFragment effectFragment;
    private DynamicAnimFragment animFragment;
    /**
     * Non-cancelable progress dialog shown while a share file is built. The share cases of
     * messageHandler cancel it, as does onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Cover image that startHandler fades out once the startup delay ends.
     */
    private ImageView flagBgImage;
    /**
     * Handles the single delayed startup message posted from onResume; it treats any message the
     * same way.
     */
    private Handler startHandler;

    /**
     * 绘制要展示文本的线程,封装要展示的文本，需要打字机效果的
     */
    private TypingThread typingThread;

    /** 显示的文本 */
    private char[] textChars;
    /** 打字机效果的完整文本 */
    private String fullText = "";


    /** 逐字显示的文本缓存 */
    private StringBuilder typedBuffer = new StringBuilder();


    /**
     * Path of the file handed to the share screen. It is set to a .gif for scrolling, a .jpg when
     * no effect has started, or a tmep file for flash.
     */
    private String gifPath;
    /**
     * Encoder for the typewriter share, built by FrameCaptureThread once every frame is captured.
     */
    private GifWriter gifWriter;
    /**
     * Frames captured for the typewriter share, one per typing step. The list is replaced when
     * typing starts and when a typewriter share begins, so old frames are dropped.
     */
    private List<Bitmap> gifBitmaps = new ArrayList<Bitmap>();

    private String pendingText = "";

    /** 需要分享 */
    private boolean sharePending;

    /**
     * Counts resumes so the 1.5 s startup delay runs only on the first onResume.
     */
    private int resumeCount = 0;

    @Override
    public void onBackPressed() {
        // finish() comes first, and the slide pair then replaces the default exit transition.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must be called before setContentView, which initViews calls after
        // super.onCreate, so it sits at the very top.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setTintSuppressed(true);

        super.onCreate(savedInstanceState);
        // The handler and the views must exist before animController is built, because its
        // constructor takes showText and textBgImage.
        initStartHandler();
        initViews();
        ShowApplication.isFirstLaunch = false;
        // Seeded with the layout's initial text. Later edits reach it through setText in
        // onActivityResult.
        animController = new TextShootGenerator(
                showText.getText().toString(),
                messageHandler, showText,textBgImage);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The sleep runs on a plain thread so the main thread stays free. After 1500 ms the
        // message goes to startHandler, which needs the main thread.
        if(resumeCount==0){
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startHandler.sendEmptyMessage(1);
                }
            }.start();
            resumeCount++;
        }
        // 页面滚动效果

        if (!animStarted) {
            // animStarted is never set back to false, so this block runs on the first resume only
            // and starts the scroll effect by default.
            animStarted = true;
            animType = 1;
            animController.reset();
            showText.clearAnimation();
            resetAnimation();
            // The width stays 0 until the first layout pass, so startScrollAnimation could not
            // compute its distance earlier.
            showText.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (showText.getMeasuredWidth() > 0) {
                                // animType was just set to 1, so MSG_ANIM_START starts the scroll.
                                messageHandler.sendEmptyMessageDelayed(MSG_ANIM_START, 10);
                                // Removing the listener once the width is known keeps later layout
                                // passes from restarting the animation.
                                showText.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only scroll mode still holds a running scroll. Switching to type 2 or 3 already
        // cancelled it in animListener.
        if (animType == 1 && scrollAnimation != null)
            scrollAnimation.cancel();
        if (progressDialog != null)
            progressDialog.cancel();
        animController.stop();
        // The typing thread loops until interrupted, so it is stopped with the screen.
        stopTyping();
    }

    /**
     * Creates the startup handler. On its message it tints the system bars, fades the cover over
     * 300 ms, shows the background layout and records the show area's on-screen bounds.
     */
    private void initStartHandler() {
        startHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // 状态栏着色
                SystemBarTintManager tintManager = new SystemBarTintManager(DynamicActivity.this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.colorPrimary);
                tintManager.setNavigationBarTintResource(android.R.color.transparent);
                ObjectAnimator.ofFloat(flagBgImage, "alpha", 1, 0).setDuration(300).start();
                bgLayout.setVisibility(View.VISIBLE);

                // post waits until showLayout is laid out, so getGlobalVisibleRect returns real
                // bounds. The rect is stored in the static ShowApplication.screenBounds.
                showLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowApplication.screenBounds = new Rect();
                        showLayout.getGlobalVisibleRect(ShowApplication.screenBounds);
                        Log.e("aaa", "rect:" + ShowApplication.screenBounds);
                    }
                });
            };
        };
    }

    /**
     * Binds the title bar, show area and four tab buttons, all of which send their clicks to
     * onClick. It then creates the fragments and wires animFragment's selections to animListener.
     */
    private void initViews() {
        setContentView(R.layout.activity_dynamic);
        View backView = findViewById(R.id.title_back_rl);
        View backViewIv = findViewById(R.id.title_back_iv);
        backViewIv.setBackgroundResource(R.drawable.notepaper_back_bg);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        View shareView = findViewById(R.id.title_right_rl);
        View shareViewTv = findViewById(R.id.title_right_tv);
        shareViewTv.setBackgroundResource(R.drawable.notepaper_share_bg);
        shareView.setOnClickListener(this);
        shareView.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.title_center_tv);
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setText(R.string.dynamic_text);

        flagBgImage = (ImageView)findViewById(R.id.activity_dynamic_flag_bg);
        bgLayout = (LinearLayout)findViewById(R.id.activity_dynamic_bg);
        showLayout = (RelativeLayout) findViewById(R.id.activity_dynamic_show_rl);

        showLayoutAlt = (RelativeLayout) findViewById(R.id.activity_dynamic_show_rl2);

        textBgImage = (ImageView) findViewById(R.id.activity_dynamic_show_text_bg_iv);
        showText = (HTextView) findViewById(R.id.activity_dynamic_show_text_rl);
        // The same dimension decides, in the scrolling share, whether the captured text must be
        // cropped to its real line height.
        showText.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_height));
        showText.setAdaptLetterSpacing(0.016f);
        showText.setOnClickListener(this);
        TextView addTextView = (TextView) findViewById(R.id.activity_dynamic_add_text_edit_tv);
        addTextView.setOnClickListener(this);
        bgTabLayout = (LinearLayout) findViewById(R.id.activity_dynamic_bt_bg_ll);
        bgTabLayout.setOnClickListener(this);
        styleTabLayout = (LinearLayout) findViewById(R.id.activity_dynamic_bt_style_ll);
        styleTabLayout.setOnClickListener(this);
        effectTabLayout = (LinearLayout) findViewById(R.id.activity_dynamic_bt_effect_ll);
        effectTabLayout.setOnClickListener(this);
        fontTabLayout = (LinearLayout) findViewById(R.id.activity_dynamic_bt_font_ll);
        fontTabLayout.setOnClickListener(this);
        // The background tab starts highlighted to match animFragment, which setupFragments shows
        // first.
        setTabColors(bgTabLayout, R.color.white, R.color.pink_fd777e);

        notepaperFragment = new NoteFontListFragment();
        layoutFragment = new DynamicLayoutFragment();
        effectFragment = new DynamicEffectFragment();
        animFragment = new DynamicAnimFragment();
        animFragment.setAnimListener(animListener);
        setupFragments();
    }

    /**
     * Adds all four fragments once and afterwards only hides or shows them, so each keeps its
     * state across tab switches.
     */
    private void setupFragments() {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();
        fragTransaction.
                add(R.id.activity_dynamic_fra_content,animFragment)
                .add(R.id.activity_dynamic_fra_content, effectFragment)
                .add(R.id.activity_dynamic_fra_content, layoutFragment)
                .add(R.id.activity_dynamic_fra_content, notepaperFragment);
        fragTransaction
                .hide(effectFragment)
                .hide(layoutFragment)
                .hide(notepaperFragment)
                .show(animFragment);
        fragTransaction.commit();
    }

    /**
     * Tints one tab. It needs at least two children, and the second must be a Button because of
     * the cast. A tab with fewer children is left unchanged.
     */
    private void setTabColors(LinearLayout layout,int txtColorId,int backgroundColorId) {
        if (layout.getChildCount() > 1) {
            //底部图标颜色Drawable
           layout.getChildAt(0).setBackgroundColor(getResources().getColor(backgroundColorId));
            Button textView = (Button) layout.getChildAt(1);
            layout.setBackgroundColor(getResources().getColor(backgroundColorId));
            textView.setTextColor(getResources().getColor(txtColorId));
        }
    }

    /**
     * Turns every tab gray on white, then highlights the given one in white on pink, so exactly
     * one tab looks selected.
     */
    private void selectTab(LinearLayout layout){
        setTabColors(bgTabLayout, R.color.gray_666666, R.color.white);
        setTabColors(styleTabLayout, R.color.gray_666666, R.color.white);
        setTabColors(effectTabLayout, R.color.gray_666666, R.color.white);
        setTabColors(fontTabLayout, R.color.gray_666666, R.color.white);
        setTabColors(layout, R.color.white, R.color.pink_fd777e);

    }


    /**
     * 重置逐字显示的 View
     */
    private void resetAnimation() {
        // Removing every pending message drops queued MSG_ANIM_START, capture and text updates, so
        // they cannot run against the newly chosen effect.
        messageHandler.removeCallbacksAndMessages(null);
        typedBuffer.delete(0, typedBuffer.length());
        stopTyping();
    }

    /**
     * 开启逐字输出
     */
    private void startTyping() {
        // The text is snapshot before the thread starts, because TypingThread and
        // FrameCaptureThread both iterate textChars.
        prepareText();
        gifBitmaps = new ArrayList<Bitmap>();
        typingThread = new TypingThread();
        typingThread.start();
    }

    /** 退出逐字输出 */
    public synchronized void stopTyping() {
        // The field is cleared before interrupt(), so later callers see no thread even while the
        // old one is still ending. The interrupt makes its next sleep throw, which ends run().
        if (typingThread != null) {
            Thread dummy = typingThread;
            typingThread = null;
            dummy.interrupt();
        }
    }

    /** 打字机效果所需参数初始化 */
    private void prepareText() {
        // fullText and textChars keep the whole text, and the view is blanked so typing starts
        // from an empty area.
        fullText = showText.getText().toString();
        textChars = showText.getText().toString().toCharArray();
        showText.setText("");
    }
    /** start scroll animation */
    private void startScrollAnimation() {
        // Clearing the old animation first keeps repeated calls from stacking animations.
        if (scrollAnimation != null)
            scrollAnimation.cancel();
        showText.clearAnimation();
        // 开始的位置 = (父控件的宽度 - 子控件的宽度) / 2 + 子控件的宽度
        int mWidth1 = showLayout.getWidth();
        int mWidth2 = showText.getWidth();
        // Offset that places the text just past the parent's right edge when the text is centered.
        // For parent 1080 and text 400: 340 + 400 = 740, so the text moves from +740 to −740 and
        // leaves fully at the left.
        int x1 = (mWidth1 - mWidth2) / 2 + mWidth2;
        int x2 = -((mWidth1 - mWidth2) / 2 + mWidth2);
        scrollAnimation = new TranslateAnimation(x1, x2, 0, 0);
        scrollAnimation.setRepeatMode(Animation.RESTART);
        // Restart repeat with Integer.MAX_VALUE makes the 3000 ms linear pass loop for as long as
        // the screen shows.
        scrollAnimation.setRepeatCount(Integer.MAX_VALUE);
        scrollAnimation.setZAdjustment(0);
        scrollAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
        scrollAnimation.setDuration(3000);
        showText.setAnimation(scrollAnimation);
        showText.startAnimation(scrollAnimation);
        // Setting the type here also covers callers that did not set it, such as animListener's
        // type 1 branch.
        animType = 1;
    }
    /**
     * Switches the effect when animFragment reports a selection. Choosing the effect already
     * running does nothing. Each branch stops the other effects before starting its own.
     */
    private OnAnimationChangeListener animListener = new OnAnimationChangeListener() {
        @Override
        public void onAnimationChanged(DynamicAnim dynamicAnim) {
            Logger.error("cyl","dynamicAnim:"+dynamicAnim.toString());
            if (1 == dynamicAnim.getType()) {
                if (1 != animType) {
                    // Leaving typing or flash: controller, view animation, pending messages and
                    // the typing thread are all stopped before the scroll restarts.
                    animController.reset();
                    showText.clearAnimation();
                    animStarted = true;
                    resetAnimation();
                    startScrollAnimation();
                }
            } else if (2 == dynamicAnim.getType()) {
                if (2 != animType) {
                    // The typewriter starts from whatever text the view currently holds, since
                    // startTyping reads showText.
                    animType = 2;
                    if (scrollAnimation != null)
                        scrollAnimation.cancel();
                    showText.clearAnimation();
                    animController.reset();
                    animStarted = true;
                    startTyping();
                }
            }
            else if (3 == dynamicAnim.getType()){  //flash
                if (3 != animType) {
                    // The flash effect takes the current view text and is started with start2().
                    animType = 3;
                    if (scrollAnimation != null)
                        scrollAnimation.cancel();
                    showText.clearAnimation();
                    animStarted = true;
                    resetAnimation();
                    animController.reset();
                    animController.setText(showText.getText().toString());
                    animController.start2();
                }
            }
        }
    } ;
    /**
     * handler to deal with messages from thread or widgets
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so every view change requested by the worker threads
            // happens here.
            switch (msg.what) {
                // Restores the full text and empties the typing buffer.
                case MSG_RESET_TEXT:
                    typedBuffer.delete(0, typedBuffer.length());
                    showText.setText(fullText);
                    break;
                // Sent when the scrolling GIF or the single JPEG is ready. It opens the share
                // screen on gifPath.
                case MSG_SHARE_START:
                    if (progressDialog != null)
                        progressDialog.cancel();
                    Intent shareIntent = new Intent(DynamicActivity.this,
                            NotepaperShareActivity.class);
                    shareIntent.putExtra("picture_edit_image_path_create",
                            gifPath);
                    shareIntent.putExtra(
                            "extra_share_from_activity",
                            3);
                    shareIntent.putExtra("extra_match_parent", true);
                    DynamicActivity.this.startActivity(shareIntent);
                    // Resetting the guard lets the share button work again.
                    shareClicked = 0;
                    break;
                // Type 3 has no branch here. Its restart is start2() in onActivityResult.
                case MSG_ANIM_START:
                    if (animType==1){
                        startScrollAnimation();
                    }else if(animType==2){
                        startTyping();
                    }
                    break;
                // The capture thread follows the typing pass that begins right after this.
                // Clearing sharePending keeps later passes from scheduling another capture.
                case MSG_START_CAPTURE:
                    (new FrameCaptureThread()).start();
                    sharePending = false;
                    break;
                // The buffer is set directly, so the view shows the characters TypingThread has
                // appended so far.
                case MSG_UPDATE_TEXT:
                    showText.setText(typedBuffer);

                    if(showText.getWidth()>sMaxTextWidth){
                        sMaxTextWidth=showText.getWidth();
                    }
                    if(showText.getHeight()>sMaxTextHeight){
                        sMaxTextHeight=showText.getHeight();
                    }
                    break;
                // Only the buffer is emptied. The view keeps the full text until the next
                // MSG_UPDATE_TEXT shows the blank first step.
                case MSG_CLEAR_TEXT:
                    typedBuffer.delete(0, typedBuffer.length());
                    break;

                case MSG_ANIM_REFRESH:

                        animController.render();
                    break;
                case MSG_SHARE_PATH:
                        if (progressDialog != null)
                            progressDialog.cancel();
                        sharePending = false;
                    Intent intent = new Intent(DynamicActivity.this,
                            NotepaperShareActivity.class);
                    gifPath =StoragePaths.SHARETHUMBJPEG_DIR +"/tmep/"+animController.getOutputFileName();
                    intent.putExtra("picture_edit_image_path_create",
                            gifPath);
                    intent.putExtra(
                            "extra_share_from_activity",
                            3);
                    startActivity(intent);
                    shareClicked = 0;
                    break;
                case MSG_SHARE_OBJ:
                    String videoPath = (String) msg.obj;
                    if (progressDialog != null)
                        progressDialog.cancel();
                    sharePending = false;
                    Intent intent2 = new Intent(DynamicActivity.this,
                            NotepaperShareActivity.class);
                    intent2.putExtra("picture_edit_image_path_create",
                            videoPath);
                    intent2.putExtra(
                            "extra_share_from_activity",
                            3);
                    DynamicActivity.this.startActivity(intent2);
                    shareClicked = 0;
                    break;
            }
        }

    };

    /**
     * A transaction is begun on every click but committed only in the four tab cases.
     */
    @Override
    public void onClick(View item) {
        FragmentManager fm = DynamicActivity.this.getFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();
        switch (item.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.title_right_rl: {
                // shareClicked works as a guard: a second tap is ignored until a share finishes or
                // one of the early returns sets it back to 0.
                if (shareClicked == 0) {
                    shareClicked++;

                    HashMap<String,String> map = new HashMap<>();
                    map.put("on_click","动态文字-分享button");
                    MobclickAgent.onEvent(this, "share_button", map);



                    //---------- 不允许分享空字串 ------------
                    String text = (String) showText.getTag(R.id.expression_show_text);
                    // The tag is set only in onActivityResult after a non-empty edit, so sharing
                    // is refused until text has been entered at least once.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showResId(this, R.string.expression_share_warn);
                        shareClicked = 0;
                        return;
                    }
                    // Plays the dialog's frame animation. The dialog is non-cancelable, so the
                    // user waits until a share case or onDestroy closes it.
                    progressDialog = new Dialog(this, R.style.CommonDialog);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    View progressView = LayoutInflater.from(this).inflate(R.layout.dialog_create_gif, null);
                    ImageView view = (ImageView) progressView.findViewById(R.id.dialog_create_gif_iv);
                    ((AnimationDrawable) view.getBackground()).start();
                    progressDialog.setContentView(progressView);
                    progressDialog.show();

                    // With an effect running, the file built depends on animType. Otherwise a
                    // single JPEG of the show area is saved.
                    if (animStarted) {
                        switch (animType) {
                            case 1://滚屏翻屏类型字体
                                // Scrolling share: a 35-frame GIF is composed from a snapshot of
                                // the text and its background.
                                Bitmap bitmap =BitmapUtils2.captureView(showText);
                                            if (bitmap == null) {
                                                Logger.error(DynamicActivity.class.getSimpleName(), "editLayout showTextViewDrawingCache get fail !");
                                                progressDialog.dismiss();
                                                shareClicked = 0;
                                                return;
                                            }
                                            gifPath = StoragePaths.SHARETHUMBJPEG_DIR + "/founderPicture" + System.currentTimeMillis() + ".gif";
                                            final GifEncoder gifEncoder = new GifEncoder();
                                            final File gifFile = FileUtil.prepareFile(gifPath);
                                            if (gifFile == null) {
                                                Logger.error(DynamicActivity.class.getSimpleName(), "create result gif path fail");
                                                progressDialog.dismiss();
                                                shareClicked = 0;
                                                return;
                                            } else {
                                                // Once the view has reached its maximum height, the
                                                // capture is cropped to the real line height,
                                                // centered vertically. Example: a 600 px capture
                                                // with 400 px of text keeps rows 100 to 500.
                                                if (showText.getHeight() >= getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_height)) {
                                                    int textHeight = measureTextHeight(showText);
                                                    bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - textHeight) / 2, bitmap.getWidth(), textHeight);
                                                }
                                                // Every layer is scaled to 0.6 of its size to keep
                                                // the GIF small, and the full-size capture is
                                                // recycled once the copy exists.
                                                final Bitmap b = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.6f),
                                                        (int) (bitmap.getHeight() * 0.6f), true);
                                                bitmap.recycle();
                                                showText.destroyDrawingCache();


                                                // White canvas at 0.6 of the show area's size, the
                                                // frame size for the composition.
                                                final Bitmap canvasBitmap = Bitmap.createBitmap((int) (showLayout.getWidth() * 0.6f),
                                                        (int) (showLayout.getHeight() * 0.6f), Bitmap.Config.ARGB_8888);
                                                Canvas canvas = new Canvas(canvasBitmap);
                                                canvas.drawColor(getResources().getColor(R.color.white));
                                                Bitmap textBgCp = BitmapUtils2.captureView(textBgImage);
                                                Bitmap croppedTextBg;
                                                if(textBgCp!=null) {
                                                    Bitmap scaledTextBg = Bitmap.createScaledBitmap(textBgCp,
                                                            (int) (textBgCp.getWidth() * 0.6f), (int) (0.6f * textBgCp.getHeight()),
                                                            true);
                                                    // Keeps a band of the scaled background as tall as
                                                    // the text, centered vertically and as wide as the
                                                    // canvas. createBitmap requires the scaled
                                                    // background to be at least that wide and tall.
                                                    croppedTextBg = Bitmap.createBitmap(scaledTextBg, 0, (scaledTextBg.getHeight() - b.getHeight()) / 2, canvasBitmap.getWidth(), b.getHeight());
                                                    textBgCp.recycle();
                                                    textBgImage.destroyDrawingCache();
                                                } else {
                                                    croppedTextBg = textBgCp;
                                                }
                                                final Bitmap textBgCpAlt = croppedTextBg;
                                                // Composition and encoding run off the main thread.
                                                // Only the finished signal goes back through
                                                // messageHandler.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        // composeWatermark receives the total of 35 and the
                                                        // index i of each frame. Each frame is encoded with
                                                        // a delay of 100, so the GIF holds 35 frames.
                                                        for (int i = 0; i < 35; i++) {

                                                            Bitmap bitmap = BitmapUtils2.composeWatermark(canvasBitmap, b, textBgCpAlt, 35, i);

                                                            // The encoder is sized from the first composed
                                                            // frame, so it must be initialised before any
                                                            // encodeFrame call.
                                                            if (i == 0) {
                                                                try {
                                                                    //初始化编码器
                                                                    gifEncoder.init(bitmap.getWidth(), bitmap.getHeight(), gifFile.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY);
                                                                } catch (FileNotFoundException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            // Frame 20 is also saved as a 100×80 JPEG thumbnail
                                                            // at SHARETHUMBJPEG_PATH.
                                                            if (i == 20) {//生成缩略图和缓存到本地，
                                                                Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, (int) (100), (int) (80), true);
                                                                BitmapUtils2.saveJpegFile(smallBitmap, FileUtil.prepareFile(StoragePaths.SHARETHUMBJPEG_PATH));
                                                                smallBitmap.recycle();
                                                            }
                                                            //添加每一帧
                                                            gifEncoder.encodeFrame(bitmap, 100);
                                                            // Each frame is recycled right after encoding, so at
                                                            // most one composed frame is held at a time.
                                                            bitmap.recycle();
                                                        }
                                                        //关闭编码器
                                                        gifEncoder.close();
                                                        // Closing the encoder first means the share screen
                                                        // opens on a finished file.
                                                        messageHandler.sendEmptyMessage(MSG_SHARE_START);
                                                    }

                                                }.start();
                                            }
                                break;

                            case 2://打字机类型
                                // Typewriter share. No frames are taken here: the typing thread
                                // sees sharePending at the end of its pass and schedules
                                // MSG_START_CAPTURE, and FrameCaptureThread then collects the
                                // frames for GifWriter.
                                FileUtil.makeDirs(StoragePaths.SHARETHUMBJPEG_DIR+"/tmep");
                                sharePending = true;
                                gifBitmaps = new ArrayList<Bitmap>();
                                // GifWriter later receives this length along with the frames.
                                textLength = fullText.length();
                                break;
                            // Flash share: old files in the tmep directory are deleted and
                            // animController starts recording. Nothing is posted here; a share
                            // case of messageHandler later closes the dialog and resets
                            // shareClicked.
                            case 3://闪字
                                File file = new File(StoragePaths.SHARETHUMBJPEG_DIR+"/tmep");
                                if (file.exists()){
                                    File[] files = file.listFiles();
                                    for (File file1 : files){
                                        file1.delete();
                                    }
                                }

                                animController.initFrameCapturer();
                                animController.setRecording(true);
                                Log.e("aaa","currentAnimationType:" + animType);

                                break;
                            default:
                                break;
                        }
                    } else {
                        // No effect has started, so the current look of the show area is saved as
                        // one JPEG.
                        Bitmap bitmap =BitmapUtils2.captureView(showLayout);
                        if (bitmap == null) {
                            Logger.error(DynamicActivity.class.getSimpleName(), "editLayout editLayoutDrawingCache get fail !");
                            progressDialog.dismiss();
                            shareClicked = 0;
                            return;
                        }
                        gifPath = StoragePaths.SHARETHUMBJPEG_DIR + "/founderPicture" + System.currentTimeMillis() + ".jpg";
                        BitmapUtils2.saveJpegFile(bitmap, FileUtil.prepareFile(gifPath));
                        showLayout.destroyDrawingCache();
                        bitmap.recycle();
                        // Sent through the handler so the share screen opens the same way as after
                        // the GIF path.
                        messageHandler.sendEmptyMessage(MSG_SHARE_START);
                    }
                }
                break;
            }
            // With an effect running, tapping the text does nothing. Otherwise it falls through to
            // the edit case and opens the editor.
            case R.id.activity_dynamic_show_text_rl:
                if (animStarted) {
                    return;
                }
            case R.id.activity_dynamic_add_text_edit_tv:
                Intent intent = new Intent(DynamicActivity.this, DynamicTextEditActivity.class);
                // The editor gets the raw text from the tag, not the view's text, which may be
                // part of a typing pass.
                intent.putExtra("extra_data_text",(String) showText.getTag(R.id.expression_show_text));
                startActivityForResult(intent, 1);
                // Flash mode is reset while editing. onActivityResult calls start2() again
                // whatever the result.
                if (animType==3){
                    animController.reset();
                }
                break;
            // Each tab case logs its analytics event, highlights its tab, then shows its own
            // fragment and hides the other three.
            case R.id.activity_dynamic_bt_bg_ll:
                HashMap<String,String> mapTabBg = new HashMap<>();
                mapTabBg.put("on_click","动效tab");
                MobclickAgent.onEvent(this, "dynamic_tab", mapTabBg);
                selectTab(bgTabLayout);
                fragTransaction
                        .hide(effectFragment)
                        .hide(layoutFragment)
                        .hide(notepaperFragment).
                        show(animFragment);
                fragTransaction.commit();
                break;
            case R.id.activity_dynamic_bt_effect_ll:
                HashMap<String,String> mapTabEffect = new HashMap<>();
                mapTabEffect.put("on_click","效果tab");
                MobclickAgent.onEvent(this, "dynamic_tab", mapTabEffect);
                selectTab(effectTabLayout);
                fragTransaction
                        .hide(animFragment)
                        .hide(layoutFragment)
                        .hide(notepaperFragment).
                        show(effectFragment);
                fragTransaction.commit();
                break;
            case R.id.activity_dynamic_bt_style_ll:
                HashMap<String,String> mapTabStyle = new HashMap<>();
                mapTabStyle.put("on_click","排版tab");
                MobclickAgent.onEvent(this, "dynamic_tab", mapTabStyle);
                selectTab(styleTabLayout);
                fragTransaction
                        .hide(animFragment)
                        .hide(effectFragment)
                        .hide(notepaperFragment).
                        show(layoutFragment);
                fragTransaction.commit();
                break;
            case R.id.activity_dynamic_bt_font_ll:
                HashMap<String,String> mapTabFont = new HashMap<>();
                mapTabFont.put("on_click","字体tab");
                MobclickAgent.onEvent(this, "dynamic_tab", mapTabFont);
                selectTab(fontTabLayout);
                fragTransaction
                        .hide(animFragment)
                        .hide(layoutFragment)
                        .hide(effectFragment).
                        show(notepaperFragment);
                fragTransaction.commit();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for any request and result code, so the flash effect resumes even when editing is
        // cancelled.
        if (animType==3){
            animController.start2();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 自定义文字
                case 1:
                    String text = intent.getStringExtra("extra_data_text");
                    if (!TextUtils.isEmpty(text)) {
                        showText.setAdaptText(text);
                        // The size is read after layout, so the max width and height start again
                        // from the new text's measured size.
                        showText.post(new Runnable() {
                            @Override
                            public void run() {
                                sMaxTextWidth=showText.getWidth();
                                sMaxTextHeight=showText.getHeight();
                            }
                        });
                        // The controller and the tag get the new text here, before the effect
                        // restarts.
                        animController.setText(showText.getText().toString());
                        showText.setTag(R.id.expression_show_text,text);
                        // Typing mode: the old thread and pending messages are stopped first, then
                        // typing restarts after 200 ms. Other modes restart after 100 ms; type 3
                        // has no MSG_ANIM_START branch and relies on start2() above.
                        if (animType == 2) {
                            resetAnimation();
                            fullText = showText.getText().toString();
                            messageHandler.sendEmptyMessageDelayed(MSG_ANIM_START, 200);
                        } else {
                            messageHandler.sendEmptyMessageDelayed(MSG_ANIM_START, 100);
                        }

                        }

                        break;

                default:
                    break;
            }

        }
    }
    public int getAnimType(){
        return  animType;
    }
    /**
     * Height of the laid-out text: the bottom of the last line plus the compound top and bottom
     * padding.
     */
    private int measureTextHeight(TextView v) {
        Layout layout = v.getLayout();
        if (layout != null) {
            int padding = v.getCompoundPaddingTop() + v.getCompoundPaddingBottom();
            int lines = v.getLineCount();
            // getLineTop(lineCount) is the bottom of the last line. Example: 3 lines of 50 px with
            // 10 px padding on each side gives 150 + 20 = 170.
            int h = layout.getLineTop(lines) + padding;
            return h;
        }
        // Before the first layout there is no Layout, so the view's current height is used
        // instead.
        return showText.getHeight();
    }

    /**
     * Length of fullText when the typewriter share began; it is passed to GifWriter.
     */
    private int textLength = 0;
    /**
     * 逐帧截取显示区域的线程
     */
    private class FrameCaptureThread extends Thread {
        // 重写run（） 方法
        @Override
        public void run() {
            super.run();
            // Takes textChars.length + 1 frames, one for the blank first step and one per
            // character, matching TypingThread's steps. Text "abc" gives 4 frames.
            for (int currentTextIndex = -1; currentTextIndex < textChars.length; currentTextIndex++) {
                // The show area is drawn on the main thread, where the typing updates it.
                FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        // The capture runs on the UI thread through runOnUiThread. A copy is kept
                        // so the capture and the drawing cache can be released at once.
                        Bitmap bitmap = BitmapUtils2.captureView(showLayout);
                        Bitmap cpBitmap = Bitmap.createBitmap(bitmap);
                        bitmap.recycle();
                        showLayout.destroyDrawingCache();
                        return cpBitmap;
                    }
                });
                runOnUiThread(capture);
                try {
                    // get() blocks this thread until the UI thread has run the capture. Any
                    // failure is rethrown here as a RuntimeException.
                    gifBitmaps.add(capture.get());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Once every step has a frame, the frames go to GifWriter together with
                // messageHandler and the loop ends.
                if (gifBitmaps.size() == textChars.length + 1) {
                    gifWriter = new GifWriter(textLength, messageHandler, gifBitmaps);
                    gifWriter.start();
                    break;
                } else {
                    try {
                        // Sleeping FRAME_INTERVAL_MS keeps the frame spacing in step with the
                        // typing delay between characters.
                        sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 打字机显示效果线程
     */
    private class TypingThread extends Thread {
        // 重写run（） 方法
        @Override
        public void run() {
            // An interrupt from stopTyping makes sleep throw, which is the only exit from this
            // loop.
            try {
                // Index −1 is a blank step held for 500 ms. Each character is then appended and
                // held for FRAME_INTERVAL_MS, and the last one for 1000 ms. For "ab": blank 500,
                // "a" 150, "ab" 1000, then the text is cleared and the pass repeats.
                for (int currentTextIndex = -1; currentTextIndex < textChars.length; currentTextIndex++) {
                    int index = currentTextIndex;
                    if (index == -1) {
                        typedBuffer.append("");
                    } else {
                        typedBuffer.append(textChars[index]);
                    }
                    // Only the main thread touches the view. This thread just asks it to show the
                    // buffer.
                    messageHandler.sendEmptyMessage(MSG_UPDATE_TEXT);
                    if (index == -1) {
                        sleep(500);
                    } else if (index == textChars.length - 1) {
                        sleep(1000);
                    } else {
                        sleep(FRAME_INTERVAL_MS);
                    }

                        // With empty text, index −1 is also the last index, so each pass is only
                        // the 500 ms blank step.
                        if (index == textChars.length - 1) {
                            // −2 becomes −1 after the loop increment, so the typing starts over
                            // from the blank step.
                            currentTextIndex = -2;
                            messageHandler.sendEmptyMessage(MSG_CLEAR_TEXT);
                            // A pending share starts capturing 400 ms after the buffer is cleared,
                            // in step with the next pass's first update.
                            if (sharePending== true) {
                                messageHandler.sendEmptyMessageDelayed(
                                        MSG_START_CAPTURE,
                                        400);
                            }
                        }

                }
            } catch (InterruptedException e) {
                // 异常处理
                e.printStackTrace();
            }
        }
    }


    /**
     * Callback through which animFragment reports the chosen effect. Its getType() of 1, 2 or 3
     * selects scroll, typewriter or flash.
     */
    public interface OnAnimationChangeListener {
        void onAnimationChanged(DynamicAnim dynamicAnim);
    }
}
