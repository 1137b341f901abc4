/*
 * Shows the recommended-fonts screen: an image banner, inflated on its own and handed to
 * RecommendAdapter, together with a pull-to-refresh list of recommendation sections.
 * loadRecommend(true) first shows the cached banner and list and stops there once cached rows have
 * been shown. Otherwise, and on every pull-down refresh through loadRecommend(false), it requests
 * the banner, and only after that succeeds requests list page 1, caching each reply.
 * loadMoreRecommend appends further pages. The adapter is created lazily wherever data first
 * arrives, and the page counter, refreshed flag and cacheShown flag are shared by all these paths
 * and the list listener.
 */
package me.myfont.show.ui.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.open.prase.ModelBanner;
import me.myfont.fontsdk.bean.open.prase.ModelRecomendList;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.adapter.RecommendAdapter;
import me.myfont.show.ui.BaseFragment;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.JsonFileStore;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.BannerImageLoader;
import me.myfont.show.view.xlistview.XListView;

public class RecommendFontFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getLogTag() {
        return TAG;
    }

    private static final String TAG = "RecommendFontFragment";
    /**
     * Key of the cached banner reply, written by cacheBanner and read by loadFromCache.
     */
    public static final String HEADER_CACHE_KEY = "recomend_header_tmp";
    /**
     * Key of the cached page 1 list reply, written by cacheRecommendList and read by
     * loadFromCache.
     */
    public static final String LIST_CACHE_KEY = "recomend_list_tmp";

    private XListView listView;
    private RecommendAdapter adapter;
    private SystemInfo networkChecker;

    private TextView emptyView;
    private TextView reloadView;
    private ProgressDialog progressDialog;
    /**
     * Set by onRefresh before it loads; cleared by showContent, showServerError and some failure
     * branches of the refresh path. While true, onRefresh does nothing and onLoadMore stops at
     * once.
     */
    private boolean refreshed;
    /**
     * Set true when cached list rows are shown and never cleared here; loadFromCache returns it,
     * so once true every later loadRecommend(true), the reload button included, returns after the
     * cache without network requests.
     */
    private boolean cacheShown;
    private Activity activity;

    private int page = 1;
    /**
     * Last banner model received, stored by handleBanner or setBanner.
     */
    private ModelBanner banner;

    /**
     * Inflated without a parent in bindViews and passed to each RecommendAdapter that is created,
     * so where it appears in the list is decided by the adapter.
     */
    private Banner bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_recomend_font, container, false);
        bindViews(v);
        initHelpers();
        bindListeners();
        // Runs last because it needs listView, the banner view and networkChecker from the calls
        // above.
        loadRecommend(true);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner is created with the view, so auto-play stops here; the null check covers a
        // view that was never created.
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter nulled, the next data to arrive builds a fresh adapter through the
        // adapter == null checks.
        adapter = null;
    }

    private void bindViews(View v) {
        listView = (XListView) v.findViewById(R.id.font_list2);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listener);
        listView.setPullLoadEnable(true);
        emptyView = (TextView) v.findViewById(R.id.no_data);
        reloadView = (TextView) v.findViewById(R.id.reload_data);

        // Inflating with a null root leaves no usable layout params from the XML, so they are set
        // on the next lines.
        bannerView = (Banner) LayoutInflater.from(getActivity()).inflate(R.layout.font_banner, null).findViewById(R.id.banner);
        // AbsListView.LayoutParams is the params type a list child needs: full width and 153 dp
        // high, converted to pixels for the screen density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil2.dpToPx(getActivity(), 153.0F));
        bannerView.setLayoutParams(params);


    }

    private void initHelpers() {
        // Unlike the theme list, the adapter is not made here; it is built when cached or network
        // list data first arrives, or in setBanner.
        networkChecker = new SystemInfo(activity);
    }

    private void bindListeners() {
        reloadView.setOnClickListener(this);
    }

    /**
     * Pass true for the first load or the reload button, which use the cache and a dialog; pass
     * false from pull-to-refresh, which skips the cache.
     */
    public void loadRecommend(boolean showloading) {
        if(showloading){
            showLoading();
        }
        page = 1;
        listView.setVisibility(View.VISIBLE);
        if (showloading) {
            // When cached rows are shown, no request is made and the pull header is stopped in
            // case one is running.
            if (loadFromCache()) {
                listView.stopRefresh();
                return;
            }

            // Banner first: the list request below is sent only from the banner's success handler.
            FounderFont.getInstance().getOpenRecomendBanner(new FontHttpCallback() {
                @Override
                public void onSuccess(Object responseObj) {
                    handleBanner((ModelBanner) responseObj);
                }

                @Override
                public void onFailed(Exception e) {
                    e.printStackTrace();
                    listView.stopRefresh();
                    // A banner failure here shows the server error view, since the list request is
                    // never sent.
                    showServerError();
                }

                public void handleBanner(final ModelBanner banner) {
                    RecommendFontFragment.this.banner = banner;
                    cacheBanner(banner);

                    // Collects the picture URLs in reply order, so banner slot i shows
                    // responseData entry i.
                    List<String> images = new ArrayList<>();
                    for (ModelBanner.BannerInfo bannerInfo : banner.responseData){
                        images.add(bannerInfo.picUrl);
                    }
                    bannerView.setImageLoader(new BannerImageLoader());
                    bannerView.setImages(images);
                    bannerView.setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // Maps the click position to entry position - 1; for example, a click
                            // reported as position 1 opens the font of the first entry.
                            ModelBanner.BannerInfo bannerInfo = banner.responseData.get(position-1);
                            // Entries without a fontId do nothing when clicked; others open
                            // FontDetailActivity with the id under "font_id".
                            if(!TextUtils.isEmpty(bannerInfo.fontId)){
                                Intent intent = new Intent(getActivity(), FontDetailActivity.class);
                                intent.putExtra("font_id", bannerInfo.fontId);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    bannerView.start();


                    // The list is requested only after the banner succeeds, so a failed banner
                    // leaves the list unloaded and shows the server error view.
                    FounderFont.getInstance().getOpenRecomendList(page, new FontHttpCallback() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            handleRecommend((ModelRecomendList) responseObj);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            e.printStackTrace();
                            listView.stopRefresh();
                            if (!cacheShown) {
                                showServerError();
                            }
                            showServerError();
                        }

                        public void handleRecommend(ModelRecomendList responsePhoneClassListInfo) {
                            listView.stopRefresh();
                            // A null reply returns before showContent, leaving the current views
                            // and flags as they are.
                            if (responsePhoneClassListInfo == null ) {
                                return;
                            }
                            showContent();
                            page++;
                            // First data to arrive builds the adapter around bannerView and
                            // attaches it to the list.
                            if(adapter == null){
                                List<ModelRecomendList> recommendInfos = new ArrayList<ModelRecomendList>();
                                adapter = new RecommendAdapter(activity, recommendInfos, bannerView);
                                listView.setAdapter(adapter);
                            }
                            // Clearing before setData makes page 1 replace whatever rows the
                            // adapter already held.
                            adapter.clear();
                            adapter.setData(responsePhoneClassListInfo);
                            // Only page 1 replies are cached, so the cache always restores the
                            // first page.
                            cacheRecommendList(responsePhoneClassListInfo);
                        }
                    });
                }
            });
        } else {
            if (showloading) {
                showLoading();
            }
            page = 1;
            listView.setVisibility(View.VISIBLE);
            FounderFont.getInstance().getOpenRecomendBanner(new FontHttpCallback() {
                @Override
                public void onSuccess(Object responseObj) {
                    handleBanner((ModelBanner) responseObj);
                }

                @Override
                public void onFailed(Exception e) {
                    e.printStackTrace();
                    listView.stopRefresh();
                    refreshed = false;
                }

                public void handleBanner(final ModelBanner banner) {
                    RecommendFontFragment.this.banner = banner;
                    cacheBanner(banner);

                    List<String> images = new ArrayList<>();
                    for (ModelBanner.BannerInfo bannerInfo : banner.responseData){
                        images.add(bannerInfo.picUrl);
                    }
                    bannerView.setImageLoader(new BannerImageLoader());
                    bannerView.setImages(images);

                    bannerView.setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            ModelBanner.BannerInfo bannerInfo = banner.responseData.get(position-1);
                            if(!TextUtils.isEmpty(bannerInfo.fontId)){
                                Intent intent = new Intent(getActivity(), FontDetailActivity.class);
                                intent.putExtra("font_id", bannerInfo.fontId);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    bannerView.start();


                    FounderFont.getInstance().getOpenRecomendList(page, new FontHttpCallback() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            handleRecommend((ModelRecomendList) responseObj);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            e.printStackTrace();
                            listView.stopRefresh();
                            if (!cacheShown) {
                                showServerError();
                            }
                            showServerError();
                        }

                        public void handleRecommend(ModelRecomendList responsePhoneClassListInfo) {
                            listView.stopRefresh();
                            if (responsePhoneClassListInfo == null ) {
                                // Clears refreshed so that a later pull can start again after an
                                // empty reply.
                                refreshed = false;
                                return;
                            }
                            showContent();
                            page++;
                            if(adapter == null){
                                List<ModelRecomendList> recommendInfos = new ArrayList<ModelRecomendList>();
                                adapter = new RecommendAdapter(activity, recommendInfos, bannerView);
                                listView.setAdapter(adapter);
                            }
                            adapter.clear();
                            adapter.setData(responsePhoneClassListInfo);
                            cacheRecommendList(responsePhoneClassListInfo);
                        }
                    });
                }
            });
        }
    }

    /**
     * Also clears refreshed, ending the pending refresh that blocks load-more.
     */
    private void showContent() {
        hideProgress();
        emptyView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        refreshed = false;
    }

    private void showServerError() {
        // Cleared before the isAdded check, so even a reply after detach unblocks refresh and
        // load-more.
        refreshed = false;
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

    /**
     * Unlike showServerError, this has no isAdded check; it is only called from loadFromCache.
     */
    private void showNetworkError() {
        hideProgress();
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
        emptyView.setText("");
        emptyView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.network_error));
        Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        showProgress(activity);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_data:
                // Reload goes through the cache path, so if cacheShown is true no network request
                // is made.
                loadRecommend(true);
                break;
        }
    }

    private XListView.OnXListViewListener listener = new XListView.OnXListViewListener() {
        @Override
        public void onRefresh() {
            if (!networkChecker.isNetworkAvailable(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.stopRefresh();
                return;
            }
            // Reset even when the refresh is skipped below, so loadMoreRecommend then bumps it to
            // 2.
            page = 1;
            // Only one refresh can run until its reply or a failure resets the flag.
            if (!refreshed) {
                refreshed = true;
                loadRecommend(false);
            }
        }

        @Override
        public void onLoadMore() {
            if (!networkChecker.isNetworkAvailable(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.stopLoadMore();
                listView.hideFooter();
                return;
            }
            if (listView.isLoading()) {
                Logger.error("", "载入中.............");
                return;
            }
            // A pending refresh will replace the rows and page, so load-more is dropped instead of
            // appending to them.
            if (refreshed) {
                listView.stopLoadMore();
                return;
            }
            loadMoreRecommend();
        }
    };

    /**
     * The cache path does not advance page, so after showing only cached rows page is still 1; it
     * is moved to 2 so that load-more does not fetch page 1 again. For example, cache shown, then
     * pull-up: page 1 becomes 2 and page 2 is requested.
     */
    private void loadMoreRecommend(){
        if(page == 1){
            page = 2;
        }
        FounderFont.getInstance().getOpenRecomendList(page, new FontHttpCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                handleRecommend((ModelRecomendList) responseObj);
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                listView.stopLoadMore();
                listView.hideFooter();
                Toast.makeText(activity, R.string.xlistview_loadmore_fail, Toast.LENGTH_SHORT).show();
            }

            public void handleRecommend(ModelRecomendList responsePhoneClassListInfo) {
                listView.stopLoadMore();
                // Any null or empty section, or a missing adapter, is taken as the end of data.
                // Otherwise the page is appended through setData and page advances, e.g. from 2 to
                // 3.
                if (responsePhoneClassListInfo == null || responsePhoneClassListInfo.responseData == null
                        || responsePhoneClassListInfo.responseData.goodProductBos == null
                        || responsePhoneClassListInfo.responseData.goodProductBos.size() <= 0
                        || responsePhoneClassListInfo.responseData.newProductBos == null
                        || responsePhoneClassListInfo.responseData.newProductBos.size() <= 0
                        || responsePhoneClassListInfo.responseData.subjectPicBos == null
                        || responsePhoneClassListInfo.responseData.subjectPicBos.size() <= 0
                        || adapter == null) {
                    listView.setNoMoreData();
                } else {
                    adapter.setData(responsePhoneClassListInfo);
                    page++;
                }
            }
        });
    }

    /**
     * Null replies are skipped so an older cached banner is kept.
     */
    private void cacheBanner(ModelBanner recommendInfo) {
        if (recommendInfo != null) {
            new JsonFileStore<ModelBanner>().saveToFile(recommendInfo, HEADER_CACHE_KEY);
        }
    }

    private void cacheRecommendList(ModelRecomendList list) {
        if (list != null) {
            new JsonFileStore<ModelRecomendList>().saveToFile(list, LIST_CACHE_KEY);
        }
    }

    /**
     * Banner and list are read from cache independently: a cached banner starts the slideshow even
     * without a cached list. Returns cacheShown, which stays true once any earlier call showed
     * cached rows.
     */
    public boolean loadFromCache() {
        synchronized (this) {
            long l1 = System.currentTimeMillis();
            ModelBanner info = new JsonFileStore<ModelBanner>().loadFromFile(HEADER_CACHE_KEY, ModelBanner.class);
            if (info != null) {
                Logger.info(TAG, "***********  展示首页头部缓存数据  耗时：" + (System.currentTimeMillis() - l1));

                List<String> images = new ArrayList<>();
                for (ModelBanner.BannerInfo bannerInfo : info.responseData){
                    images.add(bannerInfo.picUrl);
                }
                bannerView.setImageLoader(new BannerImageLoader());
                bannerView.setImages(images);
                bannerView.setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The click handler uses the cached model, so positions map to the cached
                        // entries.
                        ModelBanner.BannerInfo bannerInfo = info.responseData.get(position-1);
                        if(!TextUtils.isEmpty(bannerInfo.fontId)){
                            Intent intent = new Intent(getActivity(), FontDetailActivity.class);
                            intent.putExtra("font_id", bannerInfo.fontId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
                bannerView.start();
            }


            ModelRecomendList list = new JsonFileStore<ModelRecomendList>().loadFromFile(LIST_CACHE_KEY, ModelRecomendList.class);
            if (list != null) {
                // Elapsed time covers both cache file reads.
                Logger.info(TAG, "***********  展示首页列表缓存数据 耗时：" + (System.currentTimeMillis() - l1));
                showContent();
                if(adapter == null){
                    List<ModelRecomendList> recommendInfos = new ArrayList<ModelRecomendList>();
                    adapter = new RecommendAdapter(activity, recommendInfos, bannerView);
                    listView.setAdapter(adapter);
                }
                // No clear here, unlike the network path, so rows already in an existing adapter
                // are not removed first.
                adapter.setData(list);
                cacheShown = true;
            } else if (!networkChecker.isNetworkAvailable(false)) {
                showNetworkError();
            }
            if (cacheShown) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stores the banner and, if it is non-null and no adapter exists yet, attaches an empty
     * adapter holding bannerView. Must be called after onCreateView, since it uses listView and
     * bannerView.
     */
    public void setBanner(ModelBanner banner){
        this.banner = banner;
        if(banner == null || adapter != null){
            return;
        }
        List<ModelRecomendList> recommendInfos = new ArrayList<ModelRecomendList>();
        adapter = new RecommendAdapter(activity, recommendInfos, bannerView);
        listView.setAdapter(adapter);
    }

    /**
     * Creates a non-cancelable dialog only when none exists, otherwise re-shows it if hidden. The
     * string literal lock is interned, so it is the same object in every class locking on this
     * text; exceptions are printed and swallowed.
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
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and nulls the dialog so the next showProgress builds a new one with the context it
     * is given.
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
