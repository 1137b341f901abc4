/*
 * Shows a paged list of font themes in a pull-to-refresh XListView, filled first from a JSON cache
 * file and then from the network. loadThemeList resets the page to 1, shows any cached rows at
 * once, then requests page 1; a good reply replaces the rows, advances the page and rewrites the
 * cache. The list listener routes pull-down to loadThemeList and pull-up to loadMoreThemes, which
 * share the page counter and the refreshed flag so that load-more is skipped while a refresh is
 * pending. The screen switches among a progress dialog, the list and an error view whose reload
 * button restarts the full load.
 */
package me.myfont.show.ui.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.open.prase.ModelThemeList;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.adapter.ThemeListAdapter;
import me.myfont.show.ui.BaseFragment;
import me.myfont.show.util.JsonFileStore;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.xlistview.XListView;

public class FontThemeFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getLogTag() {
        return TAG;
    }

    private static final String TAG = "FontThemeFragment";
    /**
     * Key under which cacheThemeList saves the last page 1 reply and loadFromCache reads it back.
     */
    public static final String THEME_LIST_CACHE_KEY = "fonttheme_list_tmp";

    private XListView listView;
    private ThemeListAdapter adapter;
    private SystemInfo networkChecker;

    private TextView emptyView;
    private TextView reloadView;
    private ProgressDialog progressDialog;
    /**
     * Set by onRefresh and cleared by showContent or a failed page 1 load; while true, further
     * refreshes and all load-more requests are ignored.
     */
    private boolean refreshed;
    /**
     * Set true once cached rows are shown and never cleared in this class; while true, a failed or
     * empty page 1 reply keeps the cached rows instead of showing the server error view.
     */
    private boolean cacheShown;
    private Activity activity;

    /**
     * Next page to request: loadThemeList resets it to 1 and each reply that adds rows increments
     * it, so after page 1 succeeds it is 2 and loadMoreThemes asks for page 2.
     */
    private int page = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<>(activity);
        // The rest of the class reads this field, not activityRef, for dialogs, toasts and
        // helpers.
        this.activity = activityRef.get();
    }

    private WeakReference<Activity> activityRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        // bindViews must run before initHelpers, which sets the adapter on listView, and
        // loadThemeList must run last because it uses the list, the adapter and networkChecker.
        bindViews(v);
        initHelpers();
        bindListeners();
        loadThemeList(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on activity having been set in onAttach, which runs before onResume.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void bindViews(View v) {
        listView = (XListView) v.findViewById(R.id.listview_fontlist);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listener);
        listView.setPullLoadEnable(true);
        emptyView = (TextView) v.findViewById(R.id.no_data);
        reloadView = (TextView) v.findViewById(R.id.reload_data);
    }

    private void initHelpers() {
        networkChecker = new SystemInfo(activity);
        adapter = new ThemeListAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        reloadView.setOnClickListener(this);
    }

    /**
     * Pass true for a blocking progress dialog; the pull-to-refresh path passes false so the list
     * header is the only indicator. The cache is read before the request is sent, so a cache hit
     * shows rows and hides the dialog before any reply arrives.
     */
    public void loadThemeList(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        page = 1;
        // Undoes the GONE set by showLoading, so the list stays visible behind the dialog.
        listView.setVisibility(View.VISIBLE);
        loadFromCache();
        FounderFont.getInstance().getOpenThemeList(page, new FontHttpCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                handleResponse((ModelThemeList) responseObj);
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                // Ends the header animation on any failure, whether or not the load started from a
                // pull.
                listView.stopRefresh();
                // Clears the pending-refresh flag so the next pull can start a new load.
                refreshed = false;
                if (!cacheShown) {
                    showServerError();
                }
            }

            public void handleResponse(ModelThemeList responsePhoneClassListInfo) {
                listView.stopRefresh();
                // A reply with no list keeps the cache if shown, otherwise shows the server error.
                if (responsePhoneClassListInfo == null || responsePhoneClassListInfo.responseData == null
                        || responsePhoneClassListInfo.responseData.list == null) {
                    refreshed = false;
                    if (!cacheShown) {
                        showServerError();
                    }
                    return;
                }
                // Hides the dialog and clears refreshed before the rows are swapped.
                showContent();
                // Moves from page 1 to 2, so the next load-more continues after this page.
                page++;
                // Clearing first makes the network rows replace the cached ones instead of
                // following them.
                adapter.clear();
                adapter.addData(responsePhoneClassListInfo.responseData.list);
                cacheThemeList(responsePhoneClassListInfo);
            }
        });
    }

    /**
     * Appends the page held in page. An empty list marks the end of data without advancing page; a
     * null reply or a failure toasts and leaves page unchanged, so the next pull-up retries the
     * same page.
     */
    private void loadMoreThemes() {
        FounderFont.getInstance().getOpenThemeList(page, new FontHttpCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                handleResponse((ModelThemeList) responseObj);
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                listView.stopLoadMore();
                // Hides the footer after a failed load so the list no longer shows the load-more
                // row.
                listView.hideFooter();
                Toast.makeText(activity, R.string.xlistview_loadmore_fail, Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(ModelThemeList responsePhoneClassListInfo) {
                listView.stopLoadMore();
                if (responsePhoneClassListInfo == null || responsePhoneClassListInfo.responseData == null
                        || responsePhoneClassListInfo.responseData.list == null) {
                    Toast.makeText(activity, R.string.xlistview_loadmore_fail, Toast.LENGTH_SHORT).show();
                } else {
                    if (responsePhoneClassListInfo.responseData.list.size() == 0) {
                        listView.setNoMoreData();
                    } else {
                        page++;
                        adapter.addData(responsePhoneClassListInfo.responseData.list);
                    }
                }
            }
        });
    }

    /**
     * Only called with a page 1 reply, so the cache always holds the first page rather than
     * appended pages.
     */
    private void cacheThemeList(ModelThemeList list) {
        if (list != null) {
            new JsonFileStore<ModelThemeList>().saveToFile(list, THEME_LIST_CACHE_KEY);
        }
    }

    /**
     * Reads the cache synchronously while holding the fragment's lock. With no cache and no
     * network it shows the network error; with no cache but a network it leaves the loading state
     * for the network reply to resolve.
     */
    public void loadFromCache() {
        synchronized (this) {
            long l1 = System.currentTimeMillis();
            ModelThemeList info = new JsonFileStore<ModelThemeList>().loadFromFile(THEME_LIST_CACHE_KEY, ModelThemeList.class);
            if (info != null) {
                // Logs how long the cache file took to load.
                Logger.info(TAG, "***********  展示列表缓存数据 耗时：" + (System.currentTimeMillis() - l1));
                showContent();
                // Replaces the current rows; a later network page 1 replaces these rows in turn.
                adapter.clear();
                adapter.addData(info.responseData.list);
                cacheShown = true;
            } else if (!networkChecker.isNetworkAvailable(false)) {
                showNetworkError();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_data:
                loadThemeList(true);
                break;
        }
    }

    private XListView.OnXListViewListener listener = new XListView.OnXListViewListener() {
        @Override
        public void onRefresh() {
            // Offline pulls end at once with a toast and never touch page or refreshed.
            if (!networkChecker.isNetworkAvailable(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.stopRefresh();
                return;
            }
            // Reset even when the refresh is skipped below, so a later load-more starts from page
            // 1.
            page = 1;
            // Blocks repeat refreshes until showContent or a failed page 1 load clears the flag.
            if (!refreshed) {
                loadThemeList(false);
            }
            refreshed = true;
        }

        @Override
        public void onLoadMore() {
            if (!networkChecker.isNetworkAvailable(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.stopLoadMore();
                listView.hideFooter();
                return;
            }
            // Ignores the pull-up while XListView reports a load already running.
            if (listView.isLoading()) {
                Logger.error("", "载入中.............");
                return;
            }
            // A pending refresh will reset the rows and page, so a load-more now would append to a
            // list about to be replaced.
            if (refreshed) {
                listView.stopLoadMore();
                return;
            }
            loadMoreThemes();
        }
    };

    private void showContent() {
        hideProgress();
        emptyView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshed = false;
    }

    private void showServerError() {
        // getResources needs an attached fragment, so late replies after detach only skip the view
        // change. Offline, the dialog is hidden but the views stay as they are.
        if (isAdded()) {
            hideProgress();
            if (networkChecker.isNetworkAvailable(false)) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.VISIBLE);
                emptyView.setText("");
                emptyView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.sever_error));
            }
        }
    }

    private void showNetworkError() {
        hideProgress();
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
        emptyView.setText("");
        emptyView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.network_error));
        Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * loadThemeList sets the list visible again right after calling this.
     */
    private void showLoading() {
        showProgress(activity);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Builds a non-cancelable dialog only when none exists, otherwise re-shows the existing one.
     * The lock is a string literal, which Java interns, so it is the same object in every class
     * that locks on this text. Any exception is printed and swallowed.
     */
    private void showProgress(Context context) {
        try {
            synchronized ("synchronizeds") {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(context.getResources().getString(R.string.load_waiting));
                    progressDialog.show();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after dismissing, so the next showProgress builds a new dialog with the
     * context it is given.
     */
    private void hideProgress() {
        try {
            synchronized ("synchronizeds") {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
