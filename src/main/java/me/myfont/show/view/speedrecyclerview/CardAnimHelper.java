package me.myfont.show.view.speedrecyclerview;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a horizontal card carousel (see SpeedScroller): each card is as wide as the
 * list less room for a strip of the cards beside it on both sides, with a gap between cards. The
 * first and the last card get a margin so that they, too, can stand in the middle.
 */
public class CardAnimHelper {

    /** Half the gap between two cards, dp. */
    public static final int PAGE_PADDING_DP = 15;
    /** How much of the neighbouring cards shows on each side, dp. */
    public static final int SIDE_CARD_DP = 15;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        // Before the list is laid out its width is 0. The screen width is used instead, which is
        // right only when the list spans the screen.
        int listWidth = parent.getWidth() > 0 ? parent.getWidth()
                : parent.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Example: on a 360 dp wide list a card is 360 - 2 * 30 = 300 dp wide.
        lp.width = listWidth - 2 * dp(itemView, PAGE_PADDING_DP + SIDE_CARD_DP);
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int padding = dp(itemView, PAGE_PADDING_DP);
        // The 15 dp padding inside each card adds up to a 30 dp gap between two neighbours.
        itemView.setPadding(padding, 0, padding, 0);
        // The first and last cards get 30 dp outside margins, so 30 + 300 + 30 dp fills a 360 dp
        // list and the card stands centred.
        int edge = padding + dp(itemView, SIDE_CARD_DP);
        int left = position == 0 ? edge : 0;
        int right = position == itemCount - 1 ? edge : 0;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) lp;
            // Runs on every bind, and recycled views carry the margins of their last position.
            // Setting the layout params only on a change avoids a needless layout request.
            if (margins.leftMargin != left || margins.rightMargin != right) {
                margins.setMargins(left, 0, right, 0);
                itemView.setLayoutParams(margins);
            }
        }
    }

    /**
     * Truncated to whole pixels.
     */
    static int dp(View view, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics());
    }
}
