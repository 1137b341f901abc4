/*
 * Shows a ranked list of fonts, first from the on-disk cache and then from a network request.
 * onCreate injects the views and builds the handler, cache and network helper, then loadData fills
 * fonts from the cache and, when online, calls startLoading, which runs requestRankFonts. Every
 * path ends by posting a refresh message to FontRankHandler, which creates or updates the adapter
 * from the shared fonts list. showState picks the error, empty or hidden look of the loading view
 * from a state code and whether fonts is empty. The loading flag keeps a second request from
 * starting while one is pending.
 */
package me.myfont.show.ui.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelRankProductList;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.adapter.FontListStyleAdapter;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.xlistview.XListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类说明 ：列表页面
 */
@ContentView(R.layout.activity_list)
public class FontRankActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FontRankActivity.class.getSimpleName();

    /**
     * Message codes dispatched by FontRankHandler. MSG_WHAT_LIST_ITEM_ONCLICK reads the row index
     * from arg1, and the handler is also passed to the adapter.
     */
    private static final int MSG_WHAT_FONTRANK_REFRESH_ADAPTER = 315;
    private static final int MSG_WHAT_LIST_ITEM_ONCLICK = 316;

    @ViewInject(R.id.head_mine_back_rl)
    private RelativeLayout backLayout;
    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;

    /**
     * Looked up with findViewById in initViews rather than injected, so it is null until initViews
     * runs.
     */
    private XListView listView;

    @ViewInject(R.id.softwareloading)
    private View loadingView;
    @ViewInject(R.id.no_data)
    private TextView noDataView;
    @ViewInject(R.id.reload_data)
    private TextView reloadView;

    /**
     * Created in onCreate before loadData, because loadData posts to it straight away.
     */
    public FontRankHandler handler;

    private Context context;
    private ProgressDialog progressDialog;

    private Intent intent;
    /**
     * Set true by startLoading and cleared only by a callback whose isRefresh is true. In this
     * class requestRankFonts is only called with isRefresh true.
     */
    private boolean loading;
    private int position;
    private String label;

    private SystemInfo networkHelper;
    private CacheManager fontCache;
    /**
     * Key under which the last non-empty rank list is cached and read back the next time the
     * screen opens.
     */
    private String cacheKey = "fontrank_fonts";

    private List<Font> fonts;
    private FontListStyleAdapter adapter;

    private int pageIndex=1;
    private int pageSize = 10;
    @ViewInject(R.id.layout_waitings)
    private RelativeLayout waitingLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        handler = new FontRankHandler(this);
        fontCache = CacheManager.getInstance(this);
        networkHelper = new SystemInfo(this);
        initViews();
        loadData();
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FontRankActivity");
        MobclickAgent.onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FontRankActivity");
        MobclickAgent.onPause(this);
    }
    /***********************	系统回调	end	*************************/

    private void initViews() {
        listView = (XListView) this.findViewById(R.id.listview_fontlist);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(refreshListener);
        waitingLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        titleView.setText(context.getResources().getString(R.string.fontrank_title));
    }

    private void loadData() {
        // The list starts empty, and cached fonts are copied in only when the cache returns a
        // non-empty list.
        fonts =new ArrayList<Font>();
        loading = false;
        try {
            // The cast expects the ArrayList stored by handleRankResult. A ClassCastException or
            // any other cache error is caught, which leaves fonts empty and skips the refresh
            // message below.
            ArrayList<Font> temp = (ArrayList<Font>) fontCache.get(cacheKey);

            if(temp!=null){
                if(temp.size()>0){
                    fonts.addAll(temp);
                }
            }
            // Posted even when nothing was cached, so the adapter is created and attached before
            // the network answer arrives.
            handler.sendEmptyMessage(MSG_WHAT_FONTRANK_REFRESH_ADAPTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When offline, any cached fonts stay on screen. With none cached, state 14 shows the
        // network-error view with reload, and tapping the loading view retries through onMClick.
        if (networkHelper.isNetworkAvailable(false)) {
            startLoading(true);
        } else {
            handler.sendEmptyMessage(MSG_WHAT_FONTRANK_REFRESH_ADAPTER);
            showState(14);
        }
    }

    /**
     * 响应点击动作
     * @param v
     */
    @Event(type = View.OnClickListener.class, value = {R.id.head_mine_back_rl,R.id.softwareloading})
    private void onMClick(View v) {
        // Bound through the @Event annotation by the xUtils inject call in onCreate. The loading
        // view works as a retry button, but only while it is clickable.
        switch (v.getId()) {
            case R.id.head_mine_back_rl: {
                Logger.info(TAG, "onClick|head_mine_back_iv|");
                finish();
            }
            break;
            case R.id.softwareloading: {
                Logger.info(TAG, "onClick|softwareloading|");
                if (!networkHelper.isNetworkAvailable(false)) {
                    ToastUtils.show(context, context.getResources().getString(R.string.toast_network_failed));
                } else {
                    startLoading(true);
                }
            }
            break;
            default : {
            }
            break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            default : {
            }
            break;
        }
    }

    /**
     * Code 11 comes from a failed request, 12 from a reply without fonts and 14 from having no
     * network. Each of these hides the loading view when fonts already holds items, so a failure
     * never covers a shown list. Any other code, such as the 13 sent after a successful load, just
     * hides the view and leaves it clickable.
     */
    private void showState(int state) {
        switch (state) {
            case 11 : {
                loadingView.setClickable(true);
                if (fonts != null && fonts.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setBackgroundResource(R.mipmap.network_serverfailed);
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 12 : {
                // State 12 makes the view unclickable and shows no reload text, so an empty reply
                // offers no tap-to-retry.
                loadingView.setClickable(false);
                if (fonts != null && fonts.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setBackgroundResource(R.mipmap.network_serversucess_nodata);
                }
            }
            break;
            case 14 : {
                loadingView.setClickable(true);
                if (fonts != null && fonts.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setBackgroundResource(R.mipmap.network_error);
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
            break;
            default : {
                loadingView.setClickable(true);
                loadingView.setVisibility(View.GONE);
            }
            break;
        }
    }

    private void startLoading(boolean ispush) {
        // A pull refresh or retry that comes in while a request is pending is dropped until a
        // callback resets loading. Each accepted load restarts pageIndex at 1.
        if (!loading) {
            loading = true;
            pageIndex = 1;
            requestRankFonts(ispush,true);
        }
    }

    /**
     * Only ends the footer load and stamps the refresh time; ispush is not used.
     */
    private void stopLoading(boolean ispush) {
        listView.stopLoadMore();
        listView.setRefreshTime();
    }

    private XListView.OnXListViewListener refreshListener = new XListView.OnXListViewListener() {

        // Passes false so that a pull refresh shows no blocking dialog, only the list header's own
        // progress.
        @Override public void onRefresh() {
            if (!networkHelper.isNetworkAvailable(false)) {
                ToastUtils.show(context, context.getResources().getString(R.string.toast_network_failed));
                listView.stopRefresh();
                return;
            }
            startLoading(false);
        }

        // No request is made here; when online, stopLoading simply closes the footer.
        @Override public void onLoadMore() {
            if (!networkHelper.isNetworkAvailable(false)) {
                ToastUtils.show(context, context.getResources().getString(R.string.toast_network_failed));
                listView.stopLoadMore();
                return;
            }
            stopLoading(false);
        }
    };

    /**
     * ispush shows the blocking progress dialog. isRefresh decides whether the callback resets the
     * header and the loading flag, or only the footer.
     */
    public void requestRankFonts(boolean ispush, final boolean isRefresh) {
        if (ispush) {
            showProgress(context);
        }
        FounderFont.getInstance().getOpenFontRankList(new FontHttpCallback() {
                @Override public void onSuccess(Object object) {
                    // The SDK returns an Object, which is cast to the rank model. Any other type
                    // throws ClassCastException inside onSuccess.
                    final ModelRankProductList modelF = (ModelRankProductList) object;
                    handleRankResult(modelF);
                }

                public void handleRankResult(ModelRankProductList modelProduct) {
                    hideProgress();
                    if (isRefresh) {
                        listView.stopRefresh();
                        loading = false;
                    } else {
                        listView.stopLoadMore();
                    }
                    if (modelProduct != null) {
                        if (modelProduct.responseData != null && modelProduct.responseData.size() > 0) {
                            for (int i = 0; modelProduct.responseData != null && i < modelProduct.responseData.size(); i++) {
                                Logger.info(TAG, "getRankProductList|onSuccess|content|" + String.valueOf(modelProduct.responseData.get(i)));
                            }
                            // 写入缓存
                            fontCache.put(cacheKey, (Serializable) modelProduct.responseData);
                            // A fresh list replaces the shown one only once data has arrived, so
                            // the result is not appended to stale or cached fonts and a failed or
                            // empty refresh leaves the shown fonts in place.
                            fonts =new ArrayList<Font>();
                            fonts.addAll(modelProduct.responseData);
                            // Code 13 matches none of the cases in showState, so the default case
                            // hides the loading view.
                            showState(13);
                        } else {
                            showState(12);
                        }
                    } else {
                        showState(12);
                    }
                    // Posted after fonts is reassigned, so the handler gives the new list object
                    // to the adapter.
                    handler.sendEmptyMessage(MSG_WHAT_FONTRANK_REFRESH_ADAPTER);
                }

                @Override public void onFailed(Exception ex) {
                    ex.printStackTrace();

                    hideProgress();
                    if (isRefresh) {
                        listView.stopRefresh();
                        loading = false;
                    } else {
                        listView.stopLoadMore();
                    }
                    // fonts still holds the shown list, so the adapter keeps it; state 11 shows
                    // the server-failure view with reload only when that list is empty.
                    handler.sendEmptyMessage(MSG_WHAT_FONTRANK_REFRESH_ADAPTER);
                    showState(11);
                }
            });
    }

    private void showProgress(Context context) {
        try {
            // Both progress methods lock on the same interned string literal. The dialog is built
            // once and then shown again while it exists. Any exception from creating or showing it
            // is printed and ignored.
            synchronized ("synchronizeds") {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(context.getResources().getString(R.string.load_waiting));
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            synchronized ("synchronizeds") {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Set to null after dismiss, so the next showProgress builds a new dialog for the
                // context it is given.
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 使用非静态的Handler时
     该Handler可能由于连接消息队列导致内存泄露问题，采用静态Handler+WeakReference来规避
     */
    public static class FontRankHandler extends Handler {
        private WeakReference<FontRankActivity> activityRef;

        FontRankHandler(FontRankActivity activity) {
            activityRef =new WeakReference<FontRankActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is collected or while it is finishing are
            // dropped, so views of a closed screen are never touched.
            FontRankActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_LIST_ITEM_ONCLICK: {
                    Logger.info(TAG, "handleMessage|MSG_WHAT_LIST_ITEM_ONCLICK|");
                    /**
                     * 点击item跳转到响应的--详细列表界面
                     */
                    activity.position = msg.arg1;
                    if(activity.fonts!=null){
                        if(activity.fonts.size() > 0){
                            activity.intent =new Intent(activity.context, FontDetailActivity.class);
                            // The detail screen receives only the fontId, under the "font_id"
                            // extra.
                            activity.intent.putExtra("font_id", activity.fonts.get(activity.position).fontId);
                            activity.context.startActivity(activity.intent);
                        }
                    }
                }
                break;
                case MSG_WHAT_FONTRANK_REFRESH_ADAPTER: {
                    Logger.info(TAG, "handleMessage|MSG_WHAT_FONTRANK_REFRESH_ADAPTER|");
                    // The first message creates the adapter with the current list and this
                    // handler. Later messages pass the list to updateFonts, because
                    // handleRankResult replaces fonts with a new object.
                    if (activity.adapter == null) {
                        activity.adapter =new FontListStyleAdapter(activity.context, activity.fonts, activity.handler,
                            activity.getClass().getSimpleName());
                        activity.listView.setAdapter(activity.adapter);
                    } else {
                        activity.adapter.updateFonts(activity.fonts);
                    }
                    // Every branch turns off pull-to-load, so the footer load stays off after the
                    // first refresh message. The refresh time is stamped only when fonts has
                    // items.
                    if (activity.fonts != null) {
                        if(activity.fonts.size()>0){
                            activity.listView.setPullLoadEnable(false);
                            activity.listView.setRefreshTime();
                        }else {
                            activity.listView.setPullLoadEnable(false);
                        }
                    } else {
                        activity.listView.setPullLoadEnable(false);
                    }
                }
                break;
                default : {
                }
                break;
            }
        }
    }
}
