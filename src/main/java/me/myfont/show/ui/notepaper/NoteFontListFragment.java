/*
 * Shows a pull-to-refresh list of fonts in two sections, the signed-in user's fonts followed by
 * store fonts, and either applies a tapped local font or starts downloading a font that is not yet
 * on the device. An applied font goes to the host activity's TextView and to an optional
 * TypefaceListener. Each load requests the user's fonts first and requests the store fonts only
 * from inside that answer. Rows are built in mListItems and, during a pull refresh, also in
 * mCachedItems, which replaces the visible list only when the store request answers. Download
 * progress reaches rows through per-font callbacks registered with the shared DownloadManager and
 * through a broadcast receiver; both are registered around onResume and removed in onPause.
 * onActivityCreated must run before the first refresh, because loading uses the helpers it
 * creates.
 */
package me.myfont.show.ui.notepaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.adapter.FontListAdapter2;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.User;
import me.myfont.show.model.WallpaperTextStatus;
import me.myfont.show.service.DataUpdateService;
import me.myfont.show.ui.dynamic.DynamicActivity;
import me.myfont.show.ui.expression.ExpressionActivity;
import me.myfont.show.ui.login.LoginActivity;
import me.myfont.show.ui.store.FontStore;
import me.myfont.show.ui.store.FontStoreMainActivity;
import me.myfont.show.ui.wallpaper.WallPaperTextEditActivity;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShareHelper;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.util.TypefaceCache;
import me.myfont.show.net.callback.DownloadProgressCallback;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.SharePopup;

/**
 * Fragment listing the user's fonts and the store fonts.
 */
public class NoteFontListFragment extends Fragment implements View.OnClickListener, FontListAdapter2.ItemDeleteListener, FontListAdapter2.ItemShareListener {

    /**
     * Adapter over mListItems; it is notified after every change to that list, and its highlight
     * position is kept in step with selectedPosition.
     */
    FontListAdapter2 mFontsAdapter;
    /**
     * Rows behind the adapter, indexed one below the list view's click positions. The click
     * handler treats row type 0 as a font, 2 as the sign-in row, 3 as the row shown when there are
     * no user fonts, and 5 as a link to the store; type 1 rows carry section titles.
     */
    List<NoteFontItem> mListItems = new ArrayList<NoteFontItem>();
    /**
     * Font most recently applied; deletion and sharing act on it, and after a reload it is found
     * again by comparing font ids.
     */
    Font mCurrentFont;
    SystemInfo mNetworkHelper;
    ShowConfig mSettingsHelper;
    /**
     * Rows collected during a load. For a pull refresh they replace mListItems only after the
     * store request answers, so the old rows stay visible until then. Their count also gives the
     * insertion index for the store section title.
     */
    private List<NoteFontItem> mCachedItems = new ArrayList<>();
    private ShareHelper mShareHelper;
    private SharePopup mSharePopup;
    private PullToRefreshPinnedSectionListView mPullToRefreshListView;
    private ListView mListView;
    private FontDownloadReceiver mReceiver;
    private ImageView mLoadingGif;
    private TextView mLoadingText;
    private ImageView mNetError;
    private ImageView mNoData;
    private DownloadManager mDownloadManager;
    /**
     * True while a pull refresh runs. The list's touch listener returns it, so touches are
     * consumed until finishRefresh clears it after the refresh completes.
     */
    private boolean mOnRefreshing;
    /**
     * Lets onResume skip its silent reload while a pull refresh is still running.
     */
    private boolean mPullRefreshing;
    /**
     * Set when the user section has only the sign-in row or the empty placeholder. If this and
     * mNoStoreFonts are both true after a load, the list is hidden and the empty view is shown.
     */
    private boolean mNoMyFonts = false;
    /**
     * Set when the store request returns an empty list, and cleared when it returns fonts.
     */
    private boolean mNoStoreFonts = false;
    /**
     * Makes onResume use the first-visit load with the loading animation. It is set again on every
     * onCreateView and cleared in onPause and after that first load.
     */
    private boolean mIsFirstVisible = true;
    TextView mTextView;
    FontStore mFontStore;
    /**
     * Titles of the two section rows: the user-font section comes first and the store section
     * second.
     */
    private String[] sectionTitle = {"我的字体", "个性字体"};
    /**
     * Index in mListItems of the highlighted font row, or -1 for none. After each reload it is
     * resolved again by font id.
     */
    int selectedPosition= -1;

    /**
     * Only -1 touches the adapter, where it clears the highlight. Any other value is just stored
     * and is used by the next reload in loadStoreFonts.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        if(position == -1){
            if(mFontsAdapter!=null){
                mFontsAdapter.setHighlightPosition(-1);
                mFontsAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Optional receiver of each typeface this fragment applies; each use checks it for null.
     */
    TypefaceListener typefaceListener;

