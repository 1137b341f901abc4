/*
 * Shows the store detail page for one font whose id arrives as an intent extra, and lets the user
 * download it, swap it in for a font chosen in a popup grid, cancel the download, or share it.
 * onCreate binds the views and shows a blocking progress dialog. Then setTranslucentFlag(true)
 * loads the local change list into localItems and the popup adapter, and only after that succeeds
 * does loadFontDetail fetch the detail, because updateDownloadButton compares the fetched font
 * against localItems. Download state lives in DownloadManager's shared task map, and
 * FontDownloadCallback2 instances drive the action button and progress bar from it. The button's
 * visible text doubles as its state: onClick branches on that exact label.
 */
package me.myfont.show.ui.store;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelFontDetail;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.adapter.NoteFontAdapter;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShareHelper;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.net.callback.DownloadProgressCallback;
import me.myfont.show.view.BannerImageLoaderDetail;
import me.myfont.show.view.FontPopupDialog;
import me.myfont.show.view.SharePopup;

/**
 * One activity object serves as the click listener for every view here, including views inside the
 * share popup and the font popup, and as the selection listener of the popup's grid adapter.
 */
public class FontDetailActivity extends BaseActivity
    implements View.OnClickListener, NoteFontAdapter.OnFontSelectedListener {

    /**
     * Intent extra key holding the font id; if it is absent or there are no extras, loadFontDetail
     * finishes the activity.
     */
    public static final String FONT_ID_EXTRA = "font_id";
    private TextView nameView;
    private TextView titleView;
    private TextView authorView;
    private TextView sizeView;
    private TextView countView;
    private TextView descriptionView;
    private RatingBar ratingBar;
    private TextView scoreView;
    private TextView scoreCountView;
    private FrameLayout bottomLayout;
    private ImageView errorImage;
    private View rightTitleView;
    private ProgressBar downloadProgress;
    private Button actionButton;
    /**
     * Filled from the intent in loadFontDetail and later compared by id against the user's font
     * list in updateDownloadButton.
     */
    private String mFontId;
    private TagFlowLayout tagLayout;
    private FontPopupDialog popupDialog;
    private RecyclerView fontRecyclerView;
    private NoteFontAdapter fontAdapter;
    private Banner banner;
    private Button ensureButton;
    /**
     * Fonts returned by getChangeList with type 1. The list is cleared and refilled on every
     * setTranslucentFlag call. The same instance is the popup grid's data and the set that
     * updateDownloadButton checks by name.
     */
    private List<NoteFontItem> localItems = new ArrayList<>();
    private FontChangeReceiver myReceiver;
    private FontStore fontStore;
    /**
     * Becomes true when the font matches a local item or an entry in the user's font list. While
     * it is false, pressing "下载" also appends font1 to ShowApplication.fonts.
     */
    private boolean isOwned = false;
    /**
     * Decides which label a cancel or failure restores: true gives "下载", false gives "下载/替换".
     */
    private boolean downloadOnly = false;
    private SharePopup sharePopup;
    private ProgressDialog progressDialog;
    /**
     * The detail response object. It is null until bindFontDetail runs, so the download and pause
     * paths guard on it before use.
     */
    private Font font1;

    private ShareHelper shareHelper;
    private SystemInfo sys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_detail);
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; the start here pairs with the end call in onPause.
        MobclickAgent.onPageStart("FontDetailActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FontDetailActivity");
        MobclickAgent.onPause(this);
        // Leaving the page, even only to the background, cancels any queued task whose font id
        // equals font1's. The keys themselves are not compared, only the fonts stored under them.
        for (String s : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(s).getFont();
            if (font1 != null && font1.getFontId().equals(font.getFontId())) {
                DownloadManager.getInstance().cancelDownload(font);
            }
        }
    }

    /**
     * bindViews must run first so the popup, the receiver and the loading chain find their views.
     * The receiver registered here is unregistered in onDestroy. Its action string must equal the
     * one the sender broadcasts.
     */
    private void initComponents() {
        bindViews();
        fontStore = new FontStore();
        fontAdapter = new NoteFontAdapter(this, this);
        myReceiver = new FontChangeReceiver();
        IntentFilter filter = new IntentFilter("me.myFont.show.ui.store.FontChangeStateReceiver");
        registerReceiver(myReceiver, filter);
        shareHelper = new ShareHelper(this);
        sys = new SystemInfo(this);
        initPopup();
    }

    /**
     * 初始化弹窗
     */
    private void initPopup() {
        // Builds the replace popup: a two-column grid of local fonts, plus a confirm button that
        // stays grey until a font is picked.
        popupDialog = FontPopupDialog.create(this);
        fontRecyclerView = (RecyclerView) popupDialog.findViewById(R.id.pop_recyclerView2);
        fontRecyclerView.setHasFixedSize(true);
        // SpaceItemDecoration adds 10dp under each grid cell; the dp value is converted to pixels
        // first.
        fontRecyclerView.addItemDecoration(new SpaceItemDecoration(SystemInfo.dpToPx(10)));
        fontRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        fontRecyclerView.setAdapter(fontAdapter);
        // Starts the load chain: the local list loads first, and on success the font detail
        // follows, because the flag is true.
        setTranslucentFlag(true);
        popupDialog.setCancelable(true);
        ensureButton = (Button) popupDialog.findViewById(R.id.pop_ensure);
        ensureButton.setBackgroundColor(
            ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
        ensureButton.setOnClickListener(this);
        RelativeLayout popBg =
            (RelativeLayout) popupDialog.findViewById(R.id.detail_pop_bg);
        // Tapping the popup's background area closes it without touching the pending selection.
        popBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupDialog != null) {
                    if (popupDialog.isShowing()) {
                        popupDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Finds every view and wires click handlers. It also creates the share popup and progress
     * dialog, leaving the share icon and bottom bar hidden until the detail arrives.
     */
    private void bindViews() {
        banner = (Banner) findViewById(R.id.banner);
        ratingBar = (RatingBar) findViewById(R.id.rb_score);
        nameView = (TextView) findViewById(R.id.font_name);
        authorView = (TextView) findViewById(R.id.font_author);
        errorImage = (ImageView) findViewById(R.id.font_detail_error);
        sizeView = (TextView) findViewById(R.id.font_size);
        countView = (TextView) findViewById(R.id.font_count);
        descriptionView = (TextView) findViewById(R.id.font_describ);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        titleView.setTextColor(ContextCompat.getColor(FontDetailActivity.this, R.color.white));
        scoreView = (TextView) findViewById(R.id.font_score);
        scoreCountView = (TextView) findViewById(R.id.font_score_count);
        bottomLayout = (FrameLayout) findViewById(R.id.font_detail_bottom);

        View backIcon = findViewById(R.id.title_back_rl);
        View backTv = findViewById(R.id.title_back_iv);
        backTv.setBackgroundResource(R.drawable.head_back_button_bg);
        backIcon.setOnClickListener(this);
        backIcon.setVisibility(View.VISIBLE);

        rightTitleView = findViewById(R.id.title_right_rl);
        View rightTv = findViewById(R.id.title_right_tv);
        rightTv.setBackgroundResource(R.drawable.notepaper_share_bg);
        rightTitleView.setOnClickListener(this);
        // Share stays hidden until bindFontDetail gets a non-null response, so font1 is set before
        // anyone can share.
        rightTitleView.setVisibility(View.GONE);

        actionButton = (Button) findViewById(R.id.load_bt);
        downloadProgress = (ProgressBar) findViewById(R.id.my_progress);
        tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        sharePopup = SharePopup.create(this);

        // Each share target and the popup root route into onClick; the root closes the popup.
        LinearLayout root = (LinearLayout) sharePopup.findViewById(R.id.share_pop_root);
        root.setOnClickListener(this);
        LinearLayout wxstore = (LinearLayout) sharePopup.findViewById(R.id.font_share_wx);
        wxstore.setOnClickListener(this);
        LinearLayout pengyou = (LinearLayout) sharePopup.findViewById(R.id.font_share_pengyou);
        pengyou.setOnClickListener(this);
        LinearLayout qqstore = (LinearLayout) sharePopup.findViewById(R.id.font_share_qq);
        qqstore.setOnClickListener(this);
         LinearLayout sinastore = (LinearLayout) sharePopup.findViewById(R.id.font_share_qzone);
         sinastore.setOnClickListener(this);
        // The dialog can't be cancelled by back or an outside touch. It is dismissed only on a
        // detail success or failure, when there is no network, or when the local list load fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Bar range 0..100 matches the percentage the download callback passes to setProgress.
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
        actionButton.setOnClickListener(this);
        errorImage.setOnClickListener(this);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_bt:
                // Branches on the displayed label, so labels set elsewhere must match these
                // literals exactly. "使用中" and "等待中" have no case, and those states also make the
                // button unclickable.
                switch (actionButton.getText().toString()) {
                    // Replacing needs a target first, so this only records the click in analytics
                    // and opens the popup. The download itself starts from the confirm button.
                    case "下载/替换":
                        Logger.error("aaa", "click_下载替换");
                        // 统计不同类型的事件发生的次数
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("on_click", "替换button");
                        MobclickAgent.onEvent(this, "list_of_fonts", map);
                        popupDialog.show();
                        break;
                    // Plain download: wraps font1 in a new item and starts it with noUse true. An
                    // unowned font is added to ShowApplication.fonts, which counts toward the
                    // 20-font threshold in updateDownloadButton.
                    case "下载":
                        if (font1 != null) {
                            Logger.error("aaa", "click_下载");
                            NoteFontItem item = new NoteFontItem(0);
                            item.setFont(font1);
                            startDownload(item, item.getFont().getFontId(), true);
                            if (!isOwned) {
                                ShowApplication.fonts.add(font1);
                            }
                            actionButton.setText("取消下载");
                        }
                        break;
                    // Cancel works in two passes. The first runs only when font1 has download info
                    // whose status is not 102: it restores the label and cancels. The second
                    // cancels any manager task whose font id matches font1, whatever the first
                    // pass did.
                    case "取消下载":
                        Logger.error("aaa", "click_取消下载");
                        if (font1.getDownloadInfo() == null
                            || font1.getDownloadInfo().getStatus()
                            == 102) {
                        } else {
                            Logger.error("aaa", "click_取消下载_" + isOwned +
                                "_" + font1.getDownloadInfo());
                            if (downloadOnly) {
                                actionButton.setText("下载");
                            } else {
                                actionButton.setText("下载/替换");
                            }
                            DownloadManager.getInstance().cancelDownload(font1);
                        }
                        for (String s : DownloadManager.getDownloadTasks()
                            .keySet()) {
                            Font font = DownloadManager.getDownloadTasks().get(s)
                                .getFont();
                            if (font1 != null &&
                                font1.getFontId().equals(font.getFontId())) {
                                if (downloadOnly) {
                                    actionButton.setText("下载");
                                } else {
                                    actionButton.setText("下载/替换");
                                }
                                DownloadManager.getInstance().cancelDownload(font1);
                            }
                        }
                        break;
                }
                break;
            // The error image acts as a retry: it reloads the local list and then the detail, as
            // on first launch.
            case R.id.font_detail_error:
                setTranslucentFlag(true);
                break;
            // Acts only after onFontSelected has recorded a choice. The popup is closed, and the
            // confirm button is greyed and disarmed again before the download starts.
            case R.id.pop_ensure:
                if (hasPendingSelection) {

                    if (popupDialog != null) {
                        if (popupDialog.isShowing()) {
                            popupDialog.dismiss();
                            hasPendingSelection = false;
                            ensureButton.setBackgroundColor(
                                ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
                        }
                    }
                    // Clears font1's label and picture lists before it is handed to the download
                    // queue.
                    if (localItems != null && localItems.size() >= 0) {
                        font1.labelListBos = null;
                        font1.piclistbos = null;

                        Logger.error("aaa", "click_下载");
                        NoteFontItem item = new NoteFontItem(0);
                        item.setFont(font1);
                        // The queued item wraps font1, but the id passed to the manager is the one
                        // chosen in the popup. noUse is false here, unlike the plain download
                        // path.
                        startDownload(item, pendingFont.getFontId(), false);
                        actionButton.setBackgroundColor(
                            ContextCompat.getColor(FontDetailActivity.this, R.color.transparent));
                        actionButton.setText("取消下载");
                    }
                }
                break;
            // 取消分享
            case R.id.share_pop_root:
                sharePopup.dismiss();
                break;
            // Each share target passes font1 to ShareHelper and then closes the popup. The two
            // WeChat calls differ only in the integer they pass, 0 or 1.
            case R.id.font_share_qq:
                shareHelper.shareToQQ(font1);
                sharePopup.dismiss();
                break;
            case R.id.font_share_wx:
                shareHelper.shareToWeChat(font1, 0);
                sharePopup.dismiss();
                break;
            case R.id.font_share_qzone:
                shareHelper.shareToQzone(font1);
                sharePopup.dismiss();
                break;
            case R.id.font_share_pengyou:
                shareHelper.shareToWeChat(font1, 1);
                sharePopup.dismiss();
                break;
            case R.id.title_back_rl:
                finish();
                break;
            case R.id.title_right_rl:
                sharePopup.show();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the font id from the intent and fetches its detail if the device is online. Without
     * the extra the page finishes at once.
     */
    private void loadFontDetail() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(FONT_ID_EXTRA)) {
            mFontId = bundle.getString(FONT_ID_EXTRA);
            if (sys == null) {
                sys = new SystemInfo(this);
            }
            // Offline, no request is made: the error image shows, share stays hidden, and the
            // dialog closes. Tapping the image retries later.
            if (!sys.isNetworkAvailable(false)) {
                errorImage.setVisibility(View.VISIBLE);
                rightTitleView.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                Logger.error("aaa", "mFontId:::" + mFontId);
                // Asynchronous request; the callback below fills the page or shows the error
                // state.
                FounderFont.getInstance().getFontDetail(mFontId, new FontHttpCallback() {
                    @SuppressLint({"SetTextI18n"})
                    @Override
                    public void onSuccess(Object result) {
                        bindFontDetail((ModelFontDetail) result);
                    }

                    @SuppressLint({"SetTextI18n"})
                    public void bindFontDetail(final ModelFontDetail fontDetail) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (fontDetail.responseData == null) {
                            bottomLayout.setVisibility(View.GONE);
                            errorImage.setVisibility(View.VISIBLE);
                        } else {
                            Logger.error("aaa", "onSuccess");
                            rightTitleView.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            errorImage.setVisibility(View.GONE);
                            List<String> urls = new ArrayList<>();
                            // Every picture URL of the response feeds the banner, in response
                            // order.
                            for (Font.PicListBosModel picListBosModel : fontDetail.responseData
                                .piclistbos) {
                                urls.add(picListBosModel.picUrl);
                            }
                            banner.setImageLoader(new BannerImageLoaderDetail());
                            banner.setImages(urls);
                            banner.start();
                            titleView.setText(fontDetail.responseData.getFontName());
                            nameView.setText(fontDetail.responseData.getFontName());
                            if (fontDetail.responseData.fontAuthor != null && !fontDetail.responseData.fontAuthor
                                .equals("")) {
                                authorView.setText(fontDetail.responseData.fontAuthor);
                            } else {
                                authorView.setText("无");
                            }
                            // Size is in bytes divided by 1,000,000 and shown with at most two
                            // decimals. For example, 2,345,678 gives 2.345678, shown as "2.35MB";
                            // the separators follow the device locale.
                            double k = (((double) fontDetail.responseData.getFontSize()) / 1000000);
                            NumberFormat numberFormat = NumberFormat.getNumberInstance();
                            numberFormat.setMaximumFractionDigits(2);
                            sizeView.setText(numberFormat.format(k) + "MB");
                            countView.setText(fontDetail.responseData.downloadNum + "次下载");
                            descriptionView.setText(fontDetail.responseData.fontIntroduction);
                            scoreCountView
                                .setText("(" + fontDetail.responseData.totalPersonNum + "人评分)");
                            scoreView.setText("" + fontDetail.responseData.score);
                            ratingBar.setStepSize(0.1f);
                            // Score arrives as a string and is parsed as a float. The 0.1 step
                            // lets a score like 4.3 show as partial stars.
                            ratingBar.setRating(Float.parseFloat(fontDetail.responseData.score));
                            // From here the response object is the page's current font, with its
                            // id forced to the one from the intent.
                            font1 = fontDetail.responseData;
                            font1.setFontId(mFontId);
                            // Each label becomes a tag chip. Tapping a chip opens SearchActivity
                            // with that label under "key".
                            if (fontDetail.responseData.labelListBos != null &&
                                fontDetail.responseData.labelListBos.size() > 0) {
                                String[] tagStrs = new String[fontDetail.responseData.labelListBos
                                    .size()];
                                for (int i = 0; i < fontDetail.responseData.labelListBos.size(); i++) {
                                    tagStrs[i] = fontDetail.responseData.labelListBos.get(i)
                                        .labelName;
                                    Logger.error("aaa", "font_tag:" + tagStrs[i]);
                                }
                                TagAdapter<String> tadpter = new TagAdapter<String>(tagStrs) {
                                    @Override
                                    public View getView(FlowLayout parent, int position, final String t) {
                                        LayoutInflater mInflater =
                                            LayoutInflater.from(FontDetailActivity.this);
                                        View view = mInflater
                                            .inflate(R.layout.font_detail_tag, null);
                                        TextView tv = (TextView) view.findViewById(R.id.font_detail_text);
                                        tv.setText(t);
                                        tv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(FontDetailActivity.this,
                                                    SearchActivity.class);
                                                intent.putExtra("key", t);
                                                startActivity(intent);
                                            }
                                        });
                                        return view;
                                    }
                                };
                                tagLayout.setAdapter(tadpter);
                            }
                            // Runs only after font1 is assigned, because it reads font1's name and
                            // sets its fields.
                            updateDownloadButton();
                            // If this font is already in the manager's task map, for example from
                            // an earlier visit, a new callback reattaches this page's bar and
                            // button to it. The callback's constructor also sets the button from
                            // the task's current state.
                            for (String s : DownloadManager.getDownloadTasks()
                                .keySet()) {
                                Font font = DownloadManager.getDownloadTasks().get(s)
                                    .getFont();
                                NoteFontItem item = DownloadManager.getDownloadTasks().get(s);
                                if (font1.getFontId().equals(font.getFontId())) {
                                    Logger
                                        .error("aaa", "currentFont2:" + String.valueOf(font1));
                                    DownloadManager.getInstance().addDownloadCallback(
                                        font.getFontId(),
                                        new FontDownloadCallback2(item, downloadProgress));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        Logger.error("aaa", "onFailed");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        bottomLayout.setVisibility(View.GONE);
                        errorImage.setVisibility(View.VISIBLE);
                        ex.printStackTrace();
                    }
                });
            }
        } else {
            finish();
        }
    }

    /**
     * Sets the action button in two stages. First it checks localItems by font name,
     * synchronously. Then it checks the user's font list (type 2) by id, asynchronously, and a
     * match there overrides the earlier result. In each match, a local font shows "使用中"
     * unclickable and any other shows "下载".
     */
    private void updateDownloadButton() {
        Logger.error("aaa", "currentFont:" + font1);
        for (NoteFontItem localItem : localItems) {
            Font font = localItem.getFont();
            if (font1.getFontName().equals(font.getFontName())) {
                font1.setFrom(2);
                isOwned = true;
                if (font.isLocal()) {
                    actionButton.setText("使用中");
                    actionButton.setBackgroundColor(
                        ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
                    actionButton.setClickable(false);
                } else {
                    actionButton
                        .setBackgroundColor(
                            ContextCompat.getColor(FontDetailActivity.this, R.color.pink_fd777e));
                    actionButton.setClickable(true);
                    downloadOnly = true;
                    actionButton.setText("下载");
                }
            }
        }
        // Unowned fonts choose by total count. With 12 local items and 8 entries in
        // ShowApplication.fonts the sum is 20, so the button reads "下载/替换" and the font gets the
        // tag "个性". With a sum of 19 it reads "下载".
        if (!isOwned) {
            font1.setFrom(4);
            if ((localItems.size() + ShowApplication.fonts.size()) >= 20) {
                actionButton.setBackgroundColor(
                    ContextCompat.getColor(FontDetailActivity.this, R.color.pink_fd777e));
                actionButton.setClickable(true);
                downloadOnly = false;
                actionButton.setText("下载/替换");
                font1.setFontTag("个性");
                font1.setFrom(2);
            } else {
                actionButton.setBackgroundColor(
                    ContextCompat.getColor(FontDetailActivity.this, R.color.pink_fd777e));
                actionButton.setClickable(true);

                downloadOnly = true;
                actionButton.setText("下载");
            }
        }
        // A failed list load falls back to "下载" with downloadOnly true, even if the first stage
        // had chosen "下载/替换".
        fontStore.getMyFontList(this, 2, new FontStore.FontListCallback() {
            @Override
            public void onFontsLoaded(List<Font> fontList) {
                for (Font font : fontList) {
                    if (mFontId.equals(font.getFontId())) {

                        font1.setFrom(1);
                        isOwned = true;
                        if (font.isLocal()) {
                            actionButton.setText("使用中");
                            actionButton.setBackgroundColor(
                                ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
                            actionButton.setClickable(false);
                        } else {
                            actionButton
                                .setBackgroundColor(
                                    ContextCompat.getColor(FontDetailActivity.this, R.color.pink_fd777e));
                            actionButton.setClickable(true);
                            downloadOnly = true;
                            actionButton.setText("下载");
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                actionButton
                    .setBackgroundColor(
                        ContextCompat.getColor(FontDetailActivity.this, R.color.pink_fd777e));
                actionButton.setClickable(true);
                downloadOnly = true;
                actionButton.setText("下载");
            }
        });
    }

    /**
     * Rebuilds localItems from the change list. Each font's status is refreshed and its selection
     * cleared before the adapter is told to redraw. Only when isLoadDetail is true does it go on
     * to load the detail; the broadcast receiver passes false.
     */
    private void setTranslucentFlag(final boolean isLoadDetail) {
        localItems.clear();
        fontStore.getChangeList(this, 1, new FontStore.FontListCallback() {
            @Override
            public void onFontsLoaded(List<Font> result) {
                for (Font font : result) {
                    fontStore.refreshFontStatus(font);
                    NoteFontItem fontNote = new NoteFontItem(0);
                    fontNote.setFont(font);
                    localItems.add(fontNote);
                    fontNote.getFont().setSelected(false);
                }
                fontAdapter.setFonts(localItems);
                fontAdapter.notifyDataSetChanged();
                if (isLoadDetail) {
                    loadFontDetail();
                }
            }

            @Override
            public void onFailed() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.show(FontDetailActivity.this, "网络错误");
            }
        });
    }

    /**
     * The font last tapped in the popup grid. Later taps overwrite it, and the confirm button
     * reads it.
     */
    private Font pendingFont;
    private boolean hasPendingSelection;

    @Override
    public void onFontSelected(int position, String fontId, Font font) {
        fontRecyclerView.getAdapter().notifyDataSetChanged();
        pendingFont = font;
        hasPendingSelection = true;
        ensureButton.setBackgroundColor(
            ContextCompat.getColor(FontDetailActivity.this, R.color.pink_fd777e));
    }

    @Override
    protected void onDestroy() {
        // Stops the banner's auto-play and removes the receiver registered in initComponents.
        super.onDestroy();
        if (banner != null) {
            banner.stopAutoPlay();
        }
        unregisterReceiver(myReceiver);
    }


    /**
     * Each broadcast refreshes only the popup's font list and leaves the detail as it is.
     */
    class FontChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("aaa", "loadPopData");
            setTranslucentFlag(false);
        }
    }

    /**
     * Adds the given spacing below each grid item, the last one included. The other three sides
     * are left unchanged.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    /**
     * Queues a download only if no task in the manager already has the same font id. A duplicate
     * start returns without adding a second callback.
     */
    private void startDownload(NoteFontItem fontNote, String fontId, boolean noUse) {
        // Stays true unless a matching task is found in the loop below.
        boolean b = true;
        for (String s : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(s).getFont();

            if (font != null && fontNote.getFont() != null) {
                if (font.getFontId().equals(fontNote.getFont().getFontId())) {
                    b = false;
                }
            }
        }
        if (b) {
            DownloadManager.getInstance().startDownload(fontNote.getFont(), fontId, noUse);
            // After queuing, the item takes progress and state from the manager's entry for its own
            // font. The callback constructor then sets the button from that state.
            for (String s : DownloadManager.getDownloadTasks().keySet()) {
                Font font = DownloadManager.getDownloadTasks().get(s).getFont();
                NoteFontItem item = DownloadManager.getDownloadTasks().get(s);
                for (NoteFontItem noteFontItem : localItems) {
                    Font font2 = noteFontItem.getFont();
                    if (font2 != null && font != null && font.getFontId().equals(font2.getFontId())
                            && font.getFontId().equals(fontNote.getFont().getFontId())) {
                        fontNote.setProgress(item.getProgress());
                        fontNote.setFontState(item.getFontState());
                    }
                }
            }
            DownloadManager.getInstance()
                .addDownloadCallback(fontNote.getFont().getFontId(),
                    new FontDetailActivity.FontDownloadCallback2(fontNote, downloadProgress));
        }
    }

    /**
     * Links one queued item to this page's progress bar and action button. It is created both when
     * a download starts and when bindFontDetail finds an existing task.
     */
    class FontDownloadCallback2 extends DownloadProgressCallback {
        NoteFontItem fontItem;
        ProgressBar progressBar;
        Font font;

        FontDownloadCallback2(NoteFontItem fontNote, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.fontItem = fontNote;
            this.font = fontNote.getFont();
            // reflect the item's current state on the action button
            switch (fontNote.getFontState()) {
                case 3:
                    actionButton.setText("取消下载");
                    actionButton.setClickable(true);
                    actionButton
                        .setBackgroundColor(ContextCompat.getColor(FontDetailActivity.this, R.color.transparent));
                    break;
                case 4:
                    actionButton.setClickable(false);
                    actionButton
                        .setBackgroundColor(
                            ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
                    actionButton.setText("等待中");
                    break;
                case 5:
                    actionButton.setClickable(false);
                    actionButton
                        .setBackgroundColor(
                            ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
                    actionButton.setText("取消下载");
                    break;
            }
        }

        @Override
        public void onProgress(long totalSize, long currentSize, int progress) {
            Logger.error("aaa", "item.getFontState() :" + fontItem.getFontState());
            actionButton.setText("取消下载");
            actionButton.setClickable(true);
            actionButton.setBackgroundColor(
                ContextCompat.getColor(FontDetailActivity.this, R.color.transparent));
            progressBar.setProgress(progress);
            Logger.error("aaa", "进度:" + progress);
        }

        @Override
        public void onCompleted() {
            downloadProgress.setVisibility(View.GONE);
            actionButton.setClickable(false);
            actionButton.setBackgroundColor(
                ContextCompat.getColor(FontDetailActivity.this, R.color.white_b7b7b7));
            actionButton.setText("使用中");
            Logger.error("aaa", "onCompleted_使用中");
        }

        @Override
        public void onDownloadCanceled() {
            downloadProgress.setProgress(0);
            actionButton.setClickable(true);
            if (downloadOnly) {
                actionButton.setText("下载");
            } else {
                actionButton.setText("下载/替换");
            }
            Logger.error("aaa", "click_onDownloadCanceled_" + isOwned);
        }

        @Override
        public void onFailed(Exception ex) {
            Logger.error("aaa", "onFailed");
            downloadProgress.setProgress(0);
            actionButton.setClickable(true);
            if (downloadOnly) {
                actionButton.setText("下载");
            } else {
                actionButton.setText("下载/替换");
            }
            Logger.error("aaa", "click_onFailed_" + isOwned);
            ToastUtils.show(FontDetailActivity.this, "下载失败");
            ex.printStackTrace();
        }
    }
}
