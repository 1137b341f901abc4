/*
 * Loads a group of wallpapers through WallpaperRepository, shows them as ViewPager pages with
 * positioned text boxes, lets the user restyle those boxes and swap in an album photo, and exports
 * the composed screen as a JPEG for preview. onCreate reads the group and font ids from the
 * intent, builds the views and starts the load. The success callback fills the pages and the
 * bottom NoteBgListFragment, then builds one BorderTextView for each non-empty text entry of the
 * first wallpaper. Page changes, reset and the text-edit result rebuild or restyle the views in
 * textContainer, pairing child i with entry i of the current wallpaper's properties list.
 * setTranslucentFlag applies the group font once it is installed, and DownloadProgressListener
 * drives the download ring and reruns that check when a download completes; shared fields such as
 * currentIndex, fontPath, firstLoad, textFontSet and fullScreen2 tie these paths together.
 */
package me.myfont.show.ui.wallpaper;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.adapter.NoteFontAdapter;
import me.myfont.show.api.WallpaperRepository;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.model.Wallpaper;
import me.myfont.show.model.WallpaperProperties;
import me.myfont.show.model.WallpaperTextStatus;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.expression.AlbumsActivity;
import me.myfont.show.ui.store.FontDetailActivity;
import me.myfont.show.ui.store.FontStore;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.ImageLoader2;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.TypefaceCache;
import me.myfont.show.net.callback.DownloadProgressCallback;
import me.myfont.show.view.RingView;
import me.myfont.show.view.ScrollableViewPager;
import me.myfont.show.view.sticker.view.BorderTextView;

/**
 * Handles the back view, toolbar buttons, error image and share view through the single onClick
 * switch below; the font-selection callback from NoteFontAdapter is implemented with an empty
 * body.
 */
public class WallPaperMakeActivity extends BaseActivity implements View.OnClickListener, NoteFontAdapter.OnFontSelectedListener {


    /**
     * 请求码：相册
     */
    private static final int REQUEST_ALBUM = 101;

    /**
     * 请求码：文字编辑
     */
    private static final int REQUEST_TEXT_EDIT = 102;
    /**
     * Intent extra keys: GROUP_ID holds the group passed to WallpaperRepository.loadWallpapers,
     * and GROUP_FONT holds the font id that setTranslucentFlag and listenFontDownload compare
     * against.
     */
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_FONT = "groupFont";
    /**
     * 系统信息
     */
    private SystemInfo systemInfo;

    /**
     * groupId
     */
    private String groupId;

    /**
     * 壁纸数据
     */
    private ArrayList<Wallpaper> wallpapers;

    /**
     * 进度对话框
     */
    private ProgressDialog progressDialog;

    /**
     * 底部操作Fragment
     */
    private NoteBgListFragment wallpaperFragment;

    /**
     * One page per wallpaper; paging is turned off with setScrollable(false) while full screen is
     * on.
     */
    private ScrollableViewPager viewPager;
    /* 当前切换字体 */
    private String fontPath = "";

    /**
     * Hosts the NoteBgListFragment; it is hidden in full screen and shown again by the exit
     * button.
     */
    private LinearLayout fragmentContainer;

    private RelativeLayout topLayout;

    /**
     * Holds the download ring. It is shown instead of fontButton while fontDownloading is true,
     * and the two are swapped back when the download ends.
     */
    private FrameLayout fontLoadLayout;

    /**
     * Holds the current page's BorderTextViews, plus any ImageViews that applyTypeface adds in
     * place of a text box.
     */
    private FrameLayout textContainer;
    /**
     * 当前text view
     */
    private TextView currentTextView;

    /**
     * EditText中的内容
     */
    private String currentText = "";
    /**
     * 分享按钮
     */
    private View shareButton;
    /**
     * Visible only in full screen; tapping it restores the normal controls.
     */
    private ImageView exitButton;

    /**
     * 显示内容布局
     */
    private View contentView;

    /**
     * 错误图片
     */
    private ImageView errorImage;
    private ImageView cameraButton;
    private ImageView fullButton;
    private ImageView resetButton;
    private ImageView fontButton;

    /**
     * The area that the share button captures as the exported image.
     */
    private View showLayout;

    private TextView progressText;

    /**
     * Receives the download percentage from DownloadProgressListener.onProgress.
     */
    private RingView progressRing;
    /**
     * Inflated background views, one per wallpaper in the same order as wallpapers, so
     * currentIndex addresses both lists.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Serves the views in pageViews directly; instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }


        @Override
        public int getCount() {

            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view; it stays in pageViews and is re-added when the page comes
            // back into range.
            container.removeView(pageViews.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // Setting a listener, even an empty one, makes the page view clickable, so taps on the
            // background are consumed by the page.
            pageViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return pageViews.get(position);
        }
    };
    /**
     * 选字标记
     */
    private boolean textFontSet = false;

    /**
     * True while full screen is on; checked before showing fontButton or fontLoadLayout and before
     * opening the text editor.
     */
    private boolean fullScreen2 = false;

