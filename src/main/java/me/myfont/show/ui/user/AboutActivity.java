/*
 * Shows a static about page: the layout comes from the ContentView annotation, the title from a
 * string resource, and a WebView loads a bundled HTML asset. Resume and pause report the page to
 * Umeng analytics under TAG, and tapping the header's back area closes the screen.
 */
package me.myfont.show.ui.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_about)
public class    AboutActivity extends BaseActivity {

    /**
     * Used both as the analytics page name and as the log tag, so renaming it changes the page
     * name reported to analytics.
     */
    private static String TAG = "AboutActivity";


    @ViewInject(R.id.head_mine_back_rl)
    private RelativeLayout backLayout;
    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;
    private  WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ViewInject fields and the Event click handler; titleView is null until this
        // runs, so it must come before setText.
        x.view().inject(this);
        String titleStr =getResources().getString(R.string.about_title);
        titleView.setText(titleStr);
        webView = (WebView)findViewById(R.id.webView);

        webView = (WebView)findViewById(R.id.webView);
        // 加载一个网页，
        webView.loadUrl("file:///android_asset/about.html");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Start and end calls are paired across onResume and onPause so each visit is counted as
        // one page view.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    @Event(type = View.OnClickListener.class,value={ R.id.head_mine_back_rl})
    private void onMineClick(View v) {
        switch (v.getId()) {

            case R.id.head_mine_back_rl:{
                Logger.info(TAG,"onClick|head_mine_back_iv|");
                finish();
            }
            break;
            default:
                break;
        }
    }

}