    /**
     * Callback interface to connect this fragment with an activity.
     */
    public interface TypefaceListener {
        void onTypefaceChanged(Typeface typeface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and listeners are set up here. mFontStore and the other helpers are created
        // later in onActivityCreated, so this method starts no font loading.
        View rootView = inflater.inflate(R.layout.fragment_note_font_list, container, false);
        mLoadingGif = (ImageView) rootView.findViewById(R.id.pro_text);
        mLoadingText = (TextView) rootView.findViewById(R.id.pro_text_bg);
        mNetError = (ImageView) rootView.findViewById(R.id.net_error);
        mNoData = (ImageView) rootView.findViewById(R.id.no_all_data);
        // The popup's buttons report to onClick on this fragment. A tap on the popup root
        // dismisses the popup without sharing.
        mSharePopup = SharePopup.create(getActivity());
        LinearLayout root = (LinearLayout) mSharePopup.findViewById(R.id.share_pop_root);
        LinearLayout fontShareWx = (LinearLayout) mSharePopup.findViewById(R.id.font_share_wx);
        LinearLayout fontSharePengYou = (LinearLayout) mSharePopup.findViewById(R.id.font_share_pengyou);
        LinearLayout fontShareQq = (LinearLayout) mSharePopup.findViewById(R.id.font_share_qq);
        LinearLayout fontShareQzone = (LinearLayout) mSharePopup.findViewById(R.id.font_share_qzone);
        root.setOnClickListener(this);
        fontShareWx.setOnClickListener(this);
        fontSharePengYou.setOnClickListener(this);
        fontShareQq.setOnClickListener(this);
        fontShareQzone.setOnClickListener(this);
        mNetError.setOnClickListener(this);
        mNoData.setOnClickListener(this);


        mPullToRefreshListView = (PullToRefreshPinnedSectionListView) rootView.findViewById(R.id.list);
        // The throttled listener drops taps that come within 200 ms of the last accepted tap, so
        // one double tap cannot start two activities or two downloads.
        mPullToRefreshListView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // With one row or none, taps are ignored. The click position is one above the row
                // index, so list position 3 maps to mListItems row 2.
                if (mListItems.size() > 1) {
                    if (getActivity() instanceof ExpressionActivity) {
                        ((ExpressionActivity) getActivity()).resumed = false;
                    }
                    NoteFontItem item = mListItems.get(position - 1);
                    if (item.type == 3) {
                        Uri uri = Uri.parse(getString(R.string.download_app_url));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (item.type == 2) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("on_click", "登录button");
                        MobclickAgent.onEvent(getActivity(), "list_of_fonts", map);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Marks that a sign-in was started from this list. The next onResume with
                        // a signed-in user then resets the selection and does a full reload.
                        ShowApplication.isInitialized = true;
                    } else if (item.type == 5) {
                        getActivity().startActivity(new Intent(getActivity(), FontStoreMainActivity.class));
                    } else if (item.type == 0) {
                        Font font = item.getFont();
                        // font already on the device: apply it
                        if (font.isLocal()) {
                            // Highlights the tapped row, remembers its font, and loads the
                            // typeface from the font's local path for both the listener and the
                            // TextView.
                            selectedPosition = position-1;
                            mCurrentFont = item.getFont();
                            mFontsAdapter.setHighlightPosition(position - 1);
                            mFontsAdapter.notifyDataSetInvalidated();
                            Typeface typeface = TypefaceCache.loadTypeface(font.getFontLocalPath());
                            if (typefaceListener != null) {
                                typefaceListener.onTypefaceChanged(typeface);
                            }
                            if (mTextView != null) {
                                mTextView.setTypeface(typeface);
                                // In the wallpaper editor the TextView's tag holds the text
                                // status. The font path is stored there, and the activity is told
                                // that the text was edited.
                                if (getActivity() instanceof WallPaperTextEditActivity) {
                                    WallpaperTextStatus wallpaperTextStatus = (WallpaperTextStatus) mTextView.getTag();
                                    if (wallpaperTextStatus != null) {
                                        wallpaperTextStatus.setTextFont(font.getFontLocalPath());
                                        ((WallPaperTextEditActivity) getActivity()).markTextEdited();
                                    }
                                }
                            }
                        } else { // not on the device yet: download it

                            // Download rules: on Wi-Fi the download always starts. On another
                            // network it starts only if mobile-data downloads were allowed before;
                            // otherwise a confirmation dialog asks first. With no network, a toast
                            // is shown.
                            boolean allow4GDownload = mSettingsHelper.isNeed4GDownload();
                            if (mNetworkHelper.isWifiConnected()) {
                                startFontDownload(mListItems.get(position - 1), position - 1);
                            } else if (mNetworkHelper.isNetworkAvailable(false) && allow4GDownload) {
                                startFontDownload(mListItems.get(position - 1), position - 1);

                                // no WIFI and the user hasn't allowed mobile data download yet.
                            } else if (mNetworkHelper.isNetworkAvailable(false)) {
                                mFontStore.showBackWarnDialog(getActivity(), new FontStore.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Saving the setting means later taps on mobile data start
                                        // the download without the dialog.
                                        mSettingsHelper.setNeed4GDownload(true);
                                        startFontDownload(mListItems.get(position - 1), position - 1);
                                    }
                                });

                            } else { // no network
                                if (getActivity() != null)
                                    ToastUtils.show(getActivity(), "网络不给力啊");
                            }
                        }
                    }
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();

