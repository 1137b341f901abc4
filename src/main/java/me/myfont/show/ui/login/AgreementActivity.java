/*
 * Shows the registration agreement screen: the layout comes from the class annotation, xUtils
 * injection binds the title view before its text is set, analytics page timing opens in onResume
 * and closes in onPause, and tapping the back area finishes the screen.
 */
package me.myfont.show.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:注册协议界面
 */
@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {

    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the title is set, since titleView is null until then.
        x.view().inject(this);
        titleView.setText(R.string.agreement_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the visit is timed as
        // one page.
        MobclickAgent.onPageStart("AgreementActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AgreementActivity");
        MobclickAgent.onPause(this);
    }
    /**
     * 处理控件点击
     *
     * @param view 被点击控件
     */
    @Event(type = View.OnClickListener.class, value = {R.id.head_mine_back_rl })
    private void onMineClick(View view) {
        switch (view.getId()) {
            case R.id.head_mine_back_rl:
                finish();
                break;
            default:
                break;
        }
    }
}
