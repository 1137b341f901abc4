/*
 * Shows the web page of an AppAd passed in EXTRA_APP_AD and turns certain link clicks into app
 * downloads. Links with non-web schemes are handed to another app through a VIEW intent when a
 * particular store package is installed. Web links ending in "p=.apk" start
 * DiscoveryDownloadService instead of loading. downloadPending ties the two paths together, so a
 * download already handed to the external store is not started again here.
 */
package me.myfont.show.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.model.AppAd;
import me.myfont.show.service.DiscoveryDownloadService;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.util.PackageUtils;
import me.myfont.show.util.ToastUtils;

/**
 * Discovery Detail Page
 */
public class DiscoveryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * App Ad
     */
    public static final String EXTRA_APP_AD = "app_ad";

    private WebView webView;
    private TextView loadingView;

    private AppAd appAd;

    /**
     * Set when a non-web link is handed to the external store; cleared by the next "p=.apk" URL,
     * which is then swallowed rather than downloaded.
     */
    private boolean downloadPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: initViews reads the app name and setupWebView reads the link from appAd.
        readIntent();
        initViews();
        setupWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoveryDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoveryDetailActivity");
        MobclickAgent.onPause(this);
    }

    private void readIntent() {
        appAd = (AppAd) getIntent().getSerializableExtra(EXTRA_APP_AD);
    }

    private void initViews() {
        setContentView(R.layout.activity_discovery_detail);
        // 设置标题
        View left = findViewById(R.id.title_back_rl);
        left.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(appAd.getApplicationName());

        loadingView = (TextView) findViewById(R.id.activity_discovery_detail_tv);
        webView = (WebView) findViewById(R.id.activity_discovery_detail_wv);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(appAd.getApplicationLink());
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL not starting with http, ftp or www counts as a non-web scheme. While a
            // hand-off is pending, further taps only show a toast; without the store package
            // installed, returning false lets the WebView try to load the URL itself.
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp") && !url.startsWith("www")) {
                if (downloadPending) {
                    ToastUtils.show(DiscoveryDetailActivity.this, "正在处理");
                    return true;
                } else if (PackageUtils.isPackageInstalled(DiscoveryDetailActivity.this, "com.tencent.android.qqdownloader")) {
                    downloadPending = true;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
            // Web URLs load normally unless handleDownloadUrl claims them.
            return handleDownloadUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading text is swapped for the page once any page finishes loading.
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Returns true to stop the WebView from loading the URL. A URL naming the store package gets a
     * fixed label and a notification id from that label's hashCode; any other download reuses this
     * ad's name, so downloads of the same app share one notification id.
     */
    private boolean handleDownloadUrl(String url) {
        if (url.endsWith("p=.apk")) {
            if (downloadPending) {
                downloadPending = false;
                return true;
            }
            Logger.error("kwm", "下载地址：" + url);
            AppAd ad = new AppAd();
            if (url.contains("com.tencent.android.qqdownloader")) {
                ad.setApplicationName("应用宝");
                ad.setApplicationLink(url);
                ad.setNotifyId("应用宝".hashCode());
            } else {
                ad.setApplicationName(appAd.getApplicationName());
                ad.setApplicationLink(url);
                ad.setNotifyId(appAd.getApplicationName().hashCode());
            }

            Intent intent = new Intent(this, DiscoveryDownloadService.class);
            intent.putExtra(EXTRA_APP_AD, ad);
            startService(intent);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
        }
    }

}