        // A pull refresh reloads with mode 1 and page 1 and passes the refresh view. That keeps
        // the current rows on screen until the new rows are ready.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mOnRefreshing = true;
                mPullRefreshing = true;
                refreshFontList(1, 1, refreshView, false);
            }
        });

        mListView.setFastScrollEnabled(false);
        mListView.setDivider(null);
        // Every action returns mOnRefreshing, so during a pull refresh the list consumes all
        // touches and cannot be scrolled or tapped.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return mOnRefreshing;
                }
                return mOnRefreshing;
            }
        });

        // Two title rows and twenty empty font rows fill the list before the first load. Any
        // refresh called without a refresh view clears them.
        for (int i = 0; i < 2; i++) {
            NoteFontItem fontItem = new NoteFontItem(1);
            mListItems.add(fontItem);
        }
        for (int i = 0; i < 20; i++) {
            NoteFontItem fontItem = new NoteFontItem(0);
            mListItems.add(fontItem);
        }

        mFontsAdapter = new FontListAdapter2(getActivity(), mListItems, this, this);
        // The footer is added before setAdapter, because on older Android versions a ListView
        // accepts footers only before its adapter is set.
        addFooter();
        mListView.setAdapter(mFontsAdapter);

        // Each time the view is created, the data update service is started with request type
        // 1003.
        Intent intent = new Intent(getActivity(), DataUpdateService.class);
        intent.putExtra("DataUpdateServiceType", 1003);
        getActivity().startService(intent);

        // A recreated view takes the first-visit load path in onResume again.
        mIsFirstVisible = true;
        return rootView;
    }

    /**
     * Footer height in dp; addFooter converts it to pixels.
     */
    private static final int CONSTANT_FOOTER_HEIGHT = 50;

    /**
     * There are three cases. With a refresh view (pull refresh), the current rows stay until the
     * swap in loadStoreFonts. With no refresh view and keepFontStatus, the rows are cleared and
     * the loading animation starts. With no refresh view and no keepFontStatus, the rows are
     * cleared without the animation. mode and pageNo are only passed on to the FontStore requests.
     */
    public void refreshFontList(int mode, int pageNo, PullToRefreshBase<ListView> refreshView, boolean keepFontStatus) {
        // The error and empty views are hidden so that a retry made from either of them shows the
        // list again.
        mNetError.setVisibility(View.GONE);
        mNoData.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);

        // Cleared on every call so that rows from an earlier load are never swapped in.
        mCachedItems.clear();
        if (refreshView == null && keepFontStatus) { // not pull refresh
            mListItems.clear();
            mLoadingGif.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mLoadingGif.setBackgroundResource(R.drawable.loading_more);
            // The animation resource set as background is started as an AnimationDrawable;
            // finishRefresh later hides the view.
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingGif.getBackground();
            animationDrawable.start();
        }
        if (refreshView == null && !keepFontStatus) {
            mListItems.clear();
        }
        loadMyFonts(mode, pageNo, refreshView);
    }

    /**
     * Loads the user's own fonts, then the store fonts.
     */
    private void loadMyFonts(final int mode, final int pageNo, final PullToRefreshBase<ListView> refreshView) {
        // Reset here, so it is true only if this load finds no user fonts.
        mNoMyFonts = false;
        // The title row goes into both lists. During a pull refresh, mListItems still holds the
        // old rows, so this row is appended after them and is discarded when mCachedItems replaces
        // the list.
        final NoteFontItem headItem = new NoteFontItem(1);
        headItem.setSectionName(sectionTitle[0]);
        mListItems.add(headItem);
        mCachedItems.add(headItem);

        // load my fonts list
        User user = ShowApplication.getInstance().getCurrentUser();
        // Without an attached activity, no request is made and the refresh simply ends.
        if (getActivity() == null) finishRefresh(refreshView);
        else if (user.isLogin()) {
            mFontStore.getMyFontList(getActivity(), mode, new FontStore.FontListCallback() {
                @Override
                public void onFontsLoaded(List<Font> fontList) {

                    Logger.error("aaa", "getMyFontList_" + fontList.size());
                    if (fontList.size() > 0) {
                        for (Font font : fontList) {

                            // The font's device status is refreshed before the row state is
                            // chosen: state 2 if the font is on the device, 1 if not.
                            mFontStore.refreshFontStatus(font);
                            NoteFontItem fontItem = new NoteFontItem(0);
                            fontItem.setFont(font);
                            if(font.isLocal())
                                fontItem.setFontState(2);
                            else
                                fontItem.setFontState(1);
                            mListItems.add(fontItem);
                            mCachedItems.add(fontItem);
                            Logger.error("aaa", "-" + font.getFontName());
                        }
                    } else {
                        // An empty answer adds the placeholder row and marks the user section as
                        // empty.
                        NoteFontItem fontItem = new NoteFontItem(3);
                        mListItems.add(fontItem);
                        mCachedItems.add(fontItem);
                        mNoMyFonts = true;
                    }

                    // The store request is made only from inside this answer, so store rows always
                    // follow the user section.
                    loadStoreFonts(pageNo, refreshView);
                }

                @Override
                public void onFailed() {
                    // In mode 1 with an activity, a failure ends the whole load: the title row is
                    // removed, a toast is shown, the refresh finishes, and the store request is
                    // not made. In other modes a placeholder row is added and the store fonts
                    // still load, while mNoMyFonts stays false.
                    if (mode == 1 && getActivity() != null) {
                        mListItems.remove(headItem);
                        ToastUtils.show(getActivity(), "网络不给力");
                        finishRefresh(refreshView);
                    } else {
                        NoteFontItem fontItem = new NoteFontItem(3);
                        mListItems.add(fontItem);
                        mCachedItems.add(fontItem);
                        // keeping loading the store fonts list
                        loadStoreFonts(pageNo, refreshView);
                        Logger.error("aaa", "未获取我的字体异常");
                    }
                }
            });
        } else {
            // Signed-out users get the sign-in row, and then the store fonts are loaded.
            NoteFontItem fontItem = new NoteFontItem(2);
            mListItems.add(fontItem);
            mCachedItems.add(fontItem);
            mNoMyFonts = true;
            loadStoreFonts(pageNo, refreshView); // loading default fonts.
            Logger.error("aaa", "未登录");
        }
    }

    /**
     * Loads the store fonts and shows the merged list.
     */
    private void loadStoreFonts(final int pageNo, final PullToRefreshBase<ListView> refreshView) {
        // Same guard as in loadMyFonts: without an activity, the refresh just ends.
        if (getActivity() == null) finishRefresh(refreshView);
        else {
            mFontStore.getChangeList(getActivity(), pageNo, new FontStore.FontListCallback() {
                @Override
                public void onFontsLoaded(List<Font> fontList) {
                    if (fontList.size() > 0) {

                        // divPosition is the row count before the store fonts are appended.
                        // Without a refresh view, mListItems was cleared at the start, so its size
                        // is right. During a pull refresh, mListItems also holds old rows, so the
                        // size of mCachedItems is used. Example: a signed-out pull refresh has the
                        // title and sign-in rows in mCachedItems, so divPosition is 2 and the
                        // store title lands right after the sign-in row.
                        int divPosition = 0;
                        if (refreshView == null) divPosition = mListItems.size();
                        else divPosition = mCachedItems.size();
                        boolean hasStoreFonts = false;
                        for (Font font : fontList) {
                            // As in loadMyFonts, the row state becomes 2 for fonts on the device
                            // and 1 otherwise.
                            mFontStore.refreshFontStatus(font); // fill in the status.
                            NoteFontItem fontItem = new NoteFontItem(0);
                            fontItem.setFont(font);
                            if (font.isLocal()) {
                                mNoStoreFonts = false;
                                fontItem.setFontState(2);
                            } else {
                                fontItem.setFontState(1);
                            }
                            mListItems.add(fontItem);
                            mCachedItems.add(fontItem);
                            Logger.error("aaa", "-" + font.getFontName() + "_" + font.getSdkShowPicUrl());
                            hasStoreFonts = true;
                        }
                        if (hasStoreFonts) {
                            NoteFontItem categoryItem = new NoteFontItem(1);
                            categoryItem.setSectionName(sectionTitle[1]);
                            // The same index is used in both lists, so the side list keeps the
                            // order that the swap below shows.
                            mListItems.add(divPosition, categoryItem);
                            mCachedItems.add(divPosition, categoryItem); // keeping the order.
                            mNoStoreFonts = false;
                        } else {
                            mLoadingText.setVisibility(View.VISIBLE);
                            mLoadingGif.setVisibility(View.GONE);
                        }
                        Logger.error("aaa", "data:" + mListItems.size());

                        // For a pull refresh, the collected rows now replace the old ones in a
                        // single step, and the side list is emptied.
                        if (refreshView != null) {
                            mListItems.clear();
                            mListItems.addAll(mCachedItems);
                            mCachedItems.clear();
                        }

                        // The rows were just recreated, so running download progress is copied
                        // into them and the callbacks are pointed at the new rows before
                        // redrawing.
                        syncDownloadStates();
                        mFontsAdapter.notifyDataSetChanged();

                        if (selectedPosition != -1) {
                            // A stored index beyond the new list only ends the refresh; no
                            // typeface is applied again.
                            if (selectedPosition >= mListItems.size()) {
                                finishRefresh(refreshView);
                                return;
                            }
                            // By default the font at the old index is used. When mCurrentFont is
                            // known, the row with the same font id is used instead, and the index
                            // and highlight move with it. If no row matches, nothing is applied.
                            Font selectedFont = mListItems.get(selectedPosition).getFont();
                            if (mCurrentFont != null) {
                                selectedFont = null;
                                for (NoteFontItem listItem : mListItems) {
                                    Font listFont = listItem.getFont();
                                    if (listFont != null && mCurrentFont.getFontId().equals(listFont.getFontId())) {
                                        selectedFont = listFont;
                                        selectedPosition = mListItems.indexOf(listItem);
                                        mFontsAdapter.setHighlightPosition(selectedPosition);
                                        mFontsAdapter.notifyDataSetInvalidated();
                                        break;
                                    }
                                }
                            }
                            if(selectedFont != null){
                                Typeface typeface = TypefaceCache.loadTypeface(selectedFont.getFontLocalPath());
                                if (typefaceListener != null) {
                                    typefaceListener.onTypefaceChanged(typeface);
                                    // The ExpressionActivity flag that the click handler set to
                                    // false is set back to true once the typeface has been handed
                                    // over again.
                                    if (getActivity() instanceof ExpressionActivity) {
                                        ((ExpressionActivity) getActivity()).resumed = true;
                                    }
                                }
                                if (mTextView != null) {
                                    mTextView.setTypeface(typeface);
                                }
                            }
                        }
                    } else { // no new items
                        // With no store fonts, the store section gets no title row. The
                        // pull-refresh swap still happens, so the user section is shown.
                        mNoStoreFonts = true;
                        if (refreshView != null) {
                            mListItems.clear();
                            mListItems.addAll(mCachedItems);
                            mCachedItems.clear();
                        }
                        mFontsAdapter.notifyDataSetChanged();
                    }
                    // Runs for every answered store request, before the empty check below.
                    finishRefresh(refreshView);


                    // nothing to show at all: show the empty view instead of the list
                    if (mNoMyFonts && mNoStoreFonts) {
                        mListItems.clear();
                        mFontsAdapter.notifyDataSetChanged();
                        mNoData.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed() {
                    // On failure, the refresh ends and the error image is shown; tapping it starts
                    // a full reload through onClick.
                    finishRefresh(refreshView);
                    mLoadingGif.setVisibility(View.GONE);
                    mLoadingText.setVisibility(View.VISIBLE);
                    mNetError.setVisibility(View.VISIBLE);
                    if (getActivity() != null)
                        ToastUtils.show(getActivity(), "网络异常");
                }
            });
        }
    }

    private void addFooter() {
        // The footer has no view id, so it is tagged "foot". onClick recognises it by that tag and
        // opens the store.
        ImageView footerView = new ImageView(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtil2.dpToPx(getActivity(), CONSTANT_FOOTER_HEIGHT)));
        footerView.setTag("foot");
        footerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        footerView.setImageResource(R.mipmap.go_to_store);
        footerView.setOnClickListener(this);
        mListView.addFooterView(footerView);
    }

    /**
     * Stop refreshing animation.
     */
    private void finishRefresh(final PullToRefreshBase<ListView> refreshView) {
        // The loading views are hidden at once. For a pull refresh, the completion waits one
        // second on a worker thread and then runs on the UI thread, where both refresh flags are
        // cleared. If the activity is gone by then, that step does not run.
        mLoadingGif.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
        if (refreshView != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                                mOnRefreshing = false;
                                mPullRefreshing = false;
                            }
                        });
                }
            }).start();
        }
    }

    @Override
    public void onDelete(final int pos, View view) {
        final ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity());
        confirmDialog.setTitle(getString(R.string.prompt));
        confirmDialog.setMessage("确定删除" + mCurrentFont.getFontName() + "字体吗？");


        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(getString(R.string.confirm), null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(View v, DialogInterface dialog) {
                // Counts rows whose font source value is 2 or 3. If exactly one such row exists,
                // deletion is refused and the dialog closes.
                int count = 0;
                for (NoteFontItem fontItem : mListItems) {
                    if (fontItem.getFont() != null) {
                        if (fontItem.getFont().getFrom() == 2 || fontItem.getFont().getFrom() == 3)
                            count++;
                    }
                }
                if (count == 1) {
                    ToastUtils.show(getActivity(), "只剩一款字体了");
                    confirmDialog.dismiss();
                    return;
                }
                mFontStore.deleteFont(getActivity(), mCurrentFont);
                mListItems.remove(pos);
                mFontsAdapter.notifyDataSetChanged();

                // The next font comes from row 1, the first row after the user title. If that row
                // is the sign-in row or the placeholder (type 2 or 3), row 3 is used instead; with
                // those two rows plus the store title before it, that is the first store font. If
                // the chosen font is not on the device, the highlight becomes -9 instead of the
                // row index. The chosen font then becomes mCurrentFont.
                NoteFontItem noteFontItem = mListItems.get(1);
                mFontsAdapter.setHighlightPosition(1);
                if (noteFontItem.type == 3 || noteFontItem.type == 2) {
                    noteFontItem = mListItems.get(3);
                    mFontsAdapter.setHighlightPosition(3);
                }
                if (!noteFontItem.getFont().isLocal())
                    mFontsAdapter.setHighlightPosition(-9);

                mFontsAdapter.notifyDataSetInvalidated();
                Typeface typeface = TypefaceCache.loadTypeface(noteFontItem.getFont().getFontLocalPath());
                if (mTextView != null) {
                    mTextView.setTypeface(typeface);
                }
                if (typefaceListener != null) {
                    typefaceListener.onTypefaceChanged(typeface);
                }
                confirmDialog.dismiss();
                mCurrentFont = noteFontItem.getFont();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null, null,
                new ConfirmDialog.CancelListener() {
                    @Override
                    public void onClick(View v, DialogInterface dialog) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    @Override
    public void onShare(int pos, View view) {
        // Fonts with source value 3 are shared as a file straight away; the others open the share
        // popup.
        if(mCurrentFont.getFrom() == 3){
            mShareHelper.shareFontFile(mCurrentFont);
            return;
        }
        mSharePopup.show();
    }


    @Override
    public void onClick(View v) {
        // Views with ids are handled by the switch. The footer has no id, so it reaches default
        // and is matched by its tag below.
        switch (v.getId()) {
            case R.id.share_pop_root:
                mSharePopup.dismiss();
                break;
            case R.id.font_share_wx:
                // The two WeChat buttons call the same helper and differ only in the second
                // argument, 0 or 1.
                mShareHelper.shareToWeChat(mCurrentFont, 0);
                mSharePopup.dismiss();
                break;
            case R.id.font_share_pengyou:
                mShareHelper.shareToWeChat(mCurrentFont, 1);
                mSharePopup.dismiss();
                break;
            case R.id.font_share_qq:
                mShareHelper.shareToQQ(mCurrentFont);
                mSharePopup.dismiss();
                break;
            case R.id.font_share_qzone:
                mShareHelper.shareToQzone(mCurrentFont);
                mSharePopup.dismiss();
                break;
            case R.id.net_error:
                // Retry from the error image: a full reload in mode 1 with the loading animation.
                refreshFontList(1, 1, null, true);
                break;
            case R.id.no_all_data:
                getActivity().startActivity(new Intent(getActivity(), FontStoreMainActivity.class));
                break;
            default:
                break;

        }
        if (v.getTag() != null && v.getTag().equals("foot")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("on_click", "手迹字体button");
            MobclickAgent.onEvent(getActivity(), "list_of_fonts", map);
            getActivity().startActivity(new Intent(getActivity(), FontStoreMainActivity.class));
        }
    }

    /**
     * Action to take when a font is checked.
     */
    private void startFontDownload(NoteFontItem item, int pos) {
        // check if fonts are being downloaded;
        boolean add = true;
        // A download starts only if no task in DownloadManager already holds a font with the same
        // id, so repeated taps on a downloading font add nothing.
        for (String str : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(str).getFont();

            if (font != null && item.getFont() != null) {
                if (font.getFontId().equals(item.getFont().getFontId())) {
                    add = false;
                }
            }
        }
        if (add) {
            DownloadManager.getInstance().startDownload(item.getFont(), item.getFont().getFontId(), true);
            // After the download starts, the progress and state of the task for this font id are
            // copied into the tapped row. The inner loop only checks that the font also appears in
            // the list.
            for (String str : DownloadManager.getDownloadTasks().keySet()) {
                Font font = DownloadManager.getDownloadTasks().get(str).getFont();
                NoteFontItem noteItem = DownloadManager.getDownloadTasks().get(str);
                for (NoteFontItem noteItemTemp : mListItems) {
                    Font fontTemp = noteItemTemp.getFont();
                    if (fontTemp != null && font != null) {
                        if (font.getFontId().equals(fontTemp.getFontId())
                                && font.getFontId().equals(item.getFont().getFontId())) {
                            item.setProgress(noteItem.getProgress());
                            item.setFontState(noteItem.getFontState());
                        }
                    }
                }
            }

            // The callback is keyed by font id and holds the row and its index, so progress is
            // drawn into that row.
            mDownloadManager.addDownloadCallback(item.getFont().getFontId(),
                    new FontDownloadCallback2(item, pos));
        }
    }

    private void syncDownloadStates() {
        // For each task whose map key equals a row's font id, the task's progress and state are
        // copied into the row, and a new callback is registered for that row's current index. This
        // runs after every reload that gets store fonts, and when the broadcast carries flag 0.
        for (String str : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(str).getFont();
            NoteFontItem noteItem = DownloadManager.getDownloadTasks().get(str);
            for (int i = 0; i < mListItems.size(); i++) {
                Font fontTemp = mListItems.get(i).getFont();
                if (fontTemp != null && font != null) {
                    if (str.equals(fontTemp.getFontId())) {
                        mListItems.get(i).setProgress(noteItem.getProgress());
                        mListItems.get(i).setFontState(noteItem.getFontState());
                        // re-register the callback
                        mDownloadManager.addDownloadCallback(font.getFontId(),
                                new FontDownloadCallback2(mListItems.get(i), i));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These helpers are needed by every load, so they must exist before onResume calls
        // refreshFontList. The target TextView depends on the host activity; any other host leaves
        // it null, and then only the listener receives typefaces.
        mDownloadManager = DownloadManager.getInstance();
        mNetworkHelper = new SystemInfo(getActivity());
        mSettingsHelper = new ShowConfig(getActivity());
        mShareHelper = new ShareHelper(getActivity());
        mFontStore = new FontStore();
        Activity activity = getActivity();
        if (activity instanceof NotepaperActivity) {
            mTextView = (TextView) activity.findViewById(R.id.activity_notepaper_tv);
        }
        if (activity instanceof DynamicActivity) {
            mTextView = (TextView) getActivity().findViewById(R.id.activity_dynamic_show_text_rl);
        }
        if (activity instanceof WallPaperTextEditActivity) {
            mTextView = (TextView) activity.findViewById(R.id.customtextview);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the download callbacks for listed fonts are removed and the receiver
        // registered there is unregistered.
        super.onPause();
        MobclickAgent.onPageEnd("NoteFontListFragment");
        Logger.error("aaa", "onPause");
        cancelDownloads();
        if (getActivity() != null)
            getActivity().unregisterReceiver(mReceiver);
        // The next resume therefore reloads without the loading animation.
        mIsFirstVisible = false;
    }

    private void cancelDownloads() {
        // Removes the callback for each task whose font appears in the list, so paused rows get no
        // progress updates. syncDownloadStates registers them again after the next reload.
        for (String str : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(str).getFont();
            for (NoteFontItem noteItem : mListItems) {
                Font fontTemp = noteItem.getFont();
                if (fontTemp != null && font != null) {
                    if (font.getFontId().equals(fontTemp.getFontId())) {
                        mDownloadManager.removeDownloadCallback(font.getFontId());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoteFontListFragment");
        Logger.error("aaa", "onResume");
        if (getActivity() instanceof ExpressionActivity) {
            ((ExpressionActivity) getActivity()).resumed = true;
        }

        // A new receiver is registered on each resume, because onPause unregisters the previous
        // one. Only intents with this action reach it.
        mReceiver = new FontDownloadReceiver();
        getActivity().registerReceiver(mReceiver, new IntentFilter("me.myFont.show.fontDownloadReceiver"));
        User user = ShowApplication.getInstance().getCurrentUser();
        // After a sign-in started from the list, the selection and highlight are cleared, the
        // TextView's typeface is reset, and a full mode-1 reload runs. The flag is then reset, so
        // this happens once per sign-in.
        if (ShowApplication.isInitialized && user.isLogin()) {
            selectedPosition = -1;
            mFontsAdapter.setHighlightPosition(-9);
            mFontsAdapter.notifyDataSetInvalidated();

            if (mTextView != null) {
                mTextView.setTypeface(null);
            }

            refreshFontList(1, 1, null, true);
            ShowApplication.isInitialized = false;
        } else {
            // On the first visit, mode 3 runs with the loading animation. Later resumes reload
            // silently in mode 2, page 0, unless a pull refresh is still running.
            if (mIsFirstVisible) {
                refreshFontList(3, 1, null, true);
                mIsFirstVisible = false;
            } else if (!mPullRefreshing) {
                refreshFontList(2, 0, null, false);
            }
        }
    }

    public void setTypefaceListener(TypefaceListener typefaceListener) {
        // Replaces any earlier listener; passing null stops typeface callbacks.
        this.typefaceListener = typefaceListener;
    }

    public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {

        static final int CLICK_INTERVAL_MS = 200;
        private long mLastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each tap is compared with the last accepted tap, not with the last tap. Example:
            // taps at 1000, 1150 and 1250 ms give gaps of 1000, 150 and 250 ms, so the first and
            // third pass and the second is dropped. The first tap always passes, because the time
            // starts at 0.
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - mLastClickTime > CLICK_INTERVAL_MS) {
                mLastClickTime = now;
                onItemClicked(parent, view, position, id);
            }
        }

        /**
         * Called when an item is clicked but at a lower rate
         */
        abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * One callback per download. It keeps a row index into mListItems and looks up the matching
     * child view on each update; the view is null when the row is scrolled off screen, and then
     * only the row data changes.
     */
    class FontDownloadCallback2 extends DownloadProgressCallback {
        private int position;
        private NoteFontItem fontItem;
        private Font font;
        private View mItemViewCache;

        FontDownloadCallback2(NoteFontItem fontItem, int pos) {
            this.position = pos;
            // Clamps the index to the last row when the list has shrunk since the index was taken.
            if (position >= mListItems.size()) position = mListItems.size() - 1;

            this.fontItem = fontItem;
            this.font = fontItem.getFont();

            if (fontItem.type == 0) {
                // Child index = row + 1 − first visible position. Example: row 4 with list
                // position 2 at the top is child 3. The first draw shows the progress and state
                // copied in before the callback was made.
                mItemViewCache = mListView.getChildAt(position + 1 - mListView.getFirstVisiblePosition());
                Logger.error("aaa", "position:" + pos + "_" + mItemViewCache + "_" + fontItem.getFontState());
                if (mItemViewCache != null) {
                    mFontsAdapter.updateProgress(mItemViewCache, fontItem.getProgress(), font, fontItem.getFontState());
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(long bytesRead, long contentLength, int done) {
            // The index is clamped again on every call, because the list may have been rebuilt. If
            // the list is empty the index becomes -1 and the update is skipped.
            if (position >= mListItems.size()) position = mListItems.size() - 1;
            if (position >= 0) {
                // Progress is stored on whatever row now sits at the index. The view is redrawn
                // only when it is on screen, the held row is a font row, and its state is 3.
                mListItems.get(position).setProgress(done);

                mItemViewCache = mListView.getChildAt(position + 1 - mListView.getFirstVisiblePosition());
                if (mItemViewCache != null && fontItem.type == 0
                        && fontItem.getFontState() == 3) {
                    Logger.error("aaa", "进度" + done);
                    mFontsAdapter.updateProgress(mItemViewCache, done, font, fontItem.getFontState());
                }

            }
        }

        @Override
        public void onCompleted() {
            Logger.error("aaa", "onCompleted");
            // On completion, the list is reloaded silently so the row's state is rebuilt from the
            // font's device status.
            refreshFontList(2, 0, null, false);
        }

        @Override
        public void onFailed(Exception e) {
            Logger.error("aaa", "onFailed");
            // On failure, the list is also reloaded, and a toast names the font.
            refreshFontList(2, 0, null, false);
            if (getActivity() != null)
                ToastUtils.show(getActivity(), font.getFontName() + "下载失败");
            e.printStackTrace();
        }
    }

    class FontDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag counts as 0. Flag 0 only copies download states into the existing
            // rows; any other value reloads the list silently.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 0) {
                syncDownloadStates();
            } else {
                refreshFontList(2, 0, null, false);
            }
        }
    }

}
