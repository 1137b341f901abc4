package me.myfont.show.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.myfont.show.R;

/**
 * XListView's pull-to-refresh header. Its visible height follows the finger; the hint reads "pull
 * to refresh", "release to refresh" or "loading", with an arrow or a progress bar.
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private static final int ROTATE_DURATION = 180;

    private LinearLayout container;
    private View content;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView hintView;
    private TextView timeView;
    private int state = STATE_NORMAL;

    private Animation rotateUp;
    private Animation rotateDown;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The header starts closed: height 0.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // The container carries the visible height, not the header. Starting it at 0 keeps the
        // header closed until the list is pulled.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Aligns the container to the header's bottom edge.
        setGravity(Gravity.BOTTOM);

        content = container.findViewById(R.id.xlistview_header_content);
        arrowView = (ImageView) container.findViewById(R.id.xlistview_header_arrow);
        hintView = (TextView) container.findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) container.findViewById(R.id.xlistview_header_progressbar);
        timeView = (TextView) container.findViewById(R.id.xlistview_header_time);

        // The arrow turns about its own centre. fillAfter keeps the turn after the 180 ms run, so
        // READY leaves the arrow pointing up until rotateDown or clearAnimation resets it.
        rotateUp = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(ROTATE_DURATION);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(ROTATE_DURATION);
        rotateDown.setFillAfter(true);
    }

    public void setState(int newState) {
        // Repeating the current state does nothing, so a repeated call does not restart the
        // arrow's animation.
        if (newState == state) {
            return;
        }
        if (newState == STATE_REFRESHING) {
            // Clearing drops any held rotation before the arrow is hidden for refreshing.
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        switch (newState) {
            case STATE_NORMAL:
                // Only READY to NORMAL turns the arrow back down. From REFRESHING the arrow was
                // never turned, so it is just cleared.
                if (state == STATE_READY) {
                    arrowView.startAnimation(rotateDown);
                } else {
                    arrowView.clearAnimation();
                }
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateUp);
                hintView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }
        // state is set last because the NORMAL case reads the previous state.
        state = newState;
    }

    public int getState() {
        return state;
    }

    /** The height of the header's content when fully shown. */
    public int getContentHeight() {
        // This reads the layout param, so it is a pixel height only if the layout gives the
        // content a fixed height. With WRAP_CONTENT or MATCH_PARENT it returns that negative
        // constant instead.
        return content.getLayoutParams().height;
    }

    /** The content shows or not; the header still stretches with the finger. */
    public void setContentVisible(boolean visible) {
        content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTime(CharSequence time) {
        timeView.setText(time);
    }

    public void setVisibleHeight(int height) {
        // A negative height clamps to 0, which closes the header.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return container.getLayoutParams().height;
    }
}
