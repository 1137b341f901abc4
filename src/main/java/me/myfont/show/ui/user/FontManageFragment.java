/*
 * Lists the user's fonts, lets them pick, share, download or delete them, and offers a batch edit
 * mode with select-all, batch download and batch delete. loadFonts asks FontStore for the font
 * list. It either rebuilds fontItems or, while editing, only refreshes the local flag and path of
 * existing items so selections survive. fontItems is shared with the adapter, the row click
 * listener and the activity's download calls, so each change is followed by an adapter notify.
 * Edit mode is not stored here: it is read from and written to the activity's edit button text,
 * "编辑" meaning not editing.
 */
package me.myfont.show.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import me.myfont.show.ui.store.FontStore;
import me.myfont.show.ui.store.FontStoreMainActivity;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.ConfirmDialog;

public class FontManageFragment extends Fragment implements View.OnClickListener, NoteFontAdapter2.OnDeleteListener, NoteFontAdapter2.OnShareListener {
    ListView listView;

    FontStore fontStore;
    NoteFontAdapter2 adapter;
    SystemInfo systemInfo;
    ShowConfig showConfig;
    Font selectedFont;
    private ImageView loadingView;
    private ImageView netErrorView;
    private ImageView noDataView;
    ImageView selectAllView;
    private LinearLayout jumpStoreLayout;
    private LinearLayout editLayout;
    /**
     * Backing list of the adapter, handed over in onCreateView. The row click listener, the
     * activity's download methods and loadFonts all mutate it in place and never reassign it, so
     * the adapter keeps seeing the same list.
     */
    List<NoteFontItem> fontItems = new ArrayList();
    /**
     * Items built by the latest loadFonts call; after a pull-to-refresh they replace the contents
     * of fontItems.
     */
    private List<NoteFontItem> loadedItems = new ArrayList();
    /**
     * Mirrors the select-all icon: true with font_manage_s2, false with font_manage_s1.
     */
    boolean allSelected = false;
    /**
     * Set when the store is opened from this screen, so onResume reloads the list with type 1 on
     * return.
     */
    private boolean openedStore = false;
    /**
     * refreshInProgress makes loadFonts return at once; isRefreshing makes the list consume
     * touches. finishRefresh clears both.
     */
    private boolean refreshInProgress = false;
    private boolean isRefreshing = false;

