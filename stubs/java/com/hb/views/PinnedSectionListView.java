// Stand-in for PinnedSectionListView (com.hb.views, not served): a ListView that keeps the current section's header
// row drawn at its top while the section scrolls.
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Rows whose view type the adapter reports as pinned are section headers. Once the header of the
 * section at the top has scrolled (partly) away, a copy of it is drawn over the top of the list,
 * pushed up by the next section's header as that one arrives. The copy is only drawn; taps on it
 * reach the row underneath.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private ListAdapter observedAdapter;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedType = -1;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    /**
     * Only the pinned copy is drawn here, with no touch handling, so taps on it reach the row
     * underneath. The published PinnedSectionListView sends taps on the pinned header to that
     * header's item.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0 || pinnedAdapter(adapter) == null) {
            return;
        }
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        int top = getPaddingTop();
        if (section < 0 || (section == first && getChildAt(0).getTop() >= top)) {
            return;
        }
        View view = pinnedView(adapter, section);
        int height = view.getHeight();
        // The next section header pushes the pinned copy up as it reaches it.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= top + height) {
                break;
            }
            if (isPinned(adapter, first + i)) {
                offset = child.getTop() - (top + height);
                break;
            }
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        view.draw(canvas);
        canvas.restore();
    }

    private View pinnedView(ListAdapter adapter, int position) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewType = adapter.getItemViewType(position);
        if (pinnedView == null || pinnedPosition != position || pinnedView.getWidth() != width) {
            View convertView = pinnedView != null && pinnedType == viewType ? pinnedView : null;
            pinnedView = adapter.getView(position, convertView, this);
            pinnedPosition = position;
            pinnedType = viewType;
            ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        return pinnedView;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        return viewType >= 0 && pinnedAdapter(adapter).isItemViewTypePinned(viewType);
    }

    private static PinnedSectionListAdapter pinnedAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }
}
