/*
 * A feedback form with a contact field and a content field under a header whose title comes from a
 * string resource, with the header's right-side text hidden. The commit button and the header's
 * right area run the same handler branch, which reads and trims both fields, logs them, and
 * rejects empty content with a toast. The header's back area calls onBackPressed, and analytics
 * page tracking follows resume and pause under TAG.
 */
package me.myfont.show.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    /**
     * Set to this activity in onCreate and used for resources and toasts.
     */
    private Context context;

    @ViewInject(R.id.head_mine_back_rl)
    private RelativeLayout backLayout;
    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;
    @ViewInject(R.id.head_mine_title_right_tv)
    private TextView titleRightView;
    @ViewInject(R.id.contact_feedback_et)
    private EditText contactEdit;
    @ViewInject(R.id.content_feedback_et)
    private EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields must be injected before the title and the right-side view are touched.
        x.view().inject(this);
        this.context = this;

        String titleStr = context.getResources().getString(R.string.feedback_title);
        titleView.setText(titleStr);
        titleRightView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    @Event(type = View.OnClickListener.class,
            value = {R.id.head_mine_back_rl
                    , R.id.head_mine_title_right_rl
                    , R.id.commit_feedback_tv})
    private void onFeedbackClick(View v) {
        switch (v.getId()) {
            case R.id.commit_feedback_tv:
            // Both ids fall into one branch; the braces scope contactStr and contentStr to it.
            case R.id.head_mine_title_right_rl: {
                String contactStr;
                String contentStr;
                Logger.info(TAG,"onClick|commit_feedback_tv |");

                contactStr = contactEdit.getText().toString().trim();
                contentStr = contentEdit.getText().toString().trim();
                Logger.info(TAG,"onClick|commit_feedback_tv |" +
                        "contactStr|" + contactStr +
                        "|contentStr|" + contentStr );

                // Only the content is required; contact may be left empty, and whitespace-only
                // content counts as empty after trim.
                if(TextUtils.isEmpty(contentStr)){
                    ToastUtils.show(context,context.getResources().getString(R.string.feedback_content_empty));
                    return;
                }

            }
            break;
            case R.id.head_mine_back_rl: {
                Logger.info(TAG,"onClick|head_mine_back_rl |");
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

}