    public boolean isAllSelected() {
        return this.allSelected;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.openedStore) {
            loadFonts(1, null, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_font_manage_rc, container, false);

        this.loadingView = (ImageView) view.findViewById(R.id.pro_text);
        this.noDataView = (ImageView) view.findViewById(R.id.no_data_img);
        this.selectAllView = (ImageView) view.findViewById(R.id.font_manage_my_se);
        this.netErrorView = (ImageView) view.findViewById(R.id.net_error);
        ImageView deleteButton = (ImageView) view.findViewById(R.id.font_manage_rc_del);
        ImageView downloadButton = (ImageView) view.findViewById(R.id.font_manage_rc_load);

        PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) view.findViewById(R.id.list_rc);
        pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshPinnedSectionListView.getRefreshableView();
        pullToRefreshPinnedSectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                refreshInProgress = true;
                loadFonts(1, refreshView, false);
            }
        });
        this.listView.setFastScrollEnabled(false);
        this.listView.setDivider(null);
        // Returning isRefreshing for every action swallows all touches, scrolls and taps alike,
        // while a refresh is running.
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return isRefreshing;
                    default:
                        return isRefreshing;
                }
            }
        });
        // The adapter gets this fragment as both its delete and its share listener.
        this.adapter = new NoteFontAdapter2(getActivity(), this.fontItems, this, this);
        this.listView.setAdapter(this.adapter);
        // Row clicks go through the debounced FontItemClickListener, which reads this fragment's
        // fields directly.
        pullToRefreshPinnedSectionListView.setOnItemClickListener(new FontItemClickListener(this));
        //网络错误
        this.netErrorView.setOnClickListener(this);
        this.jumpStoreLayout = (LinearLayout) view.findViewById(R.id.jump_store);
        this.editLayout = (LinearLayout) view.findViewById(R.id.edit_rc);
        LinearLayout le = (LinearLayout) view.findViewById(R.id.rc_all_se);
        this.jumpStoreLayout.setOnClickListener(this);
        le.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        this.noDataView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadFonts uses fontStore and the row listener uses systemInfo and showConfig, so these
        // must exist before the first load. That load passes isInitial true, so the list is not
        // cleared first.
        this.systemInfo = new SystemInfo(getActivity());
        this.showConfig = new ShowConfig(getActivity());
        this.fontStore = new FontStore();
        loadFonts(1, null, true);
    }


    /**
     * Sets every row's selection value to flag. A value of 1 leaves edit mode through
     * exitEditMode; any other value hides the store link and shows the edit bar when the list has
     * rows.
     */
    void setAllItemsSelect(int flag) {
        for (NoteFontItem fontItem : this.fontItems) {
            fontItem.setFontSelect(flag);
        }
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (flag == 1) {
            exitEditMode();
        } else {
            if (this.jumpStoreLayout != null) {
                this.jumpStoreLayout.setVisibility(View.GONE);
            }
            if (this.fontItems.size() > 0) {
                this.editLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts an asynchronous font list fetch for fontType and updates the views from the callback.
     * The refresh view is null for ordinary loads, which show the centered loading animation.
     * isInitial only stops the pre-clear of fontItems.
     */
    void loadFonts(int fontType, final PullToRefreshBase<ListView> pullToRefreshPinnedSectionListView, boolean isInitial) {
        if (this.refreshInProgress) {
            return;
        }
        this.loadedItems.clear();
        this.netErrorView.setVisibility(View.GONE);
        this.noDataView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.INVISIBLE);
        if (pullToRefreshPinnedSectionListView == null) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingView.setBackgroundResource(R.drawable.loading_more);
        }
        ((AnimationDrawable) this.loadingView.getBackground()).start();
        // The list below is emptied up front only for a plain reload outside edit mode (button
        // reads "编辑"); while editing, rows are kept so the callback can update them in place.
        FontManageActivity fontManageActivity2 = (FontManageActivity) getActivity();
        //如果不是下拉列表刷新
        if (pullToRefreshPinnedSectionListView == null && !isInitial && fontManageActivity2 != null && fontManageActivity2.getEditButton() != null && fontManageActivity2.getEditButton().getText().toString().equals("编辑")) {
            this.fontItems.clear();
        }
        this.fontStore.getChangeList(ShowApplication.getInstance(), fontType, new FontStore.FontListCallback() {
            @Override
            public void onFontsLoaded(List<Font> all) {
                Logger.error("aaa", "rCFontData_" + all.size());
                if (all.size() > 0) {
                    final FontManageActivity fontManageActivity3 = (FontManageActivity) FontManageFragment.this.getActivity();
                    // While editing, or without the activity, existing rows are kept. Each row's
                    // font takes isLocal and the local path from the fetched font with the same
                    // name. For example, a font just downloaded flips to local without losing its
                    // selection.
                    if (fontManageActivity3 == null || fontManageActivity3.getEditButton() == null || !fontManageActivity3.getEditButton().getText().toString().equals("编辑")) {
                        for (NoteFontItem fontItem : fontItems) {
                            Font font = fontItem.getFont();
                            for (Font font1 : all) {
                                fontStore.refreshFontStatus(font1);
                                if (font1.getFontName().equals(font.getFontName())) {
                                    font.setLocal(font1.isLocal());
                                    font.setFontLocalPath(font1.getFontLocalPath());
                                }
                            }
                        }
                    } else {
                        // Outside edit mode each fetched font becomes a new type-0 row, with state
                        // 2 when it is local and 1 otherwise. Each row is added both to fontItems
                        // and to loadedItems.
                        for (Font rcfd : all) {
                            fontStore.refreshFontStatus(rcfd);
                            NoteFontItem fontItem2 = new NoteFontItem(0);
                            fontItem2.setFont(rcfd);
                            if (rcfd.isLocal()) {
                                fontItem2.setFontState(2);
                            } else {
                                fontItem2.setFontState(1);
                            }
                            fontItems.add(fontItem2);
                            loadedItems.add(fontItem2);
                            Logger.error("aaa", "-" + rcfd.getFontName());
                        }
                    }

                    if (fontManageActivity3 != null) {
                        // Reattaches running downloads to the rows now in fontItems, whichever
                        // branch ran above.
                        fontManageActivity3.resumeDownloads(listView, adapter, 1, fontItems);
                    }
                    if (fontManageActivity3 != null && fontManageActivity3.getEditButton() != null && fontManageActivity3.getEditButton().getText().toString().equals("编辑")) {
                        jumpStoreLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //没有数据
                    fontItems.clear();
                    // With no fonts fetched, the list has just been cleared, so the adapter is
                    // refreshed. The no-data image, which opens the store on click, is shown and
                    // the store link hidden.
                    adapter.notifyDataSetChanged();
                    noDataView.setVisibility(View.VISIBLE);
                    jumpStoreLayout.setVisibility(View.GONE);
                }
                // Pull-to-refresh loads end here: finishRefresh already hid the loading view, and
                // fontItems is replaced by the rows built in this call.
                if (pullToRefreshPinnedSectionListView != null) {
                    finishRefresh(pullToRefreshPinnedSectionListView);
                    fontItems.clear();
                    fontItems.addAll(loadedItems);
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onFailed() {
                // On failure the network error image, which retries on click, appears only for
                // ordinary loads; a refresh is just completed.
                jumpStoreLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.INVISIBLE);
                if (pullToRefreshPinnedSectionListView != null) {
                    finishRefresh(pullToRefreshPinnedSectionListView);
                } else {
                    netErrorView.setVisibility(View.VISIBLE);
                }
                ToastUtils.show(FontManageFragment.this.getActivity(), "网络不给力");
            }
        });
    }

    /**
     * Hides the loading view at once, then completes the pull-to-refresh after one second. A
     * background thread sleeps 1000 ms and posts the completion to the UI thread, where the
     * refresh flags are also cleared, so touches stay blocked until then. Nothing is posted if the
     * fragment has lost its activity.
     */
    private void finishRefresh(final PullToRefreshBase<ListView> pullToRefreshPinnedSectionListView) {
        this.loadingView.setVisibility(View.GONE);
        if (pullToRefreshPinnedSectionListView != null) {
            // Keep the refresh indicator visible for a moment before completing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (FontManageFragment.this.getActivity() != null) {
                        FontManageFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshPinnedSectionListView.onRefreshComplete();
                                isRefreshing = false;
                                refreshInProgress = false;
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> map;
        switch (v.getId()) {
            case R.id.font_manage_rc_load:
                map = new HashMap<String, String>();
                map.put("on_click", "批量操作下载button");
                MobclickAgent.onEvent(getActivity(), "font_manage", map);
                // Only selected rows (value 3) whose font is not local are downloaded; each is set
                // back to 1 and passed to the activity with its own index i.
                boolean load = false;
                for (int i = 0; i < this.fontItems.size(); i++) {
                    NoteFontItem item = this.fontItems.get(i);
                    if (item.getFontSelect() == 3 && !item.getFont().isLocal()) {
                        FontManageActivity fontManageActivity = (FontManageActivity) getActivity();
                        item.setFontSelect(1);
                        fontManageActivity.startDownload(this.fontItems.get(i), i, this.listView, this.adapter, 1, this.fontItems);
                        load = true;
                    }
                }
                // Once any download has started, edit mode is left and the list reloaded with type
                // 0. With none selected, only a toast is shown and edit mode stays on.
                if (load) {
                    exitEditMode();
                    loadFonts(0, null, false);
                    return;
                } else {
                    ToastUtils.show(getActivity(), "请选择未下载字体");
                    return;
                }
            case R.id.rc_all_se:
                // Toggle: if all are selected, every row goes to 2 and the icon resets, without an
                // analytics event. Otherwise every row goes to 3 and the event is logged.
                if (this.allSelected) {
                    this.selectAllView.setImageResource(R.mipmap.font_manage_s1);
                    this.allSelected = false;
                    for (NoteFontItem item : this.fontItems) {
                        item.setFontSelect(2);
                    }
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                map = new HashMap<String, String>();
                map.put("on_click", "全选button");
                MobclickAgent.onEvent(getActivity(), "font_manage", map);
                this.selectAllView.setImageResource(R.mipmap.font_manage_s2);
                this.allSelected = true;
                for (NoteFontItem item : this.fontItems) {
                    item.setFontSelect(3);
                }
                this.adapter.notifyDataSetChanged();
                return;
            case R.id.no_data_img:
            case R.id.jump_store:
                map = new HashMap<String, String>();
                map.put("on_click", "手迹字体button");
                MobclickAgent.onEvent(getActivity(), "font_manage", map);
                // Marks the store as opened so onResume reloads the list when this fragment
                // resumes.
                openedStore = true;
                getActivity().startActivity(new Intent(getActivity(), FontStoreMainActivity.class));
                return;
            case R.id.font_manage_rc_del:
                map = new HashMap<>();
                map.put("on_click", "批量操作删除button");
                MobclickAgent.onEvent(getActivity(), "font_manage", map);
                boolean del = false;
                // Deletes only selected rows whose font is local. Rows are not removed here; after
                // exitEditMode the reload below clears and rebuilds the list.
                for (NoteFontItem item : this.fontItems) {
                    if (item.getFontSelect() == 3 && item.getFont().isLocal()) {
                        del = true;
                        this.fontStore.deleteFont(getActivity(), item.getFont());
                    }
                }
                if (del) {
                    exitEditMode();
                    loadFonts(0, null, false);
                    ToastUtils.show(getActivity(), "删除成功");
                    return;
                } else {
                    ToastUtils.show(getActivity(), "请选择已下载字体");
                    return;
                }
            case R.id.net_error:
                // Retry after the network error image was shown.
                loadFonts(1, null, false);
                return;
            default:
                return;
        }
    }


    /**
     * Leaves edit mode: shows the store link when rows exist, hides the edit bar and clears the
     * select-all state. It also sets the activity's edit button back to "编辑", the text loadFonts
     * reads as not editing.
     */
    private void exitEditMode() {
        if (this.fontItems.size() > 0) {
            this.jumpStoreLayout.setVisibility(View.VISIBLE);
        }
        if (this.editLayout != null) {
            this.editLayout.setVisibility(View.GONE);
            this.allSelected = false;
            this.selectAllView.setImageResource(R.mipmap.font_manage_s1);
            // Requires an attached activity, since the result is used without a null check.
            FontManageActivity fontManageActivity = (FontManageActivity) getActivity();
            fontManageActivity.getEditButton().setText("编辑");
            fontManageActivity.getBackLayout().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Asks before deleting. The message and the deletion use selectedFont, which the row listener
     * sets when a local font is tapped. The row removed is the position the adapter passes, and
     * the adapter's selection is cleared first.
     */
    @Override
    public void onDelete(int position, View view) {
        //弹出对话框用于删除确认
        final ConfirmDialog dialog = ConfirmDialog.create(getActivity());
        dialog.setTitleText(getString(R.string.prompt));
        dialog.setMessageText("确定删除" + selectedFont.getFontName() + "字体吗？");
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.confirm), null,
                // 确定按钮的点击事件
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick(View v, DialogInterface di) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("on_click", "删除button");
                        MobclickAgent.onEvent(getActivity(), "font_manage", map);
                        fontStore.deleteFont(getActivity(), selectedFont);
                        adapter.setSelectedPosition(-1);
                        fontItems.remove(position);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        // 对话框的取消按钮
        dialog.setCancelButton(getString(R.string.cancel), null, null,
                new ConfirmDialog.CancelListener() {

                    @Override
                    public void onClick(View v, DialogInterface di) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Shares selectedFont; position and view are not used.
     */
    @Override
    public void onShare(int position, View view) {
        FontManageActivity fontManageActivity = (FontManageActivity) getActivity();
        fontManageActivity.shareFont(selectedFont);
    }

    /**
     * Lets the activity reattach running downloads to the current rows and adapter; does nothing
     * when the fragment is detached.
     */
    void resumeDownloads() {
        final FontManageActivity fontManageActivity = (FontManageActivity) getActivity();
        if (fontManageActivity != null) {
            fontManageActivity.resumeDownloads(this.listView, this.adapter, 1, this.fontItems);
        }
    }


    void unbindDownloads(DownloadManager downloadManager) {
        // For each running download whose font id matches an item in this list, remove the
        // callback registered under that font id from the given manager.
        for (String key : DownloadManager.getDownloadTasks().keySet()) {
            // Task map values are cast to NoteFontItem. Matching is by font id, so
            // removeDownloadCallback runs once for each matching row.
            Font downloadingFont = ((NoteFontItem) DownloadManager.getDownloadTasks().get(key)).getFont();
            for (NoteFontItem fontItem : this.fontItems) {
                Font listFont = fontItem.getFont();
                if (listFont != null && downloadingFont != null && downloadingFont.getFontId().equals(listFont.getFontId())) {
                    downloadManager.removeDownloadCallback(downloadingFont.getFontId());
                }
            }
        }
    }

    /**
     * Drops item clicks that come within 200 ms of the last accepted one and forwards the rest to
     * onDebouncedItemClick. As an inner class it needs an enclosing fragment, e.g.
     * fragment.super() in FontItemClickListener.
     */
    public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
        static final int CLICK_INTERVAL_MS = 200;

        /**
         * Zero lets the first click through, as any current time exceeds 200.
         */
        private long lastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            long now = Calendar.getInstance().getTimeInMillis();

            // Only accepted clicks move lastClickTime. With clicks at 1000, 1150 and 1250 ms, the
            // second is dropped (150 ≤ 200) and the third passes (250 > 200).
            if (now - lastClickTime > CLICK_INTERVAL_MS) {
                lastClickTime = now;
                onDebouncedItemClick(parent, view, position, id);
            }
        }

        public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
