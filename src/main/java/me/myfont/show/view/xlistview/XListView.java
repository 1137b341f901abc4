package me.myfont.show.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the list down past the
 * header's height and letting go refreshes (OnXListViewListener.onRefresh) until stopRefresh;
 * pulling it up at its end, or tapping the footer's "load more", loads more
 * (OnXListViewListener.onLoadMore) until stopLoadMore. The header is the list's first row, so item
 * positions start at 1; the footer is added with the adapter.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** What the list asks its owner to do. */
    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** How far (dp) the footer must be pulled up before a release loads more. */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    /** The finger moves this much further than the header or footer. */
    private static final float OFFSET_RATIO = 1.8f;

    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;
    private OnScrollListener scrollListener;
    private OnXListViewListener listViewListener;

    private XListViewHeader headerView;
    private int headerViewHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private XListViewFooter footerView;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean noMoreData;
    private boolean footerAdded = false;
    private int pullLoadMoreDelta;

    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);
        pullLoadMoreDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PULL_LOAD_MORE_DELTA_DP, getResources().getDisplayMetrics());

        headerView = new XListViewHeader(context);
        headerViewHeight = headerView.getContentHeight();
        addHeaderView(headerView);

        footerView = new XListViewFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enablePullLoad && !pullLoading && !noMoreData) {
                    startLoadMore();
                }
            }
        });
        // Load-more is off until setPullLoadEnable(true).
        footerView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setXListViewListener(OnXListViewListener listener) {
        listViewListener = listener;
    }

    /** Turns pull-to-refresh on or off; the header's content shows only while it is on. */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerView.setContentVisible(enable);
    }

    /**
     * Turns load-more on (the footer shows "load more" again, also after "no more data") or off
     * (the footer collapses).
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            pullLoading = false;
            noMoreData = false;
            footerView.show();
            footerView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            footerView.hide();
        }
    }

    /** Closes the header after a refresh. */
    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /** Ends a load-more; the footer reads "load more" again unless it was told something else. */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            if (footerView.getState() == XListViewFooter.STATE_LOADING) {
                footerView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
    }

    /** The header's "last updated" becomes now. */
    public void setRefreshTime() {
        headerView.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date()));
    }

    /** The list has no more pages: the footer says so and pulling up loads nothing. */
    public void setNoMoreData() {
        pullLoading = false;
        noMoreData = true;
        footerView.show();
        footerView.setState(XListViewFooter.STATE_NO_MORE);
    }

    /** The same as setNoMoreData. */
    public void showNoMoreData() {
        setNoMoreData();
    }

    /** A load-more failed: the footer offers a retry (tap it or pull up again). */
    public void showLoadMoreFailed() {
        pullLoading = false;
        footerView.show();
        footerView.setState(XListViewFooter.STATE_FAILED);
    }

    /** The same as showLoadMoreFailed. */
    public void showLoadMoreError() {
        showLoadMoreFailed();
    }

    /** Collapses the footer; it comes back when the list is pulled up at its end again. */
    public void hideFooter() {
        footerView.hide();
    }

    /** True while a refresh runs (between onRefresh and stopRefresh). */
    public boolean isRefreshing() {
        return pullRefreshing;
    }

    /** The same as isRefreshing: the list is being loaded anew. */
    public boolean isLoading() {
        return pullRefreshing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (headerView.getVisibleHeight() > 0) {
                    if (enablePullRefresh && !pullRefreshing
                            && headerView.getVisibleHeight() > headerViewHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                } else if (footerView.getBottomMargin() > 0) {
                    if (enablePullLoad && !pullLoading && !noMoreData
                            && footerView.getBottomMargin() > pullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A refresh starts the pages over, so "no more data" no longer holds. */
    private void startRefresh() {
        pullRefreshing = true;
        if (noMoreData) {
            noMoreData = false;
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
        headerView.setState(XListViewHeader.STATE_REFRESHING);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        pullLoading = true;
        footerView.show();
        footerView.setState(XListViewFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
        if (enablePullRefresh && !pullRefreshing) {
            headerView.setState(headerView.getVisibleHeight() > headerViewHeight
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        setSelection(0);
    }

    /** Back to closed, or to the content's height while refreshing. */
    private void resetHeaderHeight() {
        int height = headerView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        if (pullRefreshing && height <= headerViewHeight) {
            return;
        }
        int finalHeight = pullRefreshing ? headerViewHeight : 0;
        scrollBack = SCROLLBACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        if (!enablePullLoad) {
            return;
        }
        if (footerView.isHidden()) {
            footerView.show();
            footerView.setState(noMoreData ? XListViewFooter.STATE_NO_MORE
                    : XListViewFooter.STATE_NORMAL);
        }
        int height = footerView.getBottomMargin() + (int) delta;
        if (!pullLoading && !noMoreData) {
            footerView.setState(height > pullLoadMoreDelta
                    ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLLBACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLLBACK_HEADER) {
                headerView.setVisibleHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Counts the header and the footer.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
