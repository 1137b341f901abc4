package me.myfont.show.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar that shows a hint over its thumb while it is dragged: the text the progress listener
 * makes of the progress (the progress number when there is none). The listener is asked on every
 * change of progress, set by code or by a finger, so it may also act on the value. A listener set
 * with setOnSeekBarChangeListener still gets every call.
 */
public class SeekBarHint extends SeekBar {

    /** Makes the hint text of a progress. */
    public interface OnProgressChangeListener {
        String formatProgress(SeekBarHint seekBar, int progress);
    }

    /** The same listener under the name the expression screen uses. */
    public interface HintFormatter extends OnProgressChangeListener {
    }

    private OnSeekBarChangeListener seekBarChangeListener;
    private OnProgressChangeListener progressChangeListener;
    private PopupWindow hintPopup;
    private TextView hintView;
    private String hint;

    public SeekBarHint(Context context) {
        super(context);
        init();
    }

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The bar keeps this internal listener for itself. The public setter only stores the
        // outside one, which is then called from here.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The hint is remade on every change even while hidden, so getHint stays current.
                hint = makeHint(progress);
                if (hintPopup != null && hintPopup.isShowing()) {
                    bindHint(hintView, hint);
                    // The popup follows the thumb as it moves.
                    placeHint();
                }
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The popup is shown before subclasses hear of the touch.
                showHint();
                onHintTouchStart();
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (hintPopup != null) {
                    // The popup is hidden but kept, and reused on the next drag.
                    hintPopup.dismiss();
                }
                onHintTouchEnd();
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    /** The listener is first asked at the next change of progress. */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
    }

    /** The hint of the current progress, as last made. */
    public String getHint() {
        // The hint is made here only when the progress has not changed since the bar was created.
        if (hint == null) {
            hint = makeHint(getProgress());
        }
        return hint;
    }

    /** The hint text of a progress; subclasses ask their own listener. */
    protected String makeHint(int progress) {
        if (progressChangeListener != null) {
            return progressChangeListener.formatProgress(this, progress);
        }
        return String.valueOf(progress);
    }

    /** Puts the hint into the view shown over the thumb. */
    protected void bindHint(TextView view, String hint) {
        view.setText(hint);
    }

    protected void onHintTouchStart() {
    }

    protected void onHintTouchEnd() {
    }

    private void showHint() {
        // A bar that is not attached to a window has no token for a popup. Without a token the
        // hint is skipped, but onHintTouchStart is still called.
        if (getWindowToken() == null) {
            return;
        }
        if (hintPopup == null) {
            hintView = new TextView(getContext());
            hintView.setTextColor(Color.WHITE);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            hintView.setGravity(Gravity.CENTER);
            int padding = dp(6);
            hintView.setPadding(padding, padding / 2, padding, padding / 2);
            hintView.setMinWidth(dp(36));
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC2A262A);
            background.setCornerRadius(dp(4));
            hintView.setBackgroundDrawable(background);
            // The popup is not focusable, so the bar keeps receiving the drag.
            hintPopup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Turning clipping off lets the popup sit above the bar, even when that is near the
            // screen's edge.
            hintPopup.setClippingEnabled(false);
        }
        bindHint(hintView, getHint());
        // The view is measured first so hintOffset can read its measured size.
        hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] offset = hintOffset();
        // showAsDropDown measures from the bar's bottom-left corner, which is why hintOffset's y
        // is negative.
        hintPopup.showAsDropDown(this, offset[0], offset[1]);
    }

    private void placeHint() {
        hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] offset = hintOffset();
        // -1 keeps the popup's current width and height.
        hintPopup.update(this, offset[0], offset[1], -1, -1);
    }

    /** Offsets from the bar's bottom-left corner that put the hint centred just over the thumb. */
    private int[] hintOffset() {
        int thumbCenter = getPaddingLeft();
        Drawable thumb = getThumb();
        if (thumb != null) {
            Rect bounds = thumb.getBounds();
            // The thumb's bounds are relative to the track's start, less the thumb offset.
            thumbCenter = getPaddingLeft() - getThumbOffset() + bounds.centerX();
        } else if (getMax() > 0) {
            int track = getWidth() - getPaddingLeft() - getPaddingRight();
            // Without a thumb, the position is estimated. Width 300 with 20 padding on each side
            // gives a 260 track, and progress 50 of 100 puts the centre at 20 + 130 = 150.
            thumbCenter = getPaddingLeft() + track * getProgress() / getMax();
        }
        int x = thumbCenter - hintView.getMeasuredWidth() / 2;
        // The hint rises by the bar's height, its own height and a 2dp gap.
        int y = -getHeight() - hintView.getMeasuredHeight() - dp(2);
        return new int[]{x, y};
    }

    private int dp(int dp) {
        // The cast truncates: 6dp at density 2.625 is 15.75, which gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
