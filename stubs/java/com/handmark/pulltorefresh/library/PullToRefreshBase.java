// Stand-in for handmark pull-to-refresh's PullToRefreshBase (not served): a LinearLayout around a refreshable view
// that runs a refresh when pulled down at the top, showing a spinner until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds the refreshable view made by the subclass and a refresh indicator (a spinner) that the
 * subclass places. With mode PULL_FROM_START, dragging down while the view is at its top grows the
 * indicator; letting go once it is at least its full height starts a refresh: the indicator stays
 * open and the OnRefreshListener is called. onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here. The library's Mode also has PULL_FROM_END, BOTH and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout indicator;
    private final ProgressBar spinner;
    private final int indicatorHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicatorHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new FrameLayout(context);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        indicator.addView(spinner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that is refreshed; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its very top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    /** The refresh indicator; the subclass adds it (with height 0) where it should show. */
    protected View getIndicator() {
        return indicator;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.DISABLED && dragging) {
            dragging = false;
            setIndicatorHeight(0);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /** Opens the indicator and calls the OnRefreshListener, unless a refresh is already running. */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        dragging = false;
        setIndicatorHeight(indicatorHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Ends the running refresh and closes the indicator. */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            setIndicatorHeight(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                    downY = ev.getY();
                }
                if (dragging) {
                    // Half the finger's travel, capped at twice the indicator height.
                    int pulled = (int) Math.max(0, ev.getY() - downY) / 2;
                    setIndicatorHeight(Math.min(pulled, indicatorHeight * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int pulled = (int) Math.max(0, ev.getY() - downY) / 2;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= indicatorHeight) {
                        setRefreshing();
                    } else {
                        setIndicatorHeight(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Height 0 hides the spinner, so the indicator (then empty) takes no room even in a list. */
    private void setIndicatorHeight(int height) {
        spinner.setVisibility(height > 0 ? VISIBLE : GONE);
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            indicator.setLayoutParams(lp);
        }
    }
}
