/*
 * Shows the signed-in user's fonts in a pull-to-refresh list and drives an edit mode for selecting
 * and batch-downloading fonts not yet on the device. loadMyFonts asks FontStore for a page of
 * fonts, wraps each Font in a NoteFontItem with a select state and a local/remote state, and
 * passes the rows to FontManageActivity through resumeDownloads. Edit mode is read from the
 * activity's edit button text and is switched by applyFontSelect, the select-all control and the
 * batch download button. MyFontItemClickHandler reads and writes items, allSelected, selectedFont
 * and the helpers created in onActivityCreated, so those helpers must exist before the first load.
 */
package me.myfont.show.ui.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import me.myfont.show.adapter.NoteFontAdapter2;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.User;
import me.myfont.show.ui.login.LoginActivity;
import me.myfont.show.ui.store.FontStore;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;

public class MyFontFragment extends Fragment implements View.OnClickListener, NoteFontAdapter2.OnDeleteListener, NoteFontAdapter2.OnShareListener {

	ListView listView;
	NoteFontAdapter2 adapter;
    FontStore fontStore;
    SystemInfo networkChecker;
    /**
     * Holds the flag that the item click handler reads to decide whether a download may start on a
     * mobile network without asking first; DownloadConfirmCallback sets it.
     */
    ShowConfig downloadQuota;
    /**
     * Set when a downloaded row is tapped outside edit mode and read by onShare; it stays null
     * until such a tap.
     */
    Font selectedFont;
    /** 下拉刷新的加载 */
    private ImageView loadingIcon;
    private ImageView netErrorIcon;
    private ImageView noLoginIcon;
    ImageView selectAllIcon;
    private FrameLayout noDataView;
    private PullToRefreshPinnedSectionListView pullToRefreshList;

    private LinearLayout editBar;
    /** 列表项 */
    List<NoteFontItem> items = new ArrayList<NoteFontItem>();
    /**
     * Rows collected during one load. On a pull refresh they replace items; on any other load they
     * are discarded and items keeps what was appended to it.
     */
    private List<NoteFontItem> pendingItems = new ArrayList<NoteFontItem>();

    /**
     * True while the select-all control is on; rows built in edit mode start selected (state 3)
     * when it is set and unselected (state 2) otherwise.
     */
    boolean allSelected = false;

    /**
     * True from the start of a pull until finishRefresh's delayed UI task runs; the list's touch
     * listener consumes every event while it is set.
     */
    private boolean pullInProgress;
	private boolean reloading = false;

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Set when a pull starts and cleared only after a pull refresh completes in onFontsLoaded; a
     * pull that ends early or fails leaves it set.
     */
    boolean isReloading() {
        return reloading;

    }

