package me.myfont.show.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SeekBarHint that picks a colour: its listener turns each progress into a colour string such as
 * "#fd777e", which the hint over the thumb shows as a swatch of that colour. The listener is asked
 * on every change of progress, and told when a drag starts and when it ends.
 */
public class ColorSeekBarHint extends SeekBarHint {

    /** Colour of a progress, and the start of a drag (the wallpaper screen's names). */
    public interface OnProgressChangeListener {
        /**
         * The returned string is parsed with Color.parseColor, for example "#fd777e". Anything
         * parseColor rejects is shown as text instead.
         */
        String formatColor(ColorSeekBarHint seekBar, int progress);

        void onColorTouchStart(ColorSeekBarHint seekBar);

        /** Called when the finger leaves the bar. */
        default void onColorTouchEnd(ColorSeekBarHint seekBar) {
        }
    }

    /**
     * Colour of a progress, and the colour kept when the finger leaves the bar (the expression
     * screen's names).
     */
    public interface ColorChangeListener extends OnProgressChangeListener {
        /**
         * An implementer of this interface only writes these two methods. The defaults below route
         * the base interface's calls to them.
         */
        String onColorProgress(ColorSeekBarHint seekBar, int progress);

        void onColorSelected(ColorSeekBarHint seekBar);

        @Override
        default String formatColor(ColorSeekBarHint seekBar, int progress) {
            return onColorProgress(seekBar, progress);
        }

        @Override
        default void onColorTouchStart(ColorSeekBarHint seekBar) {
        }

        @Override
        default void onColorTouchEnd(ColorSeekBarHint seekBar) {
            onColorSelected(seekBar);
        }
    }

    private OnProgressChangeListener colorListener;

    public ColorSeekBarHint(Context context) {
        super(context);
    }

    public ColorSeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The listener is first asked at the next change of progress. */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        colorListener = listener;
    }

    @Override
    protected String makeHint(int progress) {
        if (colorListener != null) {
            return colorListener.formatColor(this, progress);
        }
        return super.makeHint(progress);
    }

    /** A colour string is shown as a swatch of that colour, anything else as text. */
    @Override
    protected void bindHint(TextView view, String hint) {
        int color;
        try {
            // A null hint, or anything parseColor throws on, falls back to plain text.
            color = Color.parseColor(hint);
        } catch (RuntimeException notAColor) {
            super.bindHint(view, hint);
            return;
        }
        // The text is cleared so that only the swatch shows.
        view.setText("");
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        // The ring grows with the hint's minimum width: 36dp at density 3 is 108px, which gives a
        // 6px ring.
        swatch.setStroke(Math.max(1, view.getMinWidth() / 18), Color.WHITE);
        view.setBackgroundDrawable(swatch);
        // Equal minimum width and height make the oval a circle.
        view.setMinHeight(view.getMinWidth());
    }

    @Override
    protected void onHintTouchStart() {
        if (colorListener != null) {
            colorListener.onColorTouchStart(this);
        }
    }

    @Override
    protected void onHintTouchEnd() {
        if (colorListener != null) {
            colorListener.onColorTouchEnd(this);
        }
    }
}
