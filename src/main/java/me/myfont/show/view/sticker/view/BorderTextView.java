package me.myfont.show.view.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import me.myfont.show.R;
import me.myfont.show.util.DensityUtil2;

/**
 * A text box on a wallpaper: a TextView that draws a dashed frame along its edges while the border
 * is shown (the default). The border is hidden before the wallpaper is captured, so it does not end
 * up in the picture.
 */
public class BorderTextView extends TextView {

    private boolean showBorder = true;

    private Paint borderPaint;

    public BorderTextView(Context context) {
        super(context);
        init(context);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        borderPaint.setStrokeWidth(DensityUtil2.dp2px(context, 1.5f));
        borderPaint.setPathEffect(new DashPathEffect(
                new float[]{DensityUtil2.dp2px(context, 5), DensityUtil2.dp2px(context, 3)}, 0));
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            // The frame follows the scrolled text area, so it stays on the view's edges.
            float inset = borderPaint.getStrokeWidth() / 2f;
            float left = getScrollX() + inset;
            float top = getScrollY() + inset;
            canvas.drawRect(left, top, left + getWidth() - 2 * inset, top + getHeight() - 2 * inset, borderPaint);
        }
    }
}
