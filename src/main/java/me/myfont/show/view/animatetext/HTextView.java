package me.myfont.show.view.animatetext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import me.myfont.show.util.DensityUtil2;
import me.myfont.show.view.AutoAdaptTextView;

/**
 * The text of the dynamic-text screen. The animations themselves (scrolling, typing and the
 * scrambled "shoot" effect) are driven from outside by replacing the text frame by frame through
 * setText / setAdaptText, and the frames are captured from this view's drawing. On top of the
 * height-adapting text it can draw an outline in a second colour around every glyph.
 */
public class HTextView extends AutoAdaptTextView {

    /** Outline width in dp. */
    private static final float OUT_STROKE_WIDTH_DP = 2f;

    private boolean outStrokeEnabled = false;

    private int outStrokeColor;

    private float outStrokeWidth;

    /**
     * Set while the outline pass swaps the text colour, so that the swap does not schedule
     * another draw.
     */
    private boolean drawingOutStroke = false;

    public HTextView(Context context) {
        super(context);
        init(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Converted to pixels once, at construction; a later density change does not update it.
        outStrokeWidth = DensityUtil2.dp2px(context, OUT_STROKE_WIDTH_DP);
    }

    /**
     * Outlines the text in the given colour from now on; the fill keeps the text colour.
     */
    public void setOutStrokeColor(int color) {
        outStrokeColor = color;
        outStrokeEnabled = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outStrokeEnabled) {
            // The outline pass draws the same layout with a stroking paint in the outline colour;
            // the normal pass then fills the glyphs over it.
            ColorStateList textColors = getTextColors();
            TextPaint paint = getPaint();
            // The flag must be set before setTextColor and cleared only after the colours are
            // restored. Otherwise each draw would request another one and the view would keep
            // redrawing.
            drawingOutStroke = true;
            setTextColor(outStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(outStrokeWidth);
            super.onDraw(canvas);
            // Both the style and the width go back to fill before the second pass, or the fill
            // pass would stroke the glyphs too.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            // Restores the whole ColorStateList, not just the current colour, so state-dependent
            // colours still work.
            setTextColor(textColors);
            drawingOutStroke = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!drawingOutStroke) {
            super.invalidate();
        }
    }
}