    /**
     * Index of the shown page in wallpapers and pageViews, updated in onPageSelected and read by
     * reset, album and edit handling.
     */
    private int currentIndex = 0;
    /**
     * Set to false by setTranslucentFlag when the group font is found installed, and back to true
     * on failure, on a new font check and on reset.
     */
    private boolean firstLoad = true;
    /**
     * Text size in dp last set by bindTextView; it is copied into each new text status as its
     * maximum.
     */
    private float maxTextSize;
    // 底部背景选择监听
    private BackgroundSelectListener backgroundSelectListener = new BackgroundSelectListener() {
        @Override
        public void onBackgroundSelected(NotepaperBg bg, int index) {
            // Jumps without animation; the resulting onPageSelected rebuilds the text boxes for
            // that page.
            viewPager.setCurrentItem(index, false);
        }
    };
    private String cropImagePath;
    private String fontId;
    private FontStore fontStore;
    /**
     * Set by DownloadProgressListener; onResume and the exit button use it to choose between the
     * ring and the font button.
     */
    private boolean fontDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        super.onCreate(savedInstanceState);
        // initData runs before initViews and loadWallpapers, because loadWallpapers uses
        // systemInfo and wallpapers and the views and fragment created in initViews.
        initData();
        initViews();
        loadWallpapers();
    }

    private void initData() {
        // Either extra may be absent and leave null; a null fontId matches no font in
        // setTranslucentFlag or listenFontDownload, since equals(null) is false.
        groupId = getIntent().getStringExtra(GROUP_ID);
        fontId = getIntent().getStringExtra(GROUP_FONT);
        systemInfo = new SystemInfo(this);
        wallpapers = new ArrayList<Wallpaper>();
        fontStore = new FontStore();


    }

    /**
     * Asks FontStore for the first page of its change list and refreshes each font's status; if
     * the group font is installed locally it is loaded and applied through applyTypeface. If it is
     * not installed and openDetail is true (the font button), FontDetailActivity is opened for
     * fontId.
     */
    private void setTranslucentFlag(final boolean openDetail) {
        fontStore.getChangeList(this, 1, new FontStore.FontListCallback() {
            @Override
            public void onFontsLoaded(List<Font> fonts) {
                // Cleared first, so fontPath stays empty unless the group font turns out to be
                // local; other methods treat an empty path as the default typeface.
                fontPath = "";
                boolean flag = false;
                if (fonts.size() < 0) {
                    firstLoad = true;
                } else {
                    // 循环取得已安装字体的状态
                    firstLoad = true;
                    for (Font font : fonts) {
                        fontStore.refreshFontStatus(font);
                        // Both the id and a local copy are needed; a listed font that is not
                        // downloaded yet falls through to the detail-screen branch below.
                        if (font.getFontId().equals(fontId) && font.isLocal()) {
                            fontDownloading = false;
                            fontLoadLayout.setVisibility(View.GONE);
                            if (!fullScreen2) {
                                fontButton.setVisibility(View.VISIBLE);
                            }
                            firstLoad = false;
                            flag = true;
                            fontPath = font.getFontLocalPath();
                            Typeface typeface = TypefaceCache.loadTypeface(font
                                    .getFontLocalPath());
                            applyTypeface(typeface);
                        }
                    }
                }
                if (!flag && !openDetail) {
                }
                // textFontSet is cleared so that, when the user returns, onResume's font check can
                // retype the boxes once the font is installed.
                if (!flag && openDetail) {
                    textFontSet = false;
                    Intent intent = new Intent(WallPaperMakeActivity.this,
                            FontDetailActivity.class);
                    intent.putExtra("font_id", fontId);
                    startActivity(intent);

                }
            }

            @Override
            public void onFailed() {
                // On failure later page switches and resets fall back to the default typeface,
                // because fontPath is empty.
                fontPath = "";
                firstLoad = true;
            }
        });
    }


    /**
     * Retypes every BorderTextView with the group font. When the first box's inputCenterX is
     * exactly 1f it also renders that box to a bitmap, keeps only its top and bottom bands, shows
     * them in an ImageView at the same position and hides the box. Child 1 is then moved to the
     * end of the container.
     */
    private void applyTypeface(Typeface typeface) {
        // 被替换为图片显示的文字框
        BorderTextView view = null;
        View view2 = null;
        // Drops ImageViews made by an earlier call, so band images do not pile up each time the
        // font is applied.
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            View child = textContainer.getChildAt(i);
            if (child instanceof ImageView) {
                textContainer.removeView(child);
            }
        }

        int childCount = textContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = textContainer.getChildAt(i);
            // Remembered so it can be moved to the end after the loop; FrameLayout draws later
            // children on top, so this box ends up above the band image.
            if (i == 1) {
                view2 = child;
            }
            // Reads entry i for child i, so the properties list must have at least as many entries
            // as the container has children.
            WallpaperProperties properties = wallpapers
                    .get(currentIndex).getPropertiesList().get(i);
            if (child instanceof BorderTextView) {
                BorderTextView textView = (BorderTextView) child;
                // textFontSet is true when the last applyTextStatus applied a font from a text
                // status; then no box is retyped here.
                if (typeface != null && !textFontSet) {
                    textView.setTypeface(typeface);
                    // A font stored in the box's own text status overrides the group font just
                    // set.
                    if (properties.getTextStatus() != null) {
                        if (properties.getTextStatus().getTextFont() != null) {
                            Typeface typeface2 = TypefaceCache.loadTypeface(properties
                                    .getTextStatus().getTextFont());
                            textView.setTypeface(typeface2);
                        }
                    }
                }
                if (i == 0 && properties.getInputCenterX() == 1f) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setShowBorder(false);
                    // Measuring with UNSPECIFIED and laying out at 0,0 gives the view its natural
                    // size, so getDrawingCache can render it without waiting for a layout pass;
                    // the cache is copied before destroyDrawingCache releases it.
                    textView.setDrawingCacheEnabled(true);
                    textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
                    textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                    Bitmap cacheBitmap = Bitmap.createBitmap(textView
                            .getDrawingCache());
                    float defaultWidth = cacheBitmap.getWidth();
                    float defaultHeight = cacheBitmap.getHeight();
                    float defaultMiddle = 0;
                    float m = DensityUtil2.getScreenSize(this).y;
                    WallpaperProperties properties2 = wallpapers
                            .get(currentIndex).getPropertiesList().get(1);
                    // The height of the removed middle band comes from the second properties
                    // entry, not from the box being split.
                    float n = properties2.getInputHigh();
                    // Worked example: a screen 1920px tall with inputHigh 0.25 gives a middle band
                    // of 0.25*1920+20 = 500px. A 900px bitmap then gives bands v = (900-500)/2 =
                    // 200px at the top and bottom. The middle band is capped at the bitmap height
                    // less 2px, so each band keeps at least 1px.
                    defaultMiddle = Math.min(n * m + 20, cacheBitmap.getHeight() - 2);
                    float v = (cacheBitmap.getHeight() - defaultMiddle) / 2;
                    // With the figures in the example above, this top band covers rows 0 to 199 of
                    // the rendered box.
                    Bitmap bitmap1 = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), (int) v);
                    // The bottom band starts at defaultMiddle + v, rows 700 to 899 in the same
                    // example, and is drawn back at that offset below.
                    Bitmap bitmap2 = Bitmap.createBitmap(cacheBitmap, 0, (int) (defaultMiddle + v), cacheBitmap.getWidth(), (int) v, null, false);
                    ImageView imageView = new ImageView(this);
                    FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams((int) defaultWidth, (int) defaultHeight);
                    // The top margin and, below, the left margin are derived from inputLeftY and
                    // inputLeftX exactly as bindTextView positions the box, so the image lands
                    // where the box was.
                    float topY2 = DensityUtil2
                            .getScreenSize(this).y
                            * properties.getInputLeftY();
                    if (firstLoad) {
                        topY2 -= 20;
                        Logger.error("aaa", "=====================");
                    }
                    p2.setMargins(
                            (int) (DensityUtil2.getScreenSize(this).x * properties
                                    .getInputLeftX()),
                            (int) topY2, 0, 0);
                    imageView.setLayoutParams(p2);
                    textView.destroyDrawingCache();
                    // A fresh bitmap of the full box size; only the two bands are drawn into it
                    // and the middle rows are left undrawn.
                    Bitmap textBitmap = Bitmap.createBitmap((int) defaultWidth, (int) defaultHeight, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(textBitmap);
                    canvas.drawBitmap(bitmap1, 0, 0, null);
                    canvas.drawBitmap(bitmap2, 0, (int) (defaultMiddle + v), null);
                    imageView.setImageBitmap(textBitmap);
                    textContainer.addView(imageView);
                    view = textView;


                }

            }

        }
        // Re-adding at the end moves the box to the top of the drawing order.
        if (view2 != null) {
            textContainer.removeView(view2);
            textContainer.addView(view2, textContainer.getChildCount());
        }
        // The split box is hidden and the band image takes its place on screen.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Borders hidden for sharing are shown again when the user returns, unless full screen is
        // still on.
        super.onResume();

        if (!fullScreen2) {
            // 设置所有选中条框为显示状态
            if (textContainer != null
                    && textContainer.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < textContainer.getChildCount(); i++) {
                    View child = textContainer.getChildAt(i);
                    if (child instanceof BorderTextView) {
                        BorderTextView tv = (BorderTextView) child;
                        if (!tv.isShowBorder()) {
                            tv.setShowBorder(true);
                        }
                    }
                }
            }
        }

        // Re-registers the download callback removed in onPause; creating the listener sets
        // fontDownloading, so the visibility check below already sees an active download.
        listenFontDownload();
        if (fontDownloading) {
            if (!fullScreen2) {
                fontLoadLayout.setVisibility(View.VISIBLE);
            }
            fontButton.setVisibility(View.GONE);
        } else {
            fontLoadLayout.setVisibility(View.GONE);
            if (!fullScreen2) {
                fontButton.setVisibility(View.VISIBLE);
            }
        }
        // Rechecks the group font, for example after returning from FontDetailActivity with the
        // font now installed.
        setTranslucentFlag(false);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * 加载所有图片
     */
    private void loadWallpapers() {
        // With no network the content is hidden and the error image shown; tapping that image
        // calls this method again.
        if (!systemInfo.isNetworkAvailable(false)) {
            // 提示网络不可用
            Toast.makeText(this,
                    getResources().getString(R.string.toast_network_failed),
                    Toast.LENGTH_SHORT).show();
            shareButton.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            errorImage.setImageResource(R.mipmap.network_error);
            errorImage.setVisibility(View.VISIBLE);
        } else {
            // 显示等待对话框
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.load_waiting));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // 加载所有壁纸
            WallpaperRepository.getInstance().loadWallpapers(groupId,
                    new WallpaperRepository.WallpaperCallback() {

                        @Override
                        public void onFailure(String errorMsg) {

                            progressDialog.dismiss();
                            shareButton.setVisibility(View.GONE);
                            contentView.setVisibility(View.GONE);
                            errorImage.setImageResource(R.mipmap.network_error);
                            errorImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(ArrayList<Wallpaper> wallpaper) {
                            progressDialog.dismiss();
                            // A successful but empty response shows the no-data image instead of
                            // the network-error image.
                            if (wallpaper.isEmpty()) {
                                shareButton.setVisibility(View.GONE);
                                contentView.setVisibility(View.GONE);
                                errorImage
                                        .setImageResource(R.mipmap.network_no_data);
                                errorImage.setVisibility(View.VISIBLE);
                            } else {
                                shareButton.setVisibility(View.VISIBLE);
                                contentView.setVisibility(View.VISIBLE);
                                errorImage.setVisibility(View.GONE);
                                // Pages are built from wallpapers in the same order, so a page
                                // index is also a wallpaper index.
                                wallpapers.addAll(wallpaper);
                                List<View> list = new ArrayList<View>();

                                for (Wallpaper item : wallpapers) {
                                    View bgItemView = LayoutInflater.from(
                                            WallPaperMakeActivity.this)
                                            .inflate(
                                                    R.layout.wallpaper__bg_item,
                                                    null);
                                    ImageView imageView = (ImageView) bgItemView
                                            .findViewById(R.id.wallpaper_item_bg);
                                    // The placeholder shows until the remote wallpaper image is
                                    // loaded.
                                    ImageLoader2.loadSourceWithPlaceholder(
                                            WallPaperMakeActivity.this,
                                            imageView, item.getWpAndroidUrl(),
                                            R.mipmap.notepager_bg_item_default);

                                    list.add(bgItemView);
                                }
                                setPages(list);
                                wallpaperFragment
                                        .showWallpapers(wallpaper);

                                // Setting the adapter does not fire onPageSelected for page 0, so
                                // the first wallpaper's text boxes are built here directly.
                                if (wallpapers.size() > 0) {
                                    Wallpaper wallpaperTmp = wallpapers
                                            .get(0);
                                    for (int i = 0; i < wallpaperTmp
                                            .getPropertiesList().size(); i++) {
                                        WallpaperProperties properties = wallpaperTmp
                                                .getPropertiesList().get(i);
                                        // Entries with null or empty text get no box.
                                        if (properties.getText() != null
                                                && !properties.getText().equals(
                                                "")) {
                                            addTextView(properties, i);
                                            Logger.error("aaa",
                                                    "properties:" + properties);
                                        }

                                    }
                                    // Applies the group font to the boxes just created if that
                                    // font is already installed.
                                    setTranslucentFlag(false);
                                }
                                Logger.error("cyl", "壁纸:"
                                        + wallpapers.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Replaces the page list, then sets the adapter again so the ViewPager reads the new count;
     * the same adapter instance is reused.
     */
    private void setPages(List<View> list) {
        pageViews.clear();
        pageViews.addAll(list);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Every view that later code uses is looked up here, so this must run before
        // loadWallpapers or any click can arrive.
        setContentView(R.layout.activity_wallpapermake);
        View backView = findViewById(R.id.head_mine_back_rl);// 标题栏返回按钮
        textContainer = (FrameLayout) findViewById(R.id.text_con);
        backView.setOnClickListener(this);

        // 分享
        shareButton = findViewById(R.id.share_wallpaper);
        shareButton.setOnClickListener(this);

        // 显示内容布局
        contentView = findViewById(R.id.activity_wallpaper_make_content_rl);

        // 错误图片
        errorImage = (ImageView) findViewById(R.id.activity_wallpaper_make_error_iv);
        errorImage.setOnClickListener(this);
        showLayout = findViewById(R.id.activity_wallpaper_make_show_rl);

        viewPager = (ScrollableViewPager) findViewById(R.id.view_paper);
        topLayout = (RelativeLayout) findViewById(R.id.wallpaper_top);
        cameraButton = (ImageView) findViewById(R.id.make_cmera);
        fullButton = (ImageView) findViewById(R.id.make_full);
        fontButton = (ImageView) findViewById(R.id.make_font);
        resetButton = (ImageView) findViewById(R.id.make_reset);
        exitButton = (ImageView) findViewById(R.id.make_exit);
        fragmentContainer = (LinearLayout) findViewById(R.id.fra_content);
        fontLoadLayout = (FrameLayout) findViewById(R.id.make_font_load);
        progressRing = (RingView) findViewById(R.id.make_font_pro);
        progressText = (TextView) findViewById(R.id.make_font_pro_text);


        cameraButton.setOnClickListener(this);
        fullButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);


        // 显示底部操作Fragment
        wallpaperFragment = new NoteBgListFragment();
        // The listener is set before the fragment is added, so background taps reach the ViewPager
        // from the start.
        wallpaperFragment.setSelectionListener(backgroundSelectListener);
        addEditorFragment();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentIndex1) {
                // Rebuilds the text boxes for the selected page and reapplies fonts; ignored while
                // no pages are loaded.
                if (pageViews.size() > 0) {
                    // 记录当前索引
                    WallPaperMakeActivity.this.currentIndex = currentIndex1;

                    // 设置底部动态图片列表
                    wallpaperFragment.selectBg(currentIndex1);

                    // Removes the old page's boxes and band images. Edits survive because each
                    // text status stays on its properties object and addTextView applies it again.
                    textContainer.removeAllViews();
                    // 填充文字编辑框
                    Wallpaper wallpaper = wallpapers.get(currentIndex1);
                    for (int i = 0; i < wallpaper.getPropertiesList().size(); i++) {
                        WallpaperProperties properties = wallpaper
                                .getPropertiesList().get(i);
                        if (properties.getText() != null
                                && !properties.getText().equals("")) {
                            addTextView(properties, i);
                            Logger.error("aaa", "properties:" + properties);
                        }

                    }

                    // 更新文字编辑框字体
                    textFontSet = false;
                    for (int i = 0; i < textContainer.getChildCount(); i++) {
                        View childAt = textContainer.getChildAt(i);
                        if (childAt instanceof BorderTextView) {
                            BorderTextView tv = (BorderTextView) childAt;
                            WallpaperProperties properties = wallpaper
                                    .getPropertiesList().get(i);
                            // 是否有标记过字体
                            if (fontPath != null && !fontPath.equals("")
                                    && properties.getTextStatus() != null
                                    && properties.getTextStatus().getTextFont() == null) {
                                Typeface typeface = TypefaceCache
                                        .loadTypeface(fontPath);
                                tv.setTypeface(typeface);
                            }

                        }
                    }

                    // Also reapplies the band split for the new page when its first box asks for
                    // it.
                    setTranslucentFlag(false);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Creates a box for properties entry i, tags it with the properties so click, reset and the
     * edit result can find them, sets layout and defaults through bindTextView, then lets a stored
     * text status override the defaults.
     */
    private void addTextView(final WallpaperProperties properties, final int i) {
        BorderTextView view = new BorderTextView(this);
        view.setTag(R.id.wallpaper_properties, properties);
        bindTextView(properties, view, i, false);

        WallpaperTextStatus textStatus = properties.getTextStatus();
        if (textStatus != null) {
            applyTextStatus(view, textStatus);
        }
        textContainer.addView(view);
    }

    /**
     * 设置文字编辑框的点击事件、文字、样式与位置
     *
     * @param resetTypeface 是否重置字体
     */
    private void bindTextView(final WallpaperProperties properties,
                              final BorderTextView view, final int i, boolean resetTypeface) {
        // Padding is in pixels: 30 left and right, 10 top and bottom.
        view.setPadding(30, 10, 30, 10);
        // In full screen taps are ignored. Otherwise the tap records an analytics event through
        // MobclickAgent and opens WallPaperTextEditActivity with the text, the page's background
        // source and the box's properties; the box is kept in currentTextView for the result.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fullScreen2) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("on_click", "最美壁纸-编辑button");
                    MobclickAgent.onEvent(WallPaperMakeActivity.this, "wallpaper_button",map);
                    BorderTextView tvView = (BorderTextView) v;
                    currentText = tvView.getText().toString();

                    CharSequence fontContent = tvView.getText();
                    Intent textEdit = new Intent(WallPaperMakeActivity.this,
                            WallPaperTextEditActivity.class);

                    // The text extra is sent only when the box has text.
                    if (!TextUtils.isEmpty(fontContent)) {
                        textEdit.putExtra("text_content", fontContent);
                    }
                    Wallpaper wallpaper = wallpapers.get(currentIndex);
                    // A cropped album photo, once chosen, is sent as the editor background instead
                    // of the remote wallpaper URL.
                    if (wallpaper.getCropImagePath() == null) {
                        textEdit.putExtra("WpAndroidUrl",
                                wallpaper.getWpAndroidUrl());
                    } else {
                        textEdit.putExtra("cropImagePath",
                                wallpaper.getCropImagePath());
                    }
                    WallpaperProperties wallpaperProperties = (WallpaperProperties) tvView
                            .getTag(R.id.wallpaper_properties);
                    if (wallpaperProperties != null) {
                        // The current group font path, possibly empty, travels to the editor with
                        // the properties.
                        wallpaperProperties.setFontPath(fontPath);
                        Logger.error("aaa", "fontText:" + currentText);
                        WallpaperTextStatus textStatus = null;
                        // On the first edit a status is built from the view's current look. Alpha
                        // starts at 255, which is opaque. The size is converted from px to dp.
                        // Alignment defaults to 2, centre. The status is stored on the properties,
                        // so later edits start from it. The color is read from the view, which
                        // bindTextView set with a black fallback.
                        if (wallpaperProperties.getTextStatus() == null) {
                            textStatus = new WallpaperTextStatus();
                            textStatus.setAlpha(255);
                            textStatus.setText(currentText);
                            float dp = tvView.getTextSize()
                                    / getResources().getDisplayMetrics().density;
                            textStatus.setTextSize(dp);
                            textStatus.setMaxTextSize(maxTextSize);
                            if (textStatus.getTextFont() == null && !fontPath.equals("")) {
                                textStatus.setTextFont(fontPath);
                            }
                            // A non-empty align string is parsed as an integer, for example "1"
                            // gives 1, right-aligned.
                            if (wallpaperProperties.getTextAlign().isEmpty()) {
                                textStatus.setTextAlign(2);
                            } else {
                                String mAlign = wallpaperProperties.getTextAlign();
                                textStatus.setTextAlign(Integer.parseInt(mAlign));
                            }
                            textStatus.setTextColor(tvView.getCurrentTextColor());
                        } else {
                            textStatus = wallpaperProperties.getTextStatus();

                        }
                        // 标记WallpaperProperties
                        wallpaperProperties.setTextStatus(textStatus);
                        textEdit.putExtra("wallpaper_properties",
                                wallpaperProperties);
                    }
                    // The result comes back in onActivityResult with REQUEST_TEXT_EDIT;
                    // currentTextView is set here, before that result is delivered.
                    startActivityForResult(textEdit, REQUEST_TEXT_EDIT);
                    currentTextView = (BorderTextView) v;
                }
            }
        });

        // Literal backslash-n pairs in the data become real line breaks, so "A\nB" written that
        // way shows on two lines.
        view.setText(properties.getText().replace("\\n", "\n"));
        // Missing or unparseable colors fall back to black; Color.parseColor throws
        // IllegalArgumentException for a bad string, which the catch handles.
        if (properties.getTextColor() != null
                && !"".equals(properties.getTextColor())) {
            try {
                view.setTextColor(Color.parseColor(properties.getTextColor()));
            } catch (Exception e) {
                view.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            view.setTextColor(Color.parseColor("#000000"));

        }

        // Size is 60% of textMax in dp; textMax 40 gives 24dp.
        if (firstLoad) {
            Logger.error("aaa", "s==================");
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    (float) (properties.getTextMax() * 0.6));
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    (float) (properties.getTextMax() * 0.6));
        }
        // getTextSize returns pixels, so dividing by density converts back to dp; 24dp at density
        // 3 is 72px, which gives 24 again.
        maxTextSize = view.getTextSize()
                / getResources().getDisplayMetrics().density;
        Logger.error("aaatextsize-->", "" + view.getTextSize());
        // Centre is the default; align "0" is left, "1" is right and "2" is centre, and any other
        // value stays centred.
        view.setGravity(Gravity.CENTER);
        if (properties.getTextAlign().equals("0")) {
            view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        }
        if (properties.getTextAlign().equals("1")) {
            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        }
        if (properties.getTextAlign().equals("2")) {
            view.setGravity(Gravity.CENTER);

        }
        // Only the reset button passes true: bold is cleared and the box returns to the group
        // font, or to the default typeface when fontPath is empty.
        if (resetTypeface) {

            view.getPaint().setFakeBoldText(false);

            if (fontPath.equals("")) {
                view.setTypeface(Typeface.DEFAULT);

            } else {

                Typeface typeface = TypefaceCache
                        .loadTypeface(fontPath);
                view.setTypeface(typeface);

            }
        }

        // 参照屏幕尺寸从占百分比得出真实px值
        int screenX1 = (int) (DensityUtil2.getScreenSize(this).x
                * properties.getInputWide() + 0.0f );
        // Box size comes from screen fractions: width is screenWidth * inputWide, and height is
        // screenHeight * inputHigh plus 75px; a 1080x1920 screen with 0.8 and 0.25 gives 864 x
        // 555.
        int screenY1 = (int) (DensityUtil2.getScreenSize(this).y
                * properties.getInputHigh() + 75f );
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                screenX1, screenY1);
        // The margins place the box's top-left corner at fractions of the screen; inputLeftX 0.1
        // and inputLeftY 0.3 on 1080x1920 give left 108 and top 576.
        float topY = DensityUtil2.getScreenSize((Context) this).y
                * properties.getInputLeftY();
        p.setMargins(
                (int) (DensityUtil2.getScreenSize(this)
                        .x * properties.getInputLeftX()),
                (int) topY, 0, 0);
        view.setLayoutParams(p);
    }

    /**
     * 添加编辑Fragment
     */
    private void addEditorFragment() {
        // Uses the framework FragmentManager and adds the fragment into R.id.fra_content; commit
        // schedules the transaction rather than running it at once.
        FragmentManager myFragmentManager = getFragmentManager();
        FragmentTransaction myFragmentTransaction = myFragmentManager
                .beginTransaction();
        myFragmentTransaction.add(R.id.fra_content, wallpaperFragment)
                .show(wallpaperFragment);
        myFragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_mine_back_rl:
                onBackPressed();
                break;
            // Applies the group font if it is installed, otherwise opens its detail page, and
            // records an analytics event.
            case R.id.make_font:
                textFontSet = false;
                setTranslucentFlag(true);
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("on_click", "最美壁纸-使用主题字button");
                    MobclickAgent.onEvent(this, "wallpaper_button",map);
                }
                break;
            // Leaves full screen: the controls come back, the ring or the font button is shown
            // according to fontDownloading, borders return and paging is unlocked.
            case R.id.make_exit:
                exitButton.setVisibility(View.GONE);
                fullButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                if (fontDownloading) {
                    fontLoadLayout.setVisibility(View.VISIBLE);
                } else {
                    fontButton.setVisibility(View.VISIBLE);

                }
                fragmentContainer.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);



                for (int i = 0; i < textContainer.getChildCount(); i++) {
                    View child = textContainer.getChildAt(i);
                    if (child instanceof BorderTextView) {
                        BorderTextView tv = (BorderTextView) child;

                        tv.setShowBorder(true);
                    }
                }
                fullScreen2 = false;
                viewPager.setScrollable(true);

                break;
            // Restores the current page to its remote wallpaper, clears any album photo in the
            // fragment, and rebinds each box with its original text, color, size, position and the
            // group font.
            case R.id.make_reset:
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("on_click", "最美壁纸-重置button");
                    MobclickAgent.onEvent(this, "wallpaper_button",map);

                    Wallpaper wallpaperTmp = wallpapers.get(currentIndex);
                    ImageView v = (ImageView) pageViews.get(currentIndex)
                            .findViewById(R.id.wallpaper_item_bg);
                    ImageLoader2.loadSourceWithPlaceholder(
                            WallPaperMakeActivity.this, v,
                            wallpaperTmp.getWpAndroidUrl(),
                            R.mipmap.notepager_bg_item_default);
                    cropImagePath = null;
                    // An empty photo path from the fragment means no photo is set for this page.
                    if (!wallpaperFragment.getPhotoPath2(currentIndex)
                            .equals("")) {
                        wallpaperFragment.updatePhotoAt(null, currentIndex, "");
                    }
                    if (textContainer != null
                            && textContainer.getVisibility() == View.VISIBLE) {
                        // 重置所有文字编辑框
                        for (int i = 0; i < textContainer.getChildCount(); i++) {
                            View child = textContainer.getChildAt(i);
                            if (child instanceof BorderTextView) {
                                BorderTextView tv = (BorderTextView) child;

                                // 恢复还原大小和位置
                                WallpaperProperties properties = (WallpaperProperties) tv
                                        .getTag(R.id.wallpaper_properties);
                                // Clearing the status also stops the old edits from being
                                // reapplied when the user pages back.
                                properties.setTextStatus(null);
                                firstLoad = true;

                                bindTextView(properties, tv, i, true);

                            }
                        }
                    }
                }
                break;
            // Enters full screen: every control, the fragment and the box borders are hidden and
            // paging is locked; fontLoadLayout is hidden even during a download and shown again on
            // exit.
            case R.id.make_full:
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("on_click", "最美壁纸-全屏button");
                    MobclickAgent.onEvent(this, "wallpaper_button",map);
                    exitButton.setVisibility(View.VISIBLE);
                    fontButton.setVisibility(View.GONE);
                    fullButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);

                    fontLoadLayout.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);

                    for (int i = 0; i < textContainer.getChildCount(); i++) {
                        View child = textContainer.getChildAt(i);
                        if (child instanceof BorderTextView) {
                            BorderTextView tv = (BorderTextView) child;

                            tv.setShowBorder(false);
                        }
                    }
                    fullScreen2 = true;
                    viewPager.setScrollable(false);
                }
                break;
            case R.id.make_cmera:
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("on_click", "最美壁纸-相机button");
                    MobclickAgent.onEvent(this, "wallpaper_button",map);
                    // The result comes back in onActivityResult with REQUEST_ALBUM.
                    openAlbum();
                }
                break;
            case R.id.activity_wallpaper_make_error_iv:
                // Retries the wallpaper load after an error or an empty result.
                loadWallpapers();
                break;
            // Hides the borders so they are not captured, saves showLayout as a JPEG named by the
            // current time in milliseconds, and opens WallPaperPreviewActivity with its path;
            // onResume shows the borders again on return.
            case R.id.share_wallpaper:
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("on_click", "最美壁纸-预览button");
                    MobclickAgent.onEvent(this, "wallpaper_button",map);
                    // 设置所有选中条框为隐藏状态
                    for (int i = 0; i < textContainer.getChildCount(); i++) {
                        View child = textContainer.getChildAt(i);
                        if (child instanceof BorderTextView) {
                            BorderTextView tv = (BorderTextView) child;

                            tv.setShowBorder(false);
                        }
                    }
                    Bitmap cacheBitmap = BitmapUtils2.captureView(showLayout);

                    if (cacheBitmap != null) {
                        String strFileName = StoragePaths.shareThumbJpegDir
                                + "/founderPicture"
                                + System.currentTimeMillis() + ".jpg";// 本地JPEG地址
                        BitmapUtils2.saveJpegFile(cacheBitmap, FileUtil.prepareFile(strFileName));// 写入文件

                        // The bitmap is recycled once it has been written to disk, since nothing
                        // reads it afterwards.
                        showLayout.destroyDrawingCache();
                        cacheBitmap.recycle();

                        // 跳转预览页面
                        Intent i = new Intent(WallPaperMakeActivity.this, WallPaperPreviewActivity.class);
                        i.putExtra("picture_edit_image_path_create", strFileName);
                        startActivity(i);
                    } else {
                        Logger.error(WallPaperMakeActivity.class.getSimpleName(),
                                "wallpaperLayoutDrawingCache get fail !");
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 图片来自本地相册
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            // 获取图片路径
            if (!data.getStringExtra("cropImagePath").isEmpty()) {
                String cropImagePath = data
                        .getStringExtra("cropImagePath");
                wallpapers.get(currentIndex).setCropImagePath(
                        cropImagePath);
                // 显示图片
                setBackgroundImage(cropImagePath);
            }
        } else if (requestCode == REQUEST_TEXT_EDIT && resultCode == RESULT_OK && data != null) {
            // The edited status is stored on the matching properties entry of the current
            // wallpaper, found by wpProId, and then applied to the box that was tapped.
            WallpaperTextStatus textStatus = (WallpaperTextStatus) data
                    .getSerializableExtra("WallPaperTextStatus");
            currentText = textStatus.getText().toString();
            Wallpaper wallpaper = wallpapers.get(currentIndex);
            WallpaperProperties wallpaperProperties = (WallpaperProperties) currentTextView
                    .getTag(R.id.wallpaper_properties);
            for (WallpaperProperties properties : wallpaper
                    .getPropertiesList()) {
                if (properties.getWpProId().equals(
                        wallpaperProperties.getWpProId())) {
                    properties.setTextStatus(textStatus);
                    break;
                }
            }
            applyTextStatus(currentTextView, textStatus);
        }
    }


    /**
     * 根据图片路径来显示图片
     *
     * @param imagePath 图片路径
     */
    private void setBackgroundImage(String imagePath) {
        // Decodes the file and shows it in the background ImageView of the current page.
        Bitmap bitmap = BitmapUtils2.decodeRgb565File(imagePath);
        ImageView view = (ImageView) pageViews.get(currentIndex).findViewById(
                R.id.wallpaper_item_bg);
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onFontSelected(int index, String fontPath, Font font) {

    }

    /**
     * Opens the album picker with startType 2; the picker returns the chosen image as
     * cropImagePath.
     */
    private void openAlbum() {
        Intent intent = new Intent(this, AlbumsActivity.class);
        intent.putExtra("startType", 2);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress callbacks are dropped while the screen is paused; onResume registers a new one
        // through listenFontDownload.
        DownloadManager.getInstance().removeDownloadCallback(fontId);
    }

    /**
     * Scans the DownloadManager tasks, casting each to NoteFontItem; for a task whose font id
     * equals fontId, any old callback is removed before a new listener is added, so at most one
     * listener is registered for that id.
     */
    private void listenFontDownload() {
        for (String key : DownloadManager.getDownloadTasks()
                .keySet()) {
            NoteFontItem noteFontItem = (NoteFontItem) DownloadManager
                    .getDownloadTasks().get(key);
            Font font = noteFontItem.getFont();
            if (font != null && font.getFontId().equals(fontId)) {
                Logger.error("aaa", "addDownloadInfo:" + fontId);
                DownloadManager.getInstance().removeDownloadCallback(fontId);
                DownloadManager.getInstance().addDownloadCallback(fontId,
                        new DownloadProgressListener());
            }
        }

    }

    /**
     * Implemented by backgroundSelectListener and handed to NoteBgListFragment, which reports
     * background taps with the chosen position.
     */
    public interface BackgroundSelectListener {
        void onBackgroundSelected(NotepaperBg selectedBg, int position);
    }

    /**
     * 下载进度监听器
     */
    class DownloadProgressListener extends DownloadProgressCallback {
        /**
         * Creating the listener already switches the UI to the download ring and marks a download
         * as active.
         */
        DownloadProgressListener() {
            fontButton.setVisibility(View.GONE);
            fontLoadLayout.setVisibility(View.VISIBLE);
            fontDownloading = true;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(long downloadedBytes, long totalBytes,
                               int percentage) {
            Logger.error("aaa", "a" + percentage);
            // The ring takes the percentage and the label shows it, for example "42%".
            progressRing.setProgress(percentage);

            progressText.setText(percentage + "%");
            fontDownloading = true;

        }

        @Override
        public void onCompleted() {
            if (fullScreen2) {
                fontButton.setVisibility(View.GONE);
            } else {
                fontButton.setVisibility(View.VISIBLE);
            }
            fontLoadLayout.setVisibility(View.GONE);
            textFontSet = false;
            setTranslucentFlag(false);
            fontDownloading = false;
            Logger.error("aaa", "onCompleted");
        }


        @Override
        public void onFailed(Exception e) {
            Logger.error("aaa", "onFailed");
            if (fullScreen2) {
                fontButton.setVisibility(View.GONE);
            } else {
                fontButton.setVisibility(View.VISIBLE);
            }
            fontLoadLayout.setVisibility(View.GONE);
            fontDownloading = false;
            e.printStackTrace();
        }
    }


    /**
     * Applies a text status to a box: text, size, alignment, bold, color, alpha and, when set, its
     * own font; this runs when a box is created and after an edit result.
     */
    private void applyTextStatus(TextView textView,
                                 WallpaperTextStatus textStatus) {
        Logger.error("aaa", "textStatus.getText():" + textStatus.getText());
        textView.setText(textStatus.getText().toString());
        // The one-argument setTextSize takes its value in sp.
        textView.setTextSize(textStatus.getTextSize());
        // 设置对齐方式
        int textAlign = textStatus.getTextAlign();
        // Alignment codes match the strings in bindTextView: 0 is left, 1 is right, and anything
        // else is centred.
        if (textAlign == 0) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (textAlign == 1) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }

        // 设置加粗与否
        boolean textBold = textStatus.isTextBold();
        textView.getPaint().setFakeBoldText(textBold);
        textView.invalidate();

        // 设置文字颜色
        textView.setTextColor(textStatus.getTextColor());

        // 设置透明度
        int alpha = textStatus.getAlpha();
        // Alpha is applied after the color because setTextColor would reset it; withAlpha replaces
        // the alpha of the color list, so 128 gives half-transparent text.
        textView.setTextColor(textView.getTextColors().withAlpha(alpha));
        // Records whether this status carried its own font; applyTypeface reads the flag and skips
        // retyping when it is true.
        textFontSet = false;
        if (textStatus.getTextFont() != null) {
            // 设置字体
            Logger.error("aaa", "font2:" + textStatus.getTextFont());
            textFontSet = true;
            Typeface typeface = TypefaceCache.loadTypeface(textStatus
                    .getTextFont());
            textView.setTypeface(typeface);
        }

    }

}
