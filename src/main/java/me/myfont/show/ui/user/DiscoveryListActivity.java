/*
 * Fetches AppAds from AdRepository and shows them in a pull-to-refresh XListView, switching
 * between the list, a loading dialog and an error image with a reload button. onCreate sets up the
 * repository and network checker before the views and the first load, since both are used there.
 * Every load goes through setTranslucentFlag, whose callback appends the fetched ads to appAds and
 * refills the adapter from the whole list. A refresh empties appAds first so results are not
 * doubled, and the refreshed flag marks that a refresh is under way until a load succeeds or
 * fails.
 */
package me.myfont.show.ui.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.adapter.AppAdAdapter;
import me.myfont.show.api.AdRepository;
import me.myfont.show.model.AppAd;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.xlistview.XListView;

/**
 * 项目发现列表页面
 */
public class DiscoveryListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 列表控件
     */
    private XListView listView;

    /**
     * 列表适配器
     */
    private AppAdAdapter adapter;

    /**
     * 应用列表信息
     */
    private ArrayList<AppAd> appAds = new ArrayList<AppAd>();

    /**
     * 加载框
     */
    private ProgressDialog progressDialog;

    /**
     * 数据操作类
     */
    private AdRepository appAdManager;
    /**
     * Shows an error image as its background with its text cleared; it is shown and hidden
     * together with reloadButton.
     */
    private TextView emptyView;
    private TextView reloadButton;

    /**
     * 是否刷新
     */
    private boolean refreshed;

    private SystemInfo connectionChecker;

    /**
     * 列表监听事件
     */
    private XListView.OnXListViewListener listViewListener = new XListView.OnXListViewListener() {

        @Override
        public void onRefresh() {
            // An offline refresh stops the spinner at once and leaves the current list in place.
            if (!connectionChecker
                    .isNetworkAvailable(false)) { //网络不可用
                Toast.makeText(DiscoveryListActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.stopRefresh();
            } else {
                // The list is cleared only on the first pull of a refresh cycle. Later pulls
                // before the load finishes and resets the flag neither clear nor reload.
                if (!refreshed) { // 未刷新状态
                    appAds.clear();
                    setTranslucentFlag(false);
                }
                refreshed = true;
            }
        }

        @Override
        public void onLoadMore() {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        loadData();
    }

    private void initData() {
        appAdManager = AdRepository.getInstance();
        connectionChecker = new SystemInfo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoveryListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoveryListActivity");
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_discovery_list);
        // 设置标题
        View left = findViewById(R.id.title_back_rl);
        left.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.discovery);

        //设置列表与监听器
        listView = (XListView) findViewById(R.id.activity_discovery_xlv);
        listView.setXListViewListener(listViewListener);
        // Only pull-to-refresh is used; loading more stays off.
        listView.setPullLoadEnable(false);
        adapter = new AppAdAdapter(this);
        listView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.no_data);
        reloadButton = (TextView) findViewById(R.id.reload_data);
        reloadButton.setOnClickListener(this);
    }

    private void loadData() {
        // Offline at startup shows the network error without asking the repository.
        if (!connectionChecker.isNetworkAvailable(false)) { //网络不可用
            showNetworkError();
        } else {
            // 加载应用列表
            setTranslucentFlag(true);
        }
    }

    /**
     * 加载应用列表
     *
     * @param showProgress 是否显示加载框
     */
    public void setTranslucentFlag(boolean showProgress) {
        // Only the first load and the reload button pass true; refreshes load without the dialog.
        if (showProgress) {
            showLoading();
        }
        listView.setVisibility(View.VISIBLE);
        appAdManager.loadAppAds(new AdRepository.AppAdCallback() {
            @Override
            public void onAppAdsLoaded(ArrayList<AppAd> fetchedAds) {
                listView.stopRefresh();

                // appAds holds everything loaded since the last refresh; the adapter is cleared
                // and refilled from it, so it mirrors appAds after each successful load.
                appAds.addAll(fetchedAds);
                showList();

                adapter.clearAds();
                adapter.addAds(appAds);
            }

            @Override
            public void onError(String message) {
                Logger.error(DiscoveryListActivity.class.getSimpleName(), message);
                // The spinner is stopped and refreshed is reset so that a later pull starts a new
                // cycle, clearing and reloading.
                listView.stopRefresh();
                // 未刷新状态
                refreshed = false;
                showServerError();
            }
        });
    }

    /**
     * Also resets refreshed, which lets the next pull clear the list again.
     */
    private void showList(){
        dismissProgressDialog();
        emptyView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // 未刷新状态
        refreshed = false;
    }
    /**
     * When the network is still up the failure is shown as a server error and the error image
     * replaces the list; if the network dropped, only the dialog is dismissed and the views stay
     * as they were.
     */
    private void showServerError(){
        dismissProgressDialog();
        if (connectionChecker.isNetworkAvailable(false)) { //网络可用
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.VISIBLE);
            emptyView.setText("");
            emptyView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.sever_error));
        }
    }
    /**
     * Shared by the first load and the reload button when offline; shows the network-error image
     * and a toast.
     */
    private void showNetworkError(){
        dismissProgressDialog();
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);
        emptyView.setText("");
        emptyView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.network_error));
        Toast.makeText(DiscoveryListActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载状态
     */
    private void showLoading() {
        // Hides the list and both error views while the dialog is up.
        showProgressDialog(this);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
    }


    /**
     * 显示加载动画
     */
    private void showProgressDialog(Context context) {
        try {
            synchronized ("synchronizeds") {
                // Creates the dialog on first use and only reshows an existing hidden one; because
                // dismissProgressDialog nulls the field, each load after a dismiss builds a new
                // dialog. Exceptions while showing are printed and ignored.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(context.getResources()
                            .getString(R.string.load_waiting));
                    progressDialog.show();
                } else if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消加载动画
     */
    private void dismissProgressDialog() {
        try {
            synchronized ("synchronizeds") {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Cleared even when it was already null, so the next showProgressDialog creates a
                // fresh dialog.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reload checks the network again and retries with the loading dialog.
            case R.id.reload_data:
                if (!connectionChecker.isNetworkAvailable(false)) {
                    showNetworkError();
                } else {
                    setTranslucentFlag(true);
                }
                break;
            case R.id.title_back_rl:
                onBackPressed();
                break;
        }
    }

}
