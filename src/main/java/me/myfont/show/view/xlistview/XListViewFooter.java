package me.myfont.show.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.myfont.show.R;

/**
 * XListView's load-more footer: "load more", "release to load more", a progress bar while loading,
 * "failed, tap to retry" or "no more". Pulling it up past the list's end adds a bottom margin.
 */
public class XListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_NO_MORE = 4;

    private View contentView;
    private ProgressBar progressBar;
    private TextView hintView;
    private int state = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null parent drops the layout root's own params, so the footer wraps it
        // again with match_parent width and wrap_content height.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = layout.findViewById(R.id.xlistview_footer_content);
        progressBar = (ProgressBar) layout.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Unlike the header, this applies the state even when it is unchanged. Loading shows only the
     * progress bar; every other state shows only the hint. Any value other than READY, FAILED or
     * NO_MORE gets the normal hint.
     */
    public void setState(int newState) {
        state = newState;
        if (newState == STATE_LOADING) {
            hintView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.VISIBLE);
        switch (newState) {
            case STATE_READY:
                hintView.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_FAILED:
                hintView.setText(R.string.xlistview_footer_hint_fail);
                break;
            case STATE_NO_MORE:
                hintView.setText(R.string.xlistview_footer_hint_no_more);
                break;
            default:
                hintView.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * A negative height is ignored and the previous margin stays; 0 removes the margin. The margin
     * sits on the inner content, so the space grows below the hint.
     */
    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    /** Collapses the footer to no height. */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Only the content's height goes to 0. isHidden tests exactly this, and show puts
        // WRAP_CONTENT back rather than a fixed height.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    /**
     * True after hide, or after anything else sets the content's height to 0.
     */
    public boolean isHidden() {
        return contentView.getLayoutParams().height == 0;
    }
}
