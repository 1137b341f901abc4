/*
 * A horizontal button that the user can drag sideways to widen or narrow it between two fixed
 * widths, restyling its name text and arrow image as it stretches. onTouchEvent records the
 * starting width, text size and arrow alpha on press and feeds every event to a GestureDetector.
 * The detector's scroll callback resizes the button live and marks the status as dragging. On
 * release, that status and the final width decide whether to report an expand, animate back, or
 * report a collapse and animate to the narrow width. A tap that is not part of a drag goes to the
 * listener set through setOnClickListener.
 */
package me.myfont.show.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.myfont.show.R;
import me.myfont.show.util.DensityUtil2;

public class DragButton extends LinearLayout implements GestureDetector.OnGestureListener {
    /**
     * Values held in status. This class itself only assigns IDLE and DRAGGING; setStatus lets
     * other code store any value.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PRESSED = 1;
    public static final int STATUS_DRAGGING = 2;
    public static final int STATUS_ANIMATING = 3;
    /**
     * Lower and upper bounds, in pixels, for the layout width during a drag, converted once in
     * init from 89 dp and 130 dp.
     */
    private float collapsedWidth;
    private float expandedWidth;
    private Context context;
    private int status = STATUS_IDLE;
    private TextView nameView;
    private ImageView arrowView;
    private OnClickListener clickListener;

    private GestureDetector gestureDetector;
    private ButtonDragListener dragListener;

    /**
     * Width, text size in sp and arrow alpha captured on ACTION_DOWN, so a partial widening can
     * animate back to exactly these values.
     */
    private float downWidth;
    private float downTextSize;
    private float downAlpha;

    public DragButton(Context context) {
        super(context);
        init(context);
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
        // Long press is turned off so that holding the finger still before dragging does not stop
        // the detector from reporting scrolls.
        gestureDetector.setIsLongpressEnabled(false);
        collapsedWidth = DensityUtil2.dpToPx(context, 89.0F);
        expandedWidth = DensityUtil2.dpToPx(context, 130.0F);
    }

    /**
     * The listener is kept here rather than passed to View: onTouchEvent never calls super, so
     * clicks are raised only from onSingleTapUp.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnButtonDragListener(@Nullable ButtonDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Child views are looked up lazily on the first press. onScroll relies on this
                // lookup having run on the same gesture's ACTION_DOWN.
                if (nameView == null)
                    nameView = (TextView) findViewById(R.id.main_button_name_tv);
                if (arrowView == null)
                    arrowView = (ImageView) findViewById(R.id.main_button_arrow_iv);
                downWidth = getLayoutParams().width;
                downTextSize = DensityUtil2.pxToSp(context, nameView.getTextSize());
                downAlpha = arrowView.getAlpha();
            break;
            // After a drag, the final layout width picks one of three outcomes. A width equal to
            // downWidth does nothing, and status returns to idle in every case.
            case MotionEvent.ACTION_UP:
                if (status == STATUS_DRAGGING) {
                    int currentWidth = getLayoutParams().width;
                    // Reaching the upper bound only notifies the listener; no animation runs here.
                    if (currentWidth >= expandedWidth) {
                        if (dragListener != null) dragListener.onExpand(this);
                    } else if (currentWidth > downWidth) {
                        int from = DensityUtil2.pxToDp(context, currentWidth);
                        int to = DensityUtil2.pxToDp(context, downWidth);
                        int ratio = 10;
                        int duration = (from - to) * ratio;
                        // The width animates through the "width" property of a ViewWrapper around
                        // this view, using the values returned by DensityUtil2.pxToDp.
                        ObjectAnimator objectAnimator1 = ObjectAnimator.ofInt(new ViewWrapper(DragButton.this), "width", from, to)
                                .setDuration(duration);
                        objectAnimator1.setInterpolator(new AccelerateInterpolator());
                        objectAnimator1.start();
                        float fromTextSize = DensityUtil2.pxToSp(context, nameView.getTextSize());
                        float fromAlpha = arrowView.getAlpha();
                        ObjectAnimator.ofFloat(nameView, "textSize", fromTextSize, downTextSize)
                                .setDuration(duration).start();
                        ObjectAnimator.ofFloat(arrowView, "alpha", fromAlpha, downAlpha)
                                .setDuration(duration).start();
                    } else if (currentWidth < downWidth) {
                        if (dragListener != null) dragListener.onCollapse(this);
                        int from = DensityUtil2.pxToDp(context, currentWidth);
                        int to = DensityUtil2.pxToDp(context, collapsedWidth);
                        int ratio = 10;
                        int duration = (from - to) * ratio;
                        ObjectAnimator objectAnimator2 = ObjectAnimator.ofInt(new ViewWrapper(DragButton.this), "width", from, to)
                                .setDuration(duration);
                        objectAnimator2.setInterpolator(new AccelerateInterpolator());
                        objectAnimator2.start();
                        float fromTextSize = DensityUtil2.pxToSp(context, nameView.getTextSize());
                        float fromAlpha = arrowView.getAlpha();
                        float toFontSizeCollapsed = 15f;
                        ObjectAnimator.ofFloat(nameView, "textSize", fromTextSize, toFontSizeCollapsed)
                                .setDuration(duration).start();
                        ObjectAnimator.ofFloat(arrowView, "alpha", fromAlpha, 1f)
                                .setDuration(duration).start();
                    }
                }
                status = STATUS_IDLE;
            break;
        }

        // Every event, DOWN and UP included, reaches the detector only after the state above is
        // updated. Returning true keeps this view receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap while the status is dragging is not reported.
        if (status != STATUS_DRAGGING && clickListener != null)
            clickListener.onClick(this);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Called repeatedly while the finger moves. distanceX is the previous X minus the current
        // X, so moving right gives a negative value and widens the button.
        this.status = STATUS_DRAGGING;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width += -distanceX;
        // The width is clamped to the two bounds before the re-layout request.
        if (layoutParams.width < collapsedWidth)
            layoutParams.width = (int) collapsedWidth;
        if (layoutParams.width > expandedWidth)
            layoutParams.width = (int) expandedWidth;
        this.requestLayout();
        // Text size and arrow alpha follow the ratio of width to the upper bound. At 130 dp the
        // ratio is 1, giving 18 sp and alpha 0. At 89 dp it is about 0.68, giving about 12.3 sp,
        // which is raised to 15 sp with alpha forced to 1. The text only grows past 15 sp once the
        // ratio passes 15/18, about 108 dp.
        float widthRate = layoutParams.width / expandedWidth;
        float fontSize = 18f * widthRate;
        float alpha = 1 - widthRate;
        if (fontSize > 18f) {
            fontSize = 18f;
        }
        if (fontSize < 15) {
            fontSize = 15;
            alpha = 1;
        }
        nameView.setTextSize(fontSize);
        arrowView.setAlpha(alpha);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Raised on release of a drag: onExpand when the width reached the upper bound, onCollapse
     * when it ended below the width at press.
     */
    public interface ButtonDragListener {
        void onExpand(View button);
        void onCollapse(View button);
    }
}
