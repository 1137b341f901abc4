// Stand-in for handmark pull-to-refresh's PullToRefreshPinnedSectionListView (not served): pull-to-refresh around a
// PinnedSectionListView whose first row is the refresh indicator.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hb.views.PinnedSectionListView;

/**
 * The indicator is the list's header row, so list positions are one higher than adapter
 * positions (callers use position - 1) and the header is not clickable.
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshBase<ListView> {

    public PullToRefreshPinnedSectionListView(Context context) {
        this(context, null);
    }

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getIndicator().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        getRefreshableView().addHeaderView(getIndicator(), null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new PinnedSectionListView(context, attrs);
        // The list reads the wrapper's XML attributes; give it its own id so lookups find the wrapper.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
