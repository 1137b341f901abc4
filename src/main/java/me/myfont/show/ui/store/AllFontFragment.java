/*
 * Shows a paged list of fonts fetched through the font SDK, with a cached first page drawn before
 * the network answers. loadFontList resets to page 1, fills the adapter from the JSON file cache
 * through loadCache, then requests page 1; on success it replaces the rows and writes the result
 * back to the cache. loadMore appends later pages when the list's pull-up listener asks for them.
 * pageIndex holds the next page to request, and the loaded flag together with the list's
 * refreshing state keeps refresh and load-more from overlapping, while the views switch between
 * list, error image with reload button, and a modal progress dialog.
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
import me.myfont.fontsdk.bean.open.prase.ModelAllFontList;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.adapter.FontListAdapter;
import me.myfont.show.ui.BaseFragment;
import me.myfont.show.util.JsonFileStore;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.AllFontHeader;
import me.myfont.show.view.xlistview.XListView;

public class AllFontFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "AllFontFragment";

    private XListView listView;

    private AllFontHeader header;

    private FontListAdapter adapter;

    /**
     * Used here only to check whether the network is available.
     */
    private SystemInfo fontLoader;

    private TextView noDataView, reloadView;

    /** Set once cached data has been shown in the list. */
    private boolean fromCache;


    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Set in onAttach and used as the context for toasts, the dialog, the header and the adapter,
     * so it must be set before onCreateView runs.
     */
    private Activity activity;

    /**
     * Set to true by onRefresh while a first-page request runs, and cleared by showContent and by
     * both callbacks of that request; while it is true, load-more requests are dropped.
     */
    private boolean loaded = false;

    private WeakReference<Activity> activityRef;

    /**
     * Next page to request, starting at 1; after page 1 succeeds it becomes 2, so the first
     * load-more asks for page 2.
     */
    private int pageIndex = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<Activity>(activity);
        this.activity = activityRef.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        findViews(view);
        initAdapter();
        bindEvents();
        // The first load shows the progress dialog and hides the list until the cache or the
        // network fills it.
        loadFontList(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = activity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }

        // Page timing is reported under TAG between this call and the matching one in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
    }

    private void bindEvents() {
        reloadView.setOnClickListener(this);
    }

    private void initAdapter() {
        fontLoader = new SystemInfo(activity);
        header = new AllFontHeader(activity);
        new ModelAllFontList();
        // The header is given to the adapter, which places it in the list.
        adapter = new FontListAdapter(activity, header);
        
        listView.setAdapter(adapter);
    }

    private void findViews(View view) {
        listView = (XListView) view.findViewById(R.id.listview_fontlist);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setPullLoadEnable(true);
        noDataView = (TextView) view.findViewById(R.id.no_data);
        reloadView = (TextView) view.findViewById(R.id.reload_data);
    }


    public void loadFontList(boolean showProgress) {
        if (showProgress) {
            showLoading();
        }
        // A reload always starts over at page 1, whatever pages were loaded before.
        pageIndex = 1;
        listView.setVisibility(View.VISIBLE);

        // The cache is read synchronously before the request starts, so saved rows appear at once;
        // with no cache and no network the network error view is shown, yet the request is still
        // sent.
        loadCache();

        FounderFont.getInstance().getOpenAllFontList(pageIndex, new FontHttpCallback() {
            @Override
            public void onSuccess(Object t) {
                handleResult((ModelAllFontList) t);
            }

            void handleResult(ModelAllFontList result) {

                // Ends the pull-down indicator whether or not this load came from a pull.
                listView.stopRefresh();
                loaded = false;
                // A null or incomplete result stops the refresh and keeps cached rows if they were
                // shown; otherwise the server-error view is shown.
                if (result == null || result.responseData == null || result.responseData.list == null) {
                    if (!fromCache) {
                        showServerError();
                    }
                } else {
                	showContent();
                    // Only a usable result advances the page, from 1 to 2 here.
                    pageIndex++;
                    // Drops the cached or older rows so the fresh first page replaces them instead
                    // of being appended.
                    adapter.clearData();
                    adapter.addData(result.responseData.list);

                    // The cache thus always holds the most recent first page.
                    saveCache(result);
                }
            }

            @Override
            public void onFailed(Exception error) {
                error.printStackTrace();
                
                // Failure is handled like an empty result: the indicator stops and cached rows
                // stay if they were shown.
                listView.stopRefresh();
                loaded = false;
                if (!fromCache) {
                    showServerError();
                }
            }
        });
    }

    private void loadMore() {
        FounderFont.getInstance().getOpenAllFontList(pageIndex,
                new FontHttpCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResult((ModelAllFontList) t);

                    }

                    void handleResult(ModelAllFontList result) {
                        // Load-more builds on the current pageIndex and appends, unlike
                        // loadFontList, which resets and replaces.
                        listView.stopLoadMore();

                        if (result == null || result.responseData == null
                                || result.responseData.list == null) {

                            // pageIndex is left unchanged, so the next pull-up retries the same
                            // page.
                            Toast.makeText(activity, R.string.xlistview_loadmore_fail,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty page marks the end of the list; pageIndex stays put.
                            if (result.responseData.list.size() == 0) {
                                listView.showNoMoreData();
                            } else {
                                pageIndex++;
                                adapter.addData(result.responseData.list);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Exception error) {
                        error.printStackTrace();
                        listView.stopLoadMore();
                        listView.showLoadMoreFailed();
                        Toast.makeText(activity, R.string.xlistview_loadmore_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private XListView.OnXListViewListener listViewListener = new XListView.OnXListViewListener() {
        @Override
        public void onRefresh() {
            // Without a network the indicator is stopped at once so it does not keep spinning.
            if (!fontLoader.isNetworkAvailable(false)) {
                Toast.makeText(activity, R.string.toast_network_failed,
                        Toast.LENGTH_SHORT).show();
                listView.stopRefresh();
            } else {
                pageIndex = 1;
                // loaded is cleared by showContent or when the request ends, so a second
                // pull-to-refresh before then does not start another request; refresh here always
                // restarts from page 1.
                if (!loaded) {
                    loadFontList(false);
                }
                loaded = true;
            }
        }

        @Override
        public void onLoadMore() {
            if (!fontLoader.isNetworkAvailable(false)) {
                Toast.makeText(activity, R.string.toast_network_failed,
                        Toast.LENGTH_SHORT).show();
                listView.stopLoadMore();
                listView.showLoadMoreFailed();
            } else if (listView.isRefreshing()) {
                Logger.error("", "\u8f7d\u5165\u4e2d.............");
            } else if (loaded) {
                listView.stopLoadMore();
            } else {
                loadMore();
            }
        }
    };

    /**
     * File key shared by saveCache and loadCache.
     */
    public static final String cacheKey = "allfont_list_tmp";

    private void saveCache(ModelAllFontList data) {
        // Only results whose list was non-null reach here, so a cache written by this class has
        // responseData set.
        if (data != null) {
            new JsonFileStore<ModelAllFontList>().saveToFile(data, cacheKey);
        }
    }

    public void loadCache() {
        synchronized (this) {

            // Start time for the load duration written to the log below.
            long time = System.currentTimeMillis();

            ModelAllFontList data = new JsonFileStore<ModelAllFontList>().loadFromFile(cacheKey,
            		ModelAllFontList.class);

            if (data != null) {
                Logger.info(TAG, "***********  \u5c55\u793a\u5217\u8868\u7f13\u5b58\u6570\u636e \u8017\u65f6\uff1a" + (System.currentTimeMillis() - time));

                showContent();
                // Cached rows replace current data; loadFontList clears them once the network
                // result arrives.
                adapter.clearData();
                adapter.addData(data.responseData.list);
                // Once set, later failed or empty first-page loads keep the list visible instead
                // of showing the server error.
                fromCache = true;
            } else if (!fontLoader.isNetworkAvailable(false)) {
                showNetworkError();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_data:
                // The reload button restarts from page 1 with the progress dialog.
                loadFontList(true);

                break;
        }
    }

    private void showContent() {
        dismissProgress();
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Clearing loaded here lets load-more run again once content is on screen.
        loaded = false;
    }

    private void showServerError() {
        // Returns early when the fragment is detached, since the resources used below need an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        // With no network only the dialog is dismissed and the current views stay as they are.
        if (fontLoader.isNetworkAvailable(false)) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.VISIBLE);
            // Text is cleared so that only the error image set as background shows.
            noDataView.setText("");
            noDataView.setBackgroundDrawable(getResources().getDrawable(
            		R.mipmap.sever_error));
        }
    }

    private void showNetworkError() {
        dismissProgress();
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
        noDataView.setText("");
        noDataView.setBackgroundDrawable(getResources().getDrawable(
        		R.mipmap.network_error));
        Toast.makeText(activity, R.string.toast_network_failed,
                Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        showProgress(activity);
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
    }

    private ProgressDialog loadingDialog;

    /**
     * One dialog is created and reused while it exists; it cannot be cancelled by the user, so it
     * stays until dismissProgress, and any exception from showing it is only printed.
     */
    private void showProgress(Context content) {
        try {
            synchronized ("synchronizeds") {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(content);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(content.getResources().getString(
                            R.string.load_waiting));
                    loadingDialog.show();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            synchronized ("synchronizeds") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Nulling the field makes the next showProgress build a new dialog with the
                // current context.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
