package me.myfont.show.view.speedrecyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Drives a horizontal card carousel whose cards are sized by CardAnimHelper: starts it on a given
 * card, lets a fling move at most one card and snaps the nearest card to the middle, shrinks the
 * cards beside the middle one (to 90% height) as they move away, and tells which card is in the
 * middle.
 */
public class SpeedScroller {

    private static final float SIDE_SCALE = 0.9f;

    private RecyclerView recyclerView;
    private int currentItem;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                          int velocityY) {
            int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            if (target == RecyclerView.NO_POSITION) {
                return target;
            }
            // one card per fling
            return Math.max(currentItem - 1, Math.min(currentItem + 1, target));
        }
    };

    /** The card to start on; call before attachToRecyclerView. */
    public void setFirstItemPosition(int position) {
        // Must be called before attachToRecyclerView, which copies the value to use after the
        // first layout.
        currentItem = position;
    }

    /** Adapter position of the card in the middle. */
    public int getCurrentItem() {
        return currentItem;
    }

    public void attachToRecyclerView(@NonNull final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The middle card is worked out before scaling, on every scroll step including the
                // one a layout triggers.
                updateCurrentItem();
                scaleCards();
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);
        // the first layout's onScrolled moves currentItem to the card then in the middle (0)
        final int firstItem = currentItem;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The offset equals the first card's left margin, which puts the card at the
                    // centre of the list.
                    int side = CardAnimHelper.dp(recyclerView,
                            CardAnimHelper.PAGE_PADDING_DP + CardAnimHelper.SIDE_CARD_DP);
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(firstItem, side);
                }
                // scrollToPositionWithOffset only requests a layout. Posting again scales the
                // cards once they stand at their new places.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleCards();
                    }
                });
            }
        });
    }

    /** The card whose centre is nearest the list's centre. */
    private void updateCurrentItem() {
        View middle = closestToCentre();
        if (middle != null) {
            int position = recyclerView.getChildAdapterPosition(middle);
            // A child that is being removed has no adapter position; the previous current card is
            // then kept.
            if (position != RecyclerView.NO_POSITION) {
                currentItem = position;
            }
        }
    }

    private View closestToCentre() {
        float centre = recyclerView.getWidth() / 2f;
        View closest = null;
        // With no children this returns null and currentItem is left as it was.
        float best = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    /** Full height in the middle, SIDE_SCALE one card width away, linearly in between. */
    private void scaleCards() {
        float centre = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Skips children not yet measured, whose zero width would make the division below
            // meaningless.
            if (child.getWidth() == 0) {
                continue;
            }
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            // Example: a 300 px card whose centre is 150 px off gets fraction 0.5 and height scale
            // 0.95. At 300 px or more it stays at 0.9.
            float fraction = Math.min(1f, distance / child.getWidth());
            child.setScaleY(1f - (1f - SIDE_SCALE) * fraction);
        }
    }
}
