/*
 * Runs the screen where the user builds a picture from text bubbles and image stickers laid over
 * one shared layout, then captures the layout to a JPEG and opens the share screen with it. Four
 * fragments share one container and act as tabs for stickers, effects, style and fonts. They
 * report choices through the listener fields, and the activity applies each choice to the single
 * selected item, tracked in selectedView together with selectedBubbleView or selectedStickerView.
 * Color-font bubbles are drawn by a TextBitmapRenderer whose bitmaps come back through
 * colorFontHandler. Item status goes out to the fragments through the handlers set with
 * setStatusHandler and setStyleHandler.
 */
package me.myfont.show.ui.expression;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.ExpressionPendant;
import me.myfont.show.model.ExpressionTextStatus;
import me.myfont.show.model.SpeciallyEffect;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.notepaper.NoteFontListFragment;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.sticker.view.BubbleTextView;
import me.myfont.show.view.sticker.view.StickerView;

/**
 * Also handles clicks for the title bar, the four tabs and the add-text button wired in initViews,
 * all dispatched by view id in onClick.
 */
public class ExpressionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ExpressionActivity";

    /**
     * Request code for the text edit screen that a bubble's onEdit opens; the returned text is
     * applied to selectedBubbleView in onActivityResult.
     */
    private static final int REQUEST_EDIT_TEXT = 1;

    private RelativeLayout showLayout;
    private ImageView flagBg;
    private LinearLayout bgLayout;
    private LinearLayout styleTab, effectTab, fontTab, backgroundTab;
    /**
     * Every bubble and sticker on showLayout, in the order added, with onTop moving an item to the
     * end. The last entry counts as the topmost: selectLastItem picks it after a delete, and the
     * share check scans from it first.
     */
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * selectedView is the item that edits apply to. The two typed fields hold the latest selected
     * item of each kind and stay set when the other kind becomes selected, so code checks
     * selectedView's type before using them.
     */
    private StickerView selectedStickerView;
    private BubbleTextView selectedBubbleView;
    private View selectedView;

    /**
     * Style codes received by styleListener; code 0, which has no constant, toggles bold.
     */
    public static final int STYLE_ITALIC = 1;
    public static final int STYLE_LEFT_ALIGN = 2;
    public static final int STYLE_CENTER_ALIGN = 3;
    public static final int STYLE_RIGHT_ALIGN = 4;

    /**
     * Guards the intro fade so that only the first onResume of this activity instance starts it.
     */
    private int launchCount = 0;
    /**
     * Per-kind cap that setTranslucentFlag enforces for bubbles and for stickers separately.
     */
    private int maxItemCount = 15;
    /**
     * delayHandler runs the intro fade on the main thread. statusHandler and styleHandler come
     * from outside through the public setters and stay null until then.
     */
    private Handler delayHandler, statusHandler, styleHandler;

    private NoteFontListFragment fontFragment;
    private ExpressionStyleFragment styleFragment;
    private ExpressionEffectFragment effectFragment;
    private ExpressionPendantFragment pendantFragment;

    //标记所添加的bubbleTextView的数量
    private int bubbleCount = 0;
    //标记所添加的StickerView的数量
    private int stickerCount = 0;

    /**
     * Carries the delayed reselect message that is sent 200 ms after an item is deleted.
     */
    private ActivityHandler activityHandler;

    /**
     * Request code for the album screen opened from the photo pendant; the result carries the
     * cropped image path under EXTRA_CROP_IMAGE_PATH.
     */
    public static final int REQUEST_CROP_IMAGE = 201;
    public static final String EXTRA_CROP_IMAGE_PATH = "cropImagePath";

    /**
     * 配色字体绘制类
     */
    private TextBitmapRenderer colorFontPrepare;

    /**
     * 配色字体绘制通知handler
     */
    private Handler colorFontHandler;

    /**
     * Every addBubbleText call in this class passes this value as the text type, so those bubbles
     * are color-font bubbles; setDefaultColorFont also uses it as a color type.
     */
    public static final int DEFAULT_COLOR_TYPE = 1;

    /**
     * Text type of a plain styled bubble; any other value marks a color-font bubble whose text is
     * drawn by a TextBitmapRenderer.
     */
    public static final int TEXT_TYPE_NORMAL = 0;

    /**
     * Default secondary color type passed to setColorType2 for new color-font bubbles.
     */
    public static final int DEFAULT_OFFSET = 0;

    //是否已执行过onResume
    public boolean resumed = false;

    /**
     * 字体文件缓存表
     */
    private HashMap<String, TextBitmapRenderer> fontCache = new HashMap<>();

    /**
     * Handles what 1 by reselecting the topmost item. The WeakReference lets a delayed message
     * outlive the activity without keeping it in memory, and a finishing or collected activity is
     * skipped.
     */
    static class ActivityHandler extends Handler {

        WeakReference<ExpressionActivity> activityRef;

        ActivityHandler(ExpressionActivity a) {
            this.activityRef = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    ExpressionActivity ia;
                    if ((ia = activityRef.get()) != null && !ia.isFinishing()) {
                        ia.selectLastItem();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns a pendant choice into a sticker, or opens the album when the special photo entry is
     * chosen.
     */
    private PendantListener pendantListener = new PendantListener() {

        @Override
        public void onPendantSelected(ExpressionPendant pendant, Drawable pendantDrawable) {

            Logger.error("cyl", "ExpressionPendant:" + pendant.toString());
            // 打开相册
            if ("photo_pendant_id".equals(pendant.getExpressionId())) {
                HashMap<String, String> data = new HashMap<>();
                data.put("on_click", "相册button");
                MobclickAgent.onEvent(ExpressionActivity.this, "expression_function", data);

                // The cropped image comes back in onActivityResult under REQUEST_CROP_IMAGE and is
                // added there as a sticker.
                Intent intent = new Intent(ExpressionActivity.this, AlbumsActivity.class);
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
            } else {
                // Prefers the full image from the image loader's disk cache, keyed by the pendant
                // URL. The passed drawable is the fallback when the file is missing or will not
                // decode.
                File cachedFile = ImageLoader.getInstance().getDiskCache().get(pendant.getExpressionUrl());

                if (cachedFile != null && cachedFile.exists()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass reads only the size. If either side exceeds 2000 pixels, the
                    // second pass decodes at half size in each dimension; for example, 3000x1200
                    // becomes 1500x600, a quarter of the pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cachedFile.getAbsolutePath(), opts);

                    int width = opts.outWidth;
                    int height = opts.outHeight;

                    if (width > 2000 || height > 2000) {
                        opts.inSampleSize = 2;
                    }

                    opts.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath(), opts);

                    if (bitmap != null) {
                        addSticker(BitmapUtils2.bitmapToDrawable(getResources(), bitmap));
                    } else {
                        addSticker(pendantDrawable);
                    }
                } else {
                    addSticker(pendantDrawable);
                }
            }
        }
    };

    /**
     * Applies a style code to selectedBubbleView and to its status tag, then posts the status. It
     * reads the bubble with no null check, so a bubble must already be selected.
     */
    private StyleListener styleListener = new StyleListener() {
        @Override
        public void onStyleSelected(int style) {
            Logger.error("cyl", "Style:" + style);
            ExpressionTextStatus status = (ExpressionTextStatus) selectedBubbleView.getTag();

            switch (style) {
                case 0:
                    // Bold and italic toggle from the value stored in the status, which keeps the
                    // view and the status in step.
                    boolean isTextBold = status.isTextBold();
                    status.setTextBold(!isTextBold);
                    selectedBubbleView.setTextBold(!isTextBold);
                    break;
                case STYLE_ITALIC: // 斜体
                    boolean isItalic = status.isTextItalic();
                    status.setTextItalic(!isItalic);

                    if (!isItalic) {
                        // Italic is drawn as a -0.5 horizontal skew, and 0 removes it.
                        selectedBubbleView.setTextItalic(-0.5f);
                    } else {
                        selectedBubbleView.setTextItalic(0.0f);
                    }

                    break;
                case STYLE_LEFT_ALIGN:
                    selectedBubbleView.setTextAlign(Paint.Align.LEFT);
                    // Alignment is stored in the status as 0 for left, 1 for center and 2 for
                    // right.
                    status.setTextAlign(0);
                    break;
                case STYLE_CENTER_ALIGN:
                    selectedBubbleView.setTextAlign(Paint.Align.CENTER);
                    status.setTextAlign(1);
                    break;
                case STYLE_RIGHT_ALIGN:
                    selectedBubbleView.setTextAlign(Paint.Align.RIGHT);
                    status.setTextAlign(2);
                    break;

            }

            postStatus(status);
        }
    };

    private int fontAlpha = 255;

    private Map<String, Integer> resourceIds = new HashMap<>();

    /**
     * Carries changes from the effect tab to the selected item. Most actions show the choose-text
     * toast when nothing suitable is selected.
     */
    private EffectListener effectListener = new EffectListener() {

        @Override
        public void onEffectSelected(SpeciallyEffect effect, int position) {

            // A null effect is the none entry. The bubble's text is restored as plain text and its
            // color type is set to -1, which selectLastItem and onSelect later report to the
            // effect tab as group 0.
            if (null == effect) {
                // 去掉效果
                Logger.error("cyl", "切换彩色模板为“无”");
                if (selectedView != null && selectedView instanceof BubbleTextView) {
                    resetBubbleText();
                    selectedBubbleView.setColorType(-1);
                }else {
                    ToastUtils.show(ExpressionActivity.this, getString(R.string.edit_text_choose));
                }

            } else {
                if (effect != null) {
                    Logger.error("cyl", "切换彩色模板为 SpeciallyEffect:" + effect.toString() + "_" + position);
                }

                if (selectedView != null && selectedView instanceof BubbleTextView) {
                    String typeFile = effect.getName();
                    // Color types are stored one lower than the effect's type id and raised by one
                    // again when passed to selectGroupEffect; for example, type id 3 is stored as
                    // 2 and reported back as 3.
                    selectedBubbleView.setColorType(effect.getTypeID() - 1);
                    selectedBubbleView.setColorType2(effect.getTypeID2());

                    // Position 0 gives the bubble a fresh renderer, and other positions reuse the
                    // bubble's own renderer. Either way it becomes the shared colorFontPrepare
                    // that later color, stroke and flip edits draw with.
                    if (position == 0) {
                        colorFontPrepare = new TextBitmapRenderer(ExpressionActivity.this, colorFontHandler);
                        ((BubbleTextView) selectedView).setColorFontPrepare(colorFontPrepare);
                    } else {
                        colorFontPrepare = ((BubbleTextView) selectedView).getColorFontPrepare();
                    }

                    // Choosing an effect resets opacity to full in both the view and its status,
                    // then posts that status to both handlers.
                    selectedBubbleView.setFontAlpha(255);
                    ExpressionTextStatus status = (ExpressionTextStatus) selectedView.getTag();
                    status.setAlpha(255);

                    postStatus(status);
                    postStatusWithWhat(status, 0);

                    // The effect's name is used as the font file name the renderer loads before it
                    // draws.
                    colorFontPrepare.setFontFileName(typeFile);
                    colorFontPrepare.prepareFontAndDraw();
                } else {
                    ToastUtils.show(ExpressionActivity.this, getString(R.string.edit_text_choose));
                }
            }
        }

        // Plain bubbles handle types 5 (fill) and 6 (stroke) on the view itself. Color-font
        // bubbles handle types 1 to 4 on the renderer and redraw the text stored under
        // expression_show_text. Any other type does nothing.
        @Override
        public void onColorChanged(int color, int type) {
            if (selectedView != null && selectedView instanceof BubbleTextView) {
                Log.e("aaa", "currentBubbleTextView:" + selectedBubbleView.getTextType() + "_" + color);
                if (selectedBubbleView.getTextType() == TEXT_TYPE_NORMAL) {
                    switch (type) {

                        case 5:
                            selectedBubbleView.setTextColor(color);
                            // Reapplies the alpha last set through onAlphaChanged after the color
                            // change.
                            selectedBubbleView.setFontAlpha(fontAlpha);
                            break;
                        case 6:
                            // Stroke width comes from the effect fragment's static scale, not from
                            // an argument.
                            selectedBubbleView.setFontStrokeWidth(ExpressionEffectFragment.scale);
                            selectedBubbleView.setFontStrokeColor(color);
                            selectedBubbleView.setFontAlpha(fontAlpha);
                            break;
                        default:
                            break;
                    }
                } else { //配色字体颜色调整
                    switch (type) {
                        case 1:
                            colorFontPrepare.setGradientStartColor(color);
                            //重绘字体效果
                            colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                            break;
                        case 2:
                            colorFontPrepare.setGradientEndColor(color);
                            colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                            break;
                        case 3:
                            colorFontPrepare.setStrokeWidth(ExpressionEffectFragment.scale);
                            colorFontPrepare.setOutlineColor(color);
                            //重绘字体效果
                            colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                            break;
                        case 4:
                            colorFontPrepare.setStrokeWidth(ExpressionEffectFragment.scale);
                            colorFontPrepare.setOutlineShadowColor(color);
                            //重绘字体效果
                            colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                            break;
                        default:
                            break;
                    }
                }
            } else {
                ToastUtils.showResId(ExpressionActivity.this, R.string.edit_text_choose);
            }
        }

        @Override
        public void onAlphaChanged(int alpha) {
            // Stored even when nothing is selected, so the next color change on a plain bubble
            // uses it.
            fontAlpha = alpha;
            if (selectedView != null) {
                if (selectedView instanceof StickerView) {
                    ExpressionTextStatus status = (ExpressionTextStatus) selectedStickerView.getTag();
                    status.setAlpha(alpha);
                    selectedStickerView.setImageAlpha(alpha);
                } else if (selectedView instanceof BubbleTextView) {
                    if (selectedBubbleView.getTag() != null) {
                        ExpressionTextStatus status = (ExpressionTextStatus) selectedBubbleView.getTag();
                        status.setAlpha(alpha);
                    }
                    if (selectedBubbleView.getTextType() == TEXT_TYPE_NORMAL) {
                        selectedBubbleView.setFontAlpha(alpha);
                    } else {
                        selectedBubbleView.setFontAlpha(alpha);
                    }
                }
            } else {
                ToastUtils.showResId(ExpressionActivity.this, R.string.edit_text_choose);
            }
        }

        @Override
        public void onStrokeWidthChanged(float strokeWidth) {
            // Any selected item that is not a StickerView is treated as a bubble here.
            if (selectedView != null && (!(selectedView instanceof StickerView))) {
                if (selectedBubbleView.getTag() != null) {
                    ExpressionTextStatus status = (ExpressionTextStatus) selectedBubbleView.getTag();
                    status.setStrokeWidth(strokeWidth);
                }
                if (selectedBubbleView.getTextType() == TEXT_TYPE_NORMAL) {
                    selectedBubbleView.setFontStrokeWidth(strokeWidth);
                } else {
                    colorFontPrepare.setStrokeWidth(strokeWidth);
                    colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                }
            } else {
                ToastUtils.showResId(ExpressionActivity.this, R.string.edit_text_choose);
            }

        }

        @Override
        public void onFlipChanged(boolean isChange, int position) {

            // Only color-font bubbles respond. Position 0 flips the gradient angle between 0 and
            // 180, and position 1 flips the shadow offset between 0 and 180; each flip is followed
            // by a redraw of the stored text.
            if (selectedView instanceof BubbleTextView) {

                //渐变翻转
                if (selectedBubbleView.getTextType() != TEXT_TYPE_NORMAL && position == 0) {
                    if (isChange) {
                        colorFontPrepare.setGradientAngle(0);
                    } else {
                        colorFontPrepare.setGradientAngle(180);
                    }
                    //重绘字体效果
                    colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                }

                //阴影翻转
                if (selectedBubbleView.getTextType() != TEXT_TYPE_NORMAL && position == 1) {
                    if (isChange) {
                        colorFontPrepare.setShadowOffset(0);
                    } else {
                        colorFontPrepare.setShadowOffset(180);
                    }
                    //重绘字体效果
                    colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The transition is set after finish so the slide animation applies to this exit.
        finish();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Content transitions must be requested before any content view is set, and the content
        // view is set later in initViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        setTintSuppressed(true);
        super.onCreate(savedInstanceState);
        activityHandler = new ActivityHandler(this);
        // Created before initViews because initViews adds the default bubble with a renderer bound
        // to this handler. Message 1000 redraws the selected bubble's stored text; message 1002
        // hands a drawn bitmap to the selected bubble, and a null bitmap is ignored.
        colorFontHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        colorFontPrepare.drawText((String) selectedBubbleView.getTag(R.id.expression_show_text));
                        break;

                    case 1002:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (bitmap != null) {
                            Log.e("aaa", "colorFontHandler");
                            selectedBubbleView.setColorFontBitmap(bitmap, 1);
                        }
                        break;
                }
            }
        };
        initViews();
        // Runs on the main thread when the onResume timer thread posts to it. It tints the system
        // bars, fades flagBg out over 300 ms and shows bgLayout.
        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SystemBarTintManager tintManager = new SystemBarTintManager(ExpressionActivity.this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.colorPrimary);//设置状态栏的颜色
                tintManager.setNavigationBarTintResource(android.R.color.transparent);//设置导航栏的颜色

                ValueAnimator animator = ObjectAnimator.ofFloat(flagBg, "alpha", 1.0F, 0);
                animator.setDuration(300);
                animator.start();

                bgLayout.setVisibility(View.VISIBLE);

                // Posted so that the visible rect of showLayout is read after layout; the result
                // is stored in the application-wide screenBounds.
                showLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowApplication.screenBounds = new Rect();
                        showLayout.getGlobalVisibleRect(ShowApplication.screenBounds);
                        Log.e("aaa", "rect:" + ShowApplication.screenBounds);
                    }
                });
            }
        };
    }

    /**
     * Redraws the given text with the current renderer, and does nothing while no renderer exists.
     */
    private void applyFontText(String bubbleText) {

        if (colorFontPrepare != null) {
            colorFontPrepare.drawText(bubbleText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Only on the first resume: a background thread waits 1.5 s, then posts to delayHandler so
        // the view work runs on the main thread.
        if (launchCount == 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送Handler消息，取消动画和修改状态栏颜色
                    delayHandler.sendEmptyMessage(1);
                }
            }.start();
            launchCount++;
        }

        // Puts a selected sticker or plain bubble back into edit mode when returning from another
        // screen; color-font bubbles are left as they are.
        if (selectedView != null) {
            if (selectedView instanceof BubbleTextView && selectedBubbleView.getTextType() == TEXT_TYPE_NORMAL) {
                BubbleTextView currentBubbleTextView = (BubbleTextView) selectedView;
                if (!currentBubbleTextView.isInEdit()) {
                    currentBubbleTextView.setInEdit(true);
                }
            } else if (selectedView instanceof StickerView) {
                StickerView currentStickerView = (StickerView) selectedView;
                if (!currentStickerView.isInEdit()) {
                    currentStickerView.setInEdit(true);
                }
            }
        }
        // The font list clears this when a font row is tapped and sets it when it applies a font by
        // itself, so only a tap changes the font of a color-font bubble.
        resumed = true;
        Logger.error("aaa", "onResume2");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {

        // Must run first so the findViewById lookups below find the views; the default bubble is
        // added only after the fragments exist, because addBubbleText uses fontFragment.
        setContentView(R.layout.activity_expression);

        //初始化标题栏
        View backVew = findViewById(R.id.title_back_rl);
        findViewById(R.id.title_back_iv).setBackgroundResource(R.drawable.notepaper_back_bg);
        backVew.setOnClickListener(this);
        backVew.setVisibility(View.VISIBLE);

        View shareView = findViewById(R.id.title_right_rl);
        findViewById(R.id.title_right_tv).setBackgroundResource(R.drawable.notepaper_share_bg);
        shareView.setOnClickListener(this);
        shareView.setVisibility(View.VISIBLE);

        TextView titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setTextColor(getResources().getColor(R.color.white));
        titleTv.setText(R.string.expression_text);

        showLayout = (RelativeLayout) findViewById(R.id.activity_expression_show_rl);
        TextView addBubbleView = (TextView) findViewById(R.id.activity_expression_add_text_edit_tv);
        addBubbleView.setOnClickListener(this);

        flagBg = (ImageView) findViewById(R.id.activity_expression_flag_bg);
        bgLayout = (LinearLayout) findViewById(R.id.activity_expression_bg);

        backgroundTab = (LinearLayout) findViewById(R.id.activity_expression_bt_bg_ll);
        backgroundTab.setOnClickListener(this);
        styleTab = (LinearLayout) findViewById(R.id.activity_expression_bt_style_ll);
        styleTab.setOnClickListener(this);
        effectTab = (LinearLayout) findViewById(R.id.activity_expression_bt_effect_ll);
        effectTab.setOnClickListener(this);
        fontTab = (LinearLayout) findViewById(R.id.activity_expression_bt_font_ll);
        fontTab.setOnClickListener(this);

        // The sticker tab starts highlighted to match the pendant fragment that addFragments
        // shows.
        setTabColors(backgroundTab, R.color.white, R.color.pink_fd777e);

        fontFragment = new NoteFontListFragment();
        styleFragment = new ExpressionStyleFragment();
        effectFragment = new ExpressionEffectFragment();
        pendantFragment = new ExpressionPendantFragment();

        // Listeners are attached before the fragments are added to the container.
        pendantFragment.setPendantListener(pendantListener);
        styleFragment.setStyleListener(styleListener);
        effectFragment.setListener(effectListener);

        // Plain bubbles take the typeface at once. Color-font bubbles change only while resumed is
        // false: the first time ever, a confirm dialog asks first; after that, the text is reset
        // to plain form, the typeface is applied and style message 3 is sent.
        fontFragment.setTypefaceListener(new NoteFontListFragment.TypefaceListener() {
            @Override
            public void onTypefaceChanged(Typeface typeface) {
                Logger.error("aaa", "onResume3");
                if (selectedView != null && selectedView instanceof BubbleTextView) {
                    if (selectedBubbleView != null) {
                        if (selectedBubbleView.getTextType() == TEXT_TYPE_NORMAL) {
                            selectedBubbleView.setTypeface(typeface);
                        } else if (!resumed) {

                            if (isFirstFontListRun()) {
                                showFontConfirmDialog(typeface);
                            } else {
                                //还原气泡文字
                                resetBubbleText();
                                selectedBubbleView.setTypeface(typeface);

                                //通知样式fragment更新
                                sendStyleMessage(3);
                            }
                        }
                    }
                } else {
                    Logger.error("aaa", "fontClick");
                    ToastUtils.showResId(ExpressionActivity.this, R.string.edit_text_choose);
                }
            }
        });

        addFragments();

        //添加默认气泡
        addBubbleText(DEFAULT_COLOR_TYPE);
    }

    /**
     * All four fragments share one container, and this commit leaves only the pendant fragment
     * visible. Tab clicks later only hide and show them, so each fragment keeps its state.
     */
    private void addFragments() {

        Logger.error("aaa", (showLayout.getTop() + "_" + showLayout.getLeft()));
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.activity_expression_fra_content, pendantFragment)
                .add(R.id.activity_expression_fra_content, effectFragment)
                .add(R.id.activity_expression_fra_content, styleFragment)
                .add(R.id.activity_expression_fra_content, fontFragment);

        ft.hide(effectFragment).hide(styleFragment).hide(fontFragment).show(pendantFragment);
        ft.commit();
    }

    /**
     * Resets every tab to gray text on white, then marks the chosen tab with white text on pink.
     */
    private void selectTab(LinearLayout select) {
        setTabColors(backgroundTab, R.color.gray_666666, R.color.white);
        setTabColors(styleTab, R.color.gray_666666, R.color.white);
        setTabColors(effectTab, R.color.gray_666666, R.color.white);
        setTabColors(fontTab, R.color.gray_666666, R.color.white);

        setTabColors(select, R.color.white, R.color.pink_fd777e);
    }

    /**
     * Works only on layouts with at least two children: child 0 and the layout get the background
     * color, and child 1, which must be a Button, gets the text color. Layouts with fewer children
     * are left unchanged.
     */
    private void setTabColors(LinearLayout ll, final int textColor, int bgColor) {
        if (ll.getChildCount() > 1) {
            View view = ll.getChildAt(0);
            view.setBackgroundColor(getResources().getColor(bgColor));
            Button textView = (Button) ll.getChildAt(1);
            ll.setBackgroundColor(getResources().getColor(bgColor));
            textView.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * Gives the selected bubble the default color-font look: color type 1 (reported to the effect
     * tab as 2), offset 0, full opacity and a fixed font file. If the limit stopped addBubbleText,
     * this acts on whichever bubble was selected before.
     */
    private void setDefaultColorFont() {
        selectedBubbleView.setColorType(DEFAULT_COLOR_TYPE);
        selectedBubbleView.setColorType2(DEFAULT_OFFSET);

        // Replaces colorFontPrepare and attaches it to the bubble. Later redraws for the
        // selected bubble go through this renderer until another effect is chosen.
        colorFontPrepare = new TextBitmapRenderer(ExpressionActivity.this, colorFontHandler);
        selectedBubbleView.setColorFontPrepare(colorFontPrepare);

        selectedBubbleView.setFontAlpha(255);
        ExpressionTextStatus status = (ExpressionTextStatus) selectedView.getTag();
        status.setAlpha(255);

        postStatus(status);
        postStatusWithWhat(status, 0);

        colorFontPrepare.setFontFileName("jinghei_hua_1.ttf");
        colorFontPrepare.prepareFontAndDraw();
    }

    /**
     * Clears any drawn content and writes the stored text back as plain text, using the
     * double-click placeholder when nothing has been entered.
     */
    private void resetBubbleText() {

        selectedBubbleView.clearText();
        String bubbleText = (String) selectedBubbleView.getTag(R.id.expression_show_text);
        if (TextUtils.isEmpty(bubbleText)) {
            bubbleText = getString(R.string.double_click_input_text);
        }
        selectedBubbleView.setText(bubbleText);
    }

    /**
     * Does nothing when the sticker limit is reached. Otherwise it creates a sticker with its own
     * status tag, adds it full-size to showLayout, appends it to itemViews and selects it.
     */
    private void addSticker(Drawable drawable) {
        //判断是否超最大数量
        if (!setTranslucentFlag(true)) {
            final StickerView sticker = new StickerView(this);
            selectedView = sticker;
            final ExpressionTextStatus stickerTextStatus = new ExpressionTextStatus();
            sticker.setTag(stickerTextStatus);

            // New stickers post their status with what 0; new bubbles use 1.
            postStatus(stickerTextStatus);
            postStatusWithWhat(stickerTextStatus, 0);
            // The offset is the sticker count before this one is added, so the first sticker gets
            // 0 and the second gets 1.
            sticker.setLayoutOffset(stickerCount);
            sticker.setImageDrawable(drawable);
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDelete() {
                    // Removal updates the list, the count and the layout; the delayed message then
                    // reselects the new topmost item through ActivityHandler.
                    itemViews.remove(sticker);
                    stickerCount--;
                    showLayout.removeView(sticker);

                    activityHandler.sendEmptyMessageDelayed(1, 200);
                }

                @Override
                public void onSelect(StickerView sticker) {
                    //取消气泡选中操作
                    if (selectedBubbleView != null) {
                        selectedBubbleView.setInEdit(false);
                    }
                    // Clears edit mode on the previous bubble and sticker, makes this sticker the
                    // selection, raises it in the layout and pushes its status to both handlers.
                    selectedStickerView.setInEdit(false);

                    selectedStickerView = sticker;
                    //设置当前选中控件
                    selectedView = sticker;
                    selectedStickerView.setInEdit(true);
                    selectedStickerView.bringToFront();
                    if (selectedStickerView.getTag() != null) {
                        ExpressionTextStatus status = (ExpressionTextStatus) selectedStickerView.getTag();
                        postStatus(status);
                        postStatusWithWhat(status, 0);
                    }
                }

                @Override
                public void onTop(StickerView sticker) {
                    Logger.debug(TAG, "addStickerView--onTop");
                    // Moves the sticker to the end of itemViews, which makes it the topmost entry
                    // for reselection; if it is already last, nothing changes.
                    int position = itemViews.indexOf(sticker);
                    if (position == itemViews.size() - 1) {
                        return;
                    }

                    StickerView stickerView = (StickerView) itemViews.remove(position);
                    itemViews.add(itemViews.size(), stickerView);
                }
            });

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            showLayout.addView(sticker, lp);
            itemViews.add(sticker);
            stickerCount++;
            selectSticker(sticker);
        }
    }

    /**
     * Selects the last entry of itemViews and posts its status with what 1; with an empty list the
     * selection is cleared. When a bubble ends up selected, its color types are then pushed to the
     * effect fragment.
     */
    private void selectLastItem() {
        if (itemViews.size() > 0) {
            View last = itemViews.get(itemViews.size() - 1);
            if (last instanceof BubbleTextView) {
                BubbleTextView bubble = (BubbleTextView) last;
                bubble.setInEdit(true);
                selectedBubbleView = bubble;
                if (selectedBubbleView.getTag() != null) {
                    ExpressionTextStatus status = (ExpressionTextStatus) selectedBubbleView.getTag();
                    postStatus(status);
                    postStatusWithWhat(status, 1);
                }
            } else if (last instanceof StickerView) {
                StickerView sticker = (StickerView) last;
                sticker.setInEdit(true);
                selectedStickerView = sticker;
                if (selectedStickerView.getTag() != null) {
                    ExpressionTextStatus status = (ExpressionTextStatus) selectedStickerView.getTag();
                    postStatus(status);
                    postStatusWithWhat(status, 1);
                }
            }
            selectedView = last;
        } else {
            selectedView = null;
        }

        if (selectedView != null && selectedView instanceof BubbleTextView) {
            effectFragment.selectGroupEffect(selectedBubbleView.getColorType() + 1, selectedBubbleView.getColorType2());
        }
    }

    /**
     * Returns true and shows a warning when no more items of the given kind may be added. Nothing
     * is counted until the list holds maxItemCount items; then each kind is recounted locally, and
     * only a kind that alone has reached 15 is blocked. For example, 10 bubbles and 5 stickers
     * make 15 items, yet adding a sticker is still allowed because 5 is under 15.
     */
    private boolean setTranslucentFlag(boolean isSticker) {
        boolean reachMax = false;

        //判断当前颜文字数量是否达到最大
        if (itemViews.size() >= maxItemCount) {
            int bubbleCount = 0;
            int stickerCount = 0;
            for (View view : itemViews) {
                if (view instanceof StickerView) {
                    stickerCount++;
                } else {
                    bubbleCount++;
                }
            }
            if (isSticker) {
                if (stickerCount >= maxItemCount) {
                    ToastUtils.showResId(this, R.string.sticker_max_warn);
                    reachMax = true;
                }
            } else {
                if (bubbleCount >= maxItemCount) {
                    ToastUtils.showResId(this, R.string.bubble_text_max_warn);
                    reachMax = true;
                }
            }
        }

        return reachMax;
    }

    /**
     * Type 0 makes a plain bubble with an image and placeholder text; any other type makes a
     * color-font bubble with its own renderer and color type 2. Returns early when the bubble
     * limit is reached.
     */
    private void addBubbleText(int type) {
        //判断是否超最大数量
        if (!setTranslucentFlag(false)) {
            // 0xff000000 is opaque black in ARGB.
            final BubbleTextView bubble = new BubbleTextView(this, 0xff000000, 0L);
            final ExpressionTextStatus bubbleTextStatus = new ExpressionTextStatus();
            bubble.setTag(bubbleTextStatus);

            postStatus(bubbleTextStatus);
            postStatusWithWhat(bubbleTextStatus, 1);

            // The offset is the bubble count before this one is added, as with stickers.
            bubble.setLayoutOffset(bubbleCount);

            if (type == 0) {
                bubble.setImageResource(R.mipmap.bubble_7_rb);
                bubble.setText(getString(R.string.double_click_input_text));
            } else {
                bubble.setColorFontPrepare(new TextBitmapRenderer(this, colorFontHandler));
                // Stored as 2, so selectGroupEffect receives group 3 for a color-font bubble that
                // keeps this default.
                bubble.setColorType(2);
                bubble.setColorType2(DEFAULT_OFFSET);
            }

            //设置文本类型(0为样式气泡，其他为彩色模板)
            bubble.setTextType(type);
            //设置默认的气泡文字
            bubble.setTag(R.id.expression_show_text, getString(R.string.double_click_input_text));
            // Set before the layout work, so setDefaultColorFont, which runs next on the add-text
            // path, reads this bubble's status tag.
            selectedView = bubble;
            bubble.setOperationListener(new BubbleTextView.OperationListener() {
                @Override
                public void onDelete() {
                    itemViews.remove(bubble);

                    bubbleCount--;
                    showLayout.removeView(bubble);

                    activityHandler.sendEmptyMessageDelayed(1, 200);
                }

                @Override
                public void onSelect(BubbleTextView bubbleTextView) {
                    //取消上个歌图片贴纸的选择
                    if (selectedStickerView != null) {
                        selectedStickerView.setInEdit(false);
                    }
                    selectedBubbleView.setInEdit(false);

                    // Switches the selection to this bubble, raises it in the layout and pushes
                    // its status with what 1.
                    selectedBubbleView = bubbleTextView;
                    //设置当前选中控件
                    selectedView = bubbleTextView;
                    selectedBubbleView.setInEdit(true);
                    selectedBubbleView.bringToFront();
                    if (selectedBubbleView.getTag() != null) {
                        ExpressionTextStatus status = (ExpressionTextStatus) selectedBubbleView.getTag();
                        postStatus(status);
                        postStatusWithWhat(status, 1);
                    }
                    // Plain bubbles send style message 2. Color-font bubbles make their renderer
                    // the shared colorFontPrepare, so later effect edits draw for this bubble, and
                    // sync the effect tab with its groups.
                    if (bubbleTextView.getTextType() == 0) {
                        sendStyleMessage(2);
                    } else {
                        Log.e("aaa", "===========+++++");
                        colorFontPrepare = selectedBubbleView.getColorFontPrepare();
                        effectFragment.selectGroupEffect(selectedBubbleView.getColorType() + 1, selectedBubbleView.getColorType2());
                    }
                }

                @Override
                public void onEdit(final BubbleTextView bubbleTextView) {
                    Intent intent = new Intent(ExpressionActivity.this, ExpressionTextEditActivity.class);

                    if (selectedBubbleView != null) {

                        // The placeholder is sent as an empty string so the edit screen starts
                        // blank.
                        String bubbleText = (String) selectedBubbleView.getTag(R.id.expression_show_text);
                        if (!TextUtils.isEmpty(bubbleText) && getString(R.string.double_click_input_text).equals(bubbleText)) {
                            bubbleText = "";
                        }
                        intent.putExtra("extra_data_text", bubbleText);
                    }
                    startActivityForResult(intent, REQUEST_EDIT_TEXT);
                }

                @Override
                public void onTop(BubbleTextView bubbleTextView) {
                    // Same reordering as the sticker's onTop: the bubble moves to the end of
                    // itemViews unless it is already last.
                    int position = itemViews.indexOf(bubbleTextView);
                    if (position == itemViews.size() - 1) {
                        return;
                    }

                    BubbleTextView tv = (BubbleTextView) itemViews.remove(position);
                    itemViews.add(itemViews.size(), tv);
                }
            });

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            showLayout.addView(bubble, lp);
            itemViews.add(bubble);
            bubbleCount++;
            selectBubble(bubble);

            // Passes -1 to the font list as its selected position for the new bubble.
            fontFragment.setSelectedPosition(-1);

            Log.e("aaa", "groupId");
        }
    }

    /**
     * Sends the status as the message object; the status is dropped until setStatusHandler
     * supplies a handler.
     */
    private void postStatus(ExpressionTextStatus status) {
        if (statusHandler != null) {
            Message message = statusHandler.obtainMessage();
            message.obj = status;
            statusHandler.sendMessage(message);
        }
    }

    /**
     * Like postStatus, but also sends the given type as the message's what.
     */
    private void postStatusWithWhat(ExpressionTextStatus status, int type) {
        if (styleHandler != null) {
            Message message = styleHandler.obtainMessage();
            message.obj = status;
            message.what = type;
            styleHandler.sendMessage(message);
        }
    }

    /**
     * Sends only a code, with no status. The handler is used without a null check, so
     * setStyleHandler must have run first.
     */
    private void sendStyleMessage(int type) {
        Message message = styleHandler.obtainMessage();
        message.what = type;
        styleHandler.sendMessage(message);
    }

    /**
     * Keeps at most one item in edit mode by clearing both previous selections before selecting
     * the sticker.
     */
    private void selectSticker(StickerView sticker) {
        if (selectedStickerView != null) {
            selectedStickerView.setInEdit(false);
        }
        if (selectedBubbleView != null) {
            selectedBubbleView.setInEdit(false);
        }
        selectedStickerView = sticker;
        sticker.setInEdit(true);
    }

    private void selectBubble(BubbleTextView bubble) {
        if (selectedStickerView != null) {
            selectedStickerView.setInEdit(false);
        }
        if (selectedBubbleView != null) {
            selectedBubbleView.setInEdit(false);
        }
        selectedBubbleView = bubble;
        selectedBubbleView.setTextType(bubble.getTextType());
        selectedBubbleView.setInEdit(true);
    }

    /**
     * Each tab click logs an analytics event, highlights its tab and shows one fragment while
     * hiding the other three.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (v.getId()) {
            case R.id.activity_expression_bt_bg_ll: //添加贴纸
                HashMap<String, String> data = new HashMap<>();
                data.put("on_click", "贴图tab");
                MobclickAgent.onEvent(this, "expression_tab", data);
                selectTab(backgroundTab);
                ft.hide(effectFragment).hide(styleFragment).hide(fontFragment).show(pendantFragment);
                ft.commit();
                break;
            case R.id.activity_expression_bt_font_ll: //选择字体
                HashMap<String, String> data2 = new HashMap<>();
                data2.put("on_click", "字体tab");
                MobclickAgent.onEvent(this, "expression_tab", data2);
                selectTab(fontTab);
                ft.hide(pendantFragment).hide(styleFragment).hide(effectFragment).show(fontFragment);
                ft.commit();
                break;
            case R.id.activity_expression_bt_style_ll: //选择加粗等样式
                HashMap<String, String> data3 = new HashMap<>();
                data3.put("on_click", "排版tab");
                MobclickAgent.onEvent(this, "expression_tab", data3);
                selectTab(styleTab);
                ft.hide(pendantFragment).hide(effectFragment).hide(fontFragment).show(styleFragment);
                ft.commit();
                break;
            case R.id.activity_expression_bt_effect_ll://选择描边、阴影等
                HashMap<String, String> data4 = new HashMap<>();
                data4.put("on_click", "效果tab");
                MobclickAgent.onEvent(this, "expression_tab", data4);
                selectTab(effectTab);
                ft.hide(pendantFragment).hide(styleFragment).hide(fontFragment).show(effectFragment);
                ft.commit();
                break;
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.title_right_rl:
                HashMap<String, String> data5 = new HashMap<>();
                data5.put("on_click", "图文表情-分享button");
                MobclickAgent.onEvent(this, "share_button", data5);
                // Sharing needs at least one item, and every bubble must hold real text. The scan
                // runs from the topmost item and selects the first bubble with empty or
                // placeholder text, then stops without capturing.
                if (itemViews.size() == 0) {
                    ToastUtils.showResId(this, R.string.expression_share_warn);
                    return;
                }

                for (int i = itemViews.size() - 1; i >= 0; i--) {
                    View v1 = itemViews.get(i);
                    if (v1 instanceof BubbleTextView) {
                        String text = (String) v1.getTag(R.id.expression_show_text);
                        if (TextUtils.isEmpty(text) || getString(R.string.double_click_input_text).equals(text)) {
                            ToastUtils.showResId(this, R.string.bubble_text_empty_warn);
                            if (selectedStickerView != null && selectedStickerView.isInEdit()) {
                                selectedStickerView.setInEdit(false);
                            }
                            if (selectedBubbleView != null && selectedBubbleView.isInEdit()) {
                                selectedBubbleView.setInEdit(false);
                            }
                            selectedBubbleView = (BubbleTextView) v1;
                            selectedBubbleView.setInEdit(true);
                            selectedBubbleView.bringToFront();
                            selectedView = selectedBubbleView;

                            return;
                        }
                    }
                }

                // Edit mode is cleared on both selections before the layout is captured.
                if (selectedStickerView != null) {
                    selectedStickerView.setInEdit(false);
                }
                if (selectedBubbleView != null) {
                    selectedBubbleView.setInEdit(false);
                }

                Bitmap bitmap = BitmapUtils2.captureView(showLayout);
                if (bitmap == null) {
                    Logger.error(ExpressionActivity.class.getSimpleName(), "editLayout editLayoutDrawingCache get fail !");
                } else {
                    // The millisecond timestamp gives each saved file its own name.
                    String path = StoragePaths.shareThumbJpegDir + "/founderPicture" + System.currentTimeMillis() + ".jpg";
                    BitmapUtils2.saveJpegFile(bitmap, FileUtil.prepareFile(path));
                    // Once the file is saved, the drawing cache is released and the bitmap
                    // recycled, so the bitmap must not be used after this point.
                    showLayout.destroyDrawingCache();
                    bitmap.recycle();

                    Intent intent = new Intent(this, NotepaperShareActivity.class);
                    intent.putExtra("picture_edit_image_path_create", path);
                    intent.putExtra("extra_share_from_activity", 2);
                    startActivity(intent);
                }
                break;
            case R.id.activity_expression_add_text_edit_tv:
                HashMap<String, String> data6 = new HashMap<>();
                data6.put("on_click", "添加输入框button");
                MobclickAgent.onEvent(this, "expression_function", data6);
                // Adds a color-font bubble, restyles it with the defaults and syncs the effect tab
                // with its groups: color type 1 becomes group 2, with offset 0.
                addBubbleText(DEFAULT_COLOR_TYPE);
                setDefaultColorFont();
                effectFragment.selectGroupEffect(selectedBubbleView.getColorType() + 1, selectedBubbleView.getColorType2());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clearing flagBg's transition name on back means the exit no longer matches it as a
        // shared element; the key then goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //清除共享元素名称
                flagBg.setTransitionName("");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the pendant tab with the chosen item and a drawable that serves as the fallback
     * image.
     */
    public interface PendantListener {
        void onPendantSelected(ExpressionPendant pendant, Drawable pendantDrawable);
    }

    //样式的监听
    public interface StyleListener {
        /**
         * Receives 0 for bold or one of the STYLE_ constants.
         */
        void onStyleSelected(int position);
    }

    //特效的监听
    public interface EffectListener {

        /**
         * A null effect selects none; position 0 gives the bubble a new renderer.
         */
        void onEffectSelected(SpeciallyEffect effect, int position);

        /**
         * The first value is applied as a color. The type picks the target: 5 and 6 for plain
         * bubbles, 1 to 4 for color-font bubbles.
         */
        void onColorChanged(int position, int type);

        void onAlphaChanged(int alpha);

        void onStrokeWidthChanged(float strokeWidth);

        //BubbleTextView为配色字体时上下和左右翻转操作
        void onFlipChanged(boolean isChange, int position);
    }

    /**
     * True only when the current selection is a text bubble.
     */
    public boolean isBubbleSelected() {
        return selectedView != null && selectedView instanceof BubbleTextView;
    }

    /**
     * Until this is set, postStatus drops every status.
     */
    public void setStatusHandler(Handler statusHandler) {
        this.statusHandler = statusHandler;
    }

    /**
     * Until this is set, postStatusWithWhat drops messages and sendStyleMessage cannot run.
     */
    public void setStyleHandler(Handler styleHandler) {
        this.styleHandler = styleHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled edit or album visit changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_TEXT:
                    // Empty text is ignored and the bubble keeps its old text. Otherwise the text
                    // is stored under expression_show_text and either set directly on a plain
                    // bubble or drawn by the shared renderer for a color-font one.
                    String text = data.getStringExtra("extra_data_text");
                    if (!TextUtils.isEmpty(text)) {

                        selectedBubbleView.setTag(R.id.expression_show_text, text);
                        if (selectedBubbleView.getTextType() == 0) {
                            Log.e("aaa", "typ888e" + selectedBubbleView.getTextType());
                            selectedBubbleView.setText(text);
                        } else {
                            colorFontPrepare.drawText(text);

                        }
                    }
                    break;
                case REQUEST_CROP_IMAGE:
                    if (!data.getStringExtra(EXTRA_CROP_IMAGE_PATH).isEmpty()) {
                        String corpImagePath = data.getStringExtra(EXTRA_CROP_IMAGE_PATH);
                        Logger.debug("cyl", "corpImagePath:" + corpImagePath);

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which
                        // halves the memory of the decoded photo but drops the alpha channel.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;

                        Bitmap bitmap = BitmapFactory.decodeFile(corpImagePath, opts);
                        addSticker(BitmapUtils2.bitmapToDrawable(getResources(), bitmap));
                    }
                    break;
            }
        }
    }

    /**
     * Cannot be dismissed outside its buttons. Confirming resets the text to plain form and
     * applies the typeface; cancelling leaves the bubble as it was.
     */
    private void showFontConfirmDialog(final Typeface typeface) {
        final ConfirmDialog confirmDialog = ConfirmDialog.create(ExpressionActivity.this);
        confirmDialog.setTitle(getString(R.string.prompt));
        confirmDialog.setMessage(getString(R.string.effect_font_list_confrim));
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveButton(getString(R.string.dialog_font_list_confrim), null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {

                confirmDialog.dismiss();
                //还原气泡文字
                resetBubbleText();
                selectedBubbleView.setTypeface(typeface);
            }
        });
        confirmDialog.setNegativeButton(getString(R.string.dialog_font_list_cancel), null, null, new ConfirmDialog.CancelListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Returns true only on the first call on this install, then stores false with a synchronous
     * commit, so the font dialog appears once.
     */
    private boolean isFirstFontListRun() {
        boolean isFirst = false;
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = sp.getBoolean("isFirstRunFontList", true);
        SharedPreferences.Editor editor = sp.edit();
        if (isFirstRun) {
            isFirst = true;
            editor.putBoolean("isFirstRunFontList", false);
            editor.commit();
        }
        return isFirst;
    }
}