    /**
     * Gives every row the same select state and switches the edit bar to match. A value of 1
     * leaves edit mode (pulling enabled, bar hidden, select-all reset); any other value disables
     * pulling and shows the bar. With an empty list nothing changes, not even the bar, and the bar
     * part is skipped before the view exists.
     */
    void applyFontSelect(int fontSelect) {
        if (items.size() > 0) {
            for (NoteFontItem item : items) {
                item.setFontSelect(fontSelect);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (editBar != null) {
                if (fontSelect == 1) {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    editBar.setVisibility(View.GONE);
                    allSelected = false;
                    selectAllIcon.setImageResource(R.mipmap.font_manage_s1);
                } else {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                    editBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_font_manage_my, container, false);

        loadingIcon = layout.findViewById(R.id.pro_text);
        netErrorIcon = layout.findViewById(R.id.net_error);
        noLoginIcon = layout.findViewById(R.id.no_login_img);
        ImageView createFontButton = layout.findViewById(R.id.create_font_go);
        selectAllIcon = layout.findViewById(R.id.font_manage_my_se);
        ImageView rcLoadButton = layout.findViewById(R.id.font_manage_rc_load);
        editBar = layout.findViewById(R.id.edit_my);
        LinearLayout allSelectLayout = layout.findViewById(R.id.rc_all_se);
        noDataView = layout.findViewById(R.id.no_font_data_img1);

        pullToRefreshList = layout.findViewById(R.id.list_my);
        listView = pullToRefreshList
                .getRefreshableView();

        pullToRefreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    // While DownloadManager has any task, a pull only closes the spinner and does
                    // not reload, so rows under download stay as they are; otherwise page 1 is
                    // fetched with this view, so the result replaces the list.
                    @Override
                    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                        pullInProgress = true;

                        reloading = true;
                        if (DownloadManager.getDownloadTasks().size() > 0)    {
                            Logger.error("aaa", "+++++++++++++++++");
                            finishRefresh(refreshView);
                        } else {
                            Logger.error("aaa", "+++++++++++++++++2");
                            loadMyFonts(1, refreshView, false);
                        }
                    }
                });

        listView.setFastScrollEnabled(false);
        // 去掉分隔线
        listView.setDivider(null);

        // 下拉刷新进行中时拦截列表的触摸事件
        listView.setOnTouchListener(new View.OnTouchListener() {

            // Returning the flag for every action means all touches, not only moves, are consumed
            // until the refresh finishes.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return pullInProgress;

                    case MotionEvent.ACTION_UP:
                    default:
                        return pullInProgress;
                }
            }
        });
        // The adapter gets items, and this fragment as both delete and share listener; the code
        // below changes items in place and then calls notifyDataSetChanged.
        adapter = new NoteFontAdapter2(getActivity(), items, MyFontFragment.this, MyFontFragment.this);
        listView.setAdapter(adapter);

        // Row taps go through a debounced handler that reaches back into this fragment's fields.
        pullToRefreshList.setOnItemClickListener(new MyFontItemClickHandler(this));

		netErrorIcon.setOnClickListener(this);
		createFontButton.setOnClickListener(this);
        noLoginIcon.setOnClickListener(this);
        allSelectLayout.setOnClickListener(this);
        rcLoadButton.setOnClickListener(this);
		return layout;
	}

    /**
     * isInitialized is set when the login screen is opened from here, so coming back signed in
     * triggers one reload of page 1; clearing the flag stops later resumes from reloading.
     */
    @Override
    public void onResume() {
        super.onResume();
        User user = ShowApplication.getInstance().getCurrentUser();
        if (ShowApplication.isInitialized && user.isLogin()) {
            loadMyFonts(1, null, true);
            ShowApplication.isInitialized = false;
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // loadMyFonts and the click handler read these helpers, so they are created before the
        // first load below.
        networkChecker = new SystemInfo(getActivity());
        downloadQuota = new ShowConfig(getActivity());

        fontStore = new FontStore();

        loadMyFonts(3, null, true);
	}

    /**
     * Fetches one page of the user's fonts and rebuilds the rows. refreshView is non-null only for
     * a pull, and it decides whether the loading icon is shown and whether the result replaces
     * items. initialLoad keeps items from being cleared on the first loads. page is passed to
     * FontStore unchanged.
     */
    void loadMyFonts(int page, final PullToRefreshBase<ListView> refreshView,
						   boolean initialLoad) {
		// Every status view is hidden at the start, so only the outcome of this load decides which
		// one shows.
		pendingItems.clear();
        loadingIcon.setVisibility(View.INVISIBLE);
		netErrorIcon.setVisibility(View.INVISIBLE);
        noLoginIcon.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        User user = ShowApplication.getInstance().getCurrentUser();
        // A signed-out user gets the login prompt instead of a list, and no request is sent.
        if (!user.isLogin()) {
            pullToRefreshList.setVisibility(View.GONE);
            noLoginIcon.setVisibility(View.VISIBLE);
            Logger.error("aaa", "未登录");
            return;
        }

		if (refreshView == null) {
			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.setBackgroundResource(R.drawable.loading_more);
		}

		AnimationDrawable anim = (AnimationDrawable) loadingIcon
				.getBackground();
		anim.start();

        FontManageActivity activity = (FontManageActivity) getActivity();
        // Outside edit mode, a reload that is neither a pull nor the initial load empties the list
        // first, because the non-edit branch below appends every fetched font; without this, rows
        // would repeat.
        if (activity != null && refreshView == null && !initialLoad) {
            if (activity.getEditButton().getText().toString().equals("编辑")) {
                items.clear();
            }
        }
        fontStore.getMyFontList(ShowApplication.getInstance(), page, new FontStore.FontListCallback() {
                    @Override
                    public void onFontsLoaded(List<Font> fontList) {
                        Logger.error("aaa", "getMyFontList_" + fontList.size());
                        if (fontList.size() > 0) {
                            pullToRefreshList.setVisibility(View.VISIBLE);

                            FontManageActivity activity = (FontManageActivity) getActivity();
                            // Edit mode is any state where the button text is not "编辑", or where
                            // the activity or button is missing. Existing rows are kept so that
                            // selections survive, and rows are built only while the list is still
                            // empty.
                            if (activity == null || activity.getEditButton() == null || !activity.getEditButton().getText().toString().equals("编辑")) {
                                // 是否第一次拉取
                                if (items.size() == 0)   {
                                    for (Font item : fontList)   {
                                        fontStore.refreshFontStatus(item);
                                        NoteFontItem noteFontItem = new NoteFontItem(0);
                                        // New rows follow the select-all state, so a reload during
                                        // select-all keeps every row selected.
                                        if (allSelected) {
                                            noteFontItem.setFontSelect(3);
                                        } else {
                                            noteFontItem.setFontSelect(2);
                                        }
                                        noteFontItem.setFont(item);
                                        if (item.isLocal()) {
                                            noteFontItem.setFontState(2);
                                        } else {
                                            noteFontItem.setFontState(1);
                                        }
                                        items.add(noteFontItem);
                                        pendingItems.add(noteFontItem);
                                        Logger.error("aaa", "-" + item.getFontName());
                                    }
                                }
                                // When there are rows, edit mode stays on screen: pulling is
                                // disabled and the edit bar is shown.
                                if (items.size() > 0) {
                                    pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                                    editBar.setVisibility(View.VISIBLE);
                                }
                                // Each kept row takes the local flag and path of the fetched font
                                // with the same name, so a font that finished downloading shows as
                                // local. With 3 rows and 5 fetched fonts, the inner loop runs 15
                                // times and refreshes each fetched font's status 3 times.
                                for (NoteFontItem item: items) {
                                    Font localFont = item.getFont();
                                    for (Font font : fontList) {
                                        fontStore.refreshFontStatus(font);
                                        if (font.getFontName().equals(localFont.getFontName())) {
                                            localFont.setLocal(font.isLocal());
                                            localFont.setFontLocalPath(font.getFontLocalPath());
                                        }
                                    }
                                    pendingItems.add(item);

                                }
                            } else {
                                // Outside edit mode every fetched font is appended as a new row
                                // with no select state set; state 2 marks a font already on the
                                // device and 1 a font still to download.
                                for (Font item : fontList)   {
                                    fontStore.refreshFontStatus(item);
                                    NoteFontItem noteFontItem = new NoteFontItem(0);
                                    noteFontItem.setFont(item);
                                    if (item.isLocal()) {
                                        noteFontItem.setFontState(2);
                                    } else {
                                        noteFontItem.setFontState(1);
                                    }
                                    items.add(noteFontItem);
                                    pendingItems.add(noteFontItem);
                                    Logger.error("aaa", "-" + item.getFontName());
                                }
                            }
                            // Each time fonts arrive, the activity gets the rebuilt rows, list
                            // view and adapter through resumeDownloads.
                            if (activity != null) {
                                activity.resumeDownloads(listView, adapter, 0, items);
                            }
                        } else {
                            // An empty result hides the list and shows the no-data view instead.
                            pullToRefreshList.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }

                        // Only a pull swaps in pendingItems. Example outside edit mode: with 3
                        // rows shown and 3 fonts fetched, the loop above grows items to 6 while
                        // pendingItems holds 3, and this swap leaves 3 rows.
                        if (refreshView != null)   {
                            items.clear();
                            items.addAll(pendingItems);
                            pendingItems.clear();
                            finishRefresh(refreshView);
                            reloading = false;
                        } else {
                            // Other loads keep items as built above and just drop the pending
                            // rows.
                            pendingItems.clear();
                            loadingIcon.setVisibility(View.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // On failure the rows are left as they were. The network-error icon appears
                    // only when a non-pull load has no rows to show, and a toast is shown in every
                    // case.
                    @Override
                        public void onFailed() {

                            loadingIcon.setVisibility(View.INVISIBLE);

                            if (refreshView != null) {
                                finishRefresh(refreshView);
                            } else {
                                if (items.size()> 0) {
                                } else {
                                    netErrorIcon.setVisibility(View.VISIBLE);
                                }
                            }
                            ToastUtils.show(getActivity(), "网络不给力");
                        }

                 });
    }

	/**
	 * Closes the pull spinner after a fixed 1-second wait on a background thread, then clears
	 * pullInProgress on the UI thread; with a null view it only hides the loading icon.
	 */
	private void finishRefresh(
			final PullToRefreshBase<ListView> refreshView) {

		loadingIcon.setVisibility(View.GONE);
		if (refreshView != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// If the fragment has left its activity by then, nothing is posted, so the
					// spinner stays open and pullInProgress stays set.
					if(getActivity()!=null){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								refreshView.onRefreshComplete();
                                pullInProgress = false;
                            }
                        });
                    }
                }
            }).start();
		}

	}

    /**
     * Handles the fragment's buttons: the select-all toggle, batch download, the login prompt, the
     * create-font link and retry after a network error.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The toggle sets every row to 3 (selected) or 2 (unselected) and changes the icon to
            // match.
            case R.id.rc_all_se:
                if (!allSelected)    {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("on_click", "全选button");
                    MobclickAgent.onEvent(getActivity(), "font_manage", map);
                    selectAllIcon.setImageResource(R.mipmap.font_manage_s2);
                    allSelected = true;
                    for (NoteFontItem item : items) {
                        item.setFontSelect(3);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    selectAllIcon.setImageResource(R.mipmap.font_manage_s1);
                    allSelected = false;
                    for (NoteFontItem item : items) {
                        item.setFontSelect(2);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.font_manage_rc_load:
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("on_click", "批量操作下载button");
                MobclickAgent.onEvent(getActivity(), "font_manage", map);
                boolean downloading = false;
                // Only rows that are selected and not yet local are downloaded; each is set to 1
                // and started with its index i. Example: rows [3 local, 3 remote, 2 remote] start
                // one download, for index 1.
                for (int i = 0; i < items.size(); i++) {
                    NoteFontItem item = items.get(i);
                    if (item.getFontSelect() == 3 && !item.getFont().isLocal()) {
                        FontManageActivity activity = (FontManageActivity) getActivity();
                        item.setFontSelect(1);
                        activity.startDownload(items.get(i), i, listView, adapter, 0, items);
                        downloading = true;
                    }
                }
                // Once any download starts, edit mode is left: the bar hides, pulling comes back,
                // the edit button is reset to "编辑" and page 2 is reloaded. Because the text is now
                // "编辑" and this is not an initial load, loadMyFonts clears items first.
                if (downloading) {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    editBar.setVisibility(View.GONE);
                    allSelected = false;
                    selectAllIcon.setImageResource(R.mipmap.font_manage_s1);
                    FontManageActivity activity = (FontManageActivity) getActivity();
                    activity.getEditButton().setText("编辑");
                    activity.getBackLayout().setVisibility(View.VISIBLE);
                    loadMyFonts(2, null, false);
                } else {
                    ToastUtils.show(getActivity(), "请选择未下载字体");
                }
                break;
            case R.id.no_login_img:
                // 用户点击了“登录”
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Marks that onResume should reload once the user returns from the login screen.
                ShowApplication.isInitialized = true;
                break;
            case R.id.create_font_go:
                // The link comes from the download_app_url string resource and is opened by
                // whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(getString(R.string.download_app_url));
                Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(appIntent);
                break;
            case R.id.net_error:
                // Retry is a plain reload of page 1, not a pull, so the loading icon is shown
                // again.
                loadMyFonts(1, null, false);
                break;
        }
    }
    @Override
    public void onDelete(int position, View v) {

    }
    /**
     * Shares the font last picked by tapping a downloaded row; the tapped position is not used.
     */
    @Override
    public void onShare(int position, View v) {
        ((FontManageActivity) getActivity()).shareFont(selectedFont);
    }

    /**
     * Only hands the current rows, list view and adapter to the activity's resumeDownloads, and
     * does nothing when the fragment is detached.
     */
    void scrollToTop() {
        FontManageActivity activity = (FontManageActivity) getActivity();
        if (activity != null) {
            activity.resumeDownloads(listView, adapter, 0, items);
        }

    }

    /**
     * Because this is an inner class, each subclass needs an enclosing fragment instance when it
     * is constructed. A click is passed on only when more than 200 ms have passed since the last
     * accepted click, and a rejected click does not move the window. Example: clicks at 1000, 1150
     * and 1250 ms give accepted, dropped (150) and accepted (250). Since lastClickTime starts at
     * 0, the first click always goes through.
     */
    public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

        // time interval between clicks (milliseconds) to get the listener call
        static final int CLICK_INTERVAL_MS = 200;
        private long lastClickTime = 0;

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final long now = Calendar.getInstance().getTimeInMillis();
            if (now - lastClickTime > CLICK_INTERVAL_MS) {
                lastClickTime = now;
                onDebouncedItemClick(parent, view, position, id);
            }
        }

        abstract void onDebouncedItemClick(final AdapterView<?> parent, final View view, final int position, final long id);
    }
}
