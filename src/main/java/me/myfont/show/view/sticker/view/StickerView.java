package me.myfont.show.view.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import me.myfont.show.util.DensityUtil2;

/**
 * A picture (pendant or cropped photo) on the sticker board: moved, scaled, rotated and deleted by
 * touch as described in BaseStickerView, drawn with the alpha set by setImageAlpha.
 */
public class StickerView extends BaseStickerView {

    /** Size (dp) used for drawables without an intrinsic size. */
    private static final float DEFAULT_SIZE_DP = 120f;

    private Bitmap bitmap;

    private Paint bitmapPaint;

    private OperationListener operationListener;

    public interface OperationListener {
        /** The delete handle was touched; the listener removes the view. */
        void onDelete();

        /** The sticker was touched while not selected. */
        void onSelect(StickerView sticker);

        /** The sticker was touched and should be the topmost item. */
        void onTop(StickerView sticker);
    }

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private Paint getBitmapPaint() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        return bitmapPaint;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        onContentChanged();
    }

    /** 0 (transparent) to 255 (opaque). */
    @Override
    public void setImageAlpha(int alpha) {
        super.setImageAlpha(alpha);
        getBitmapPaint().setAlpha(alpha);
        invalidate();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int defaultSize = DensityUtil2.dp2px(getContext(), DEFAULT_SIZE_DP);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The drawable may be shared (e.g. with the pendant list), so its bounds are put back.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return result;
    }

    /**
     * A new sticker takes half of the board's shorter side.
     */
    @Override
    protected float getInitialScale(int viewWidth, int viewHeight) {
        float size = Math.max(getContentWidth(), getContentHeight());
        if (size <= 0) {
            return 1f;
        }
        return Math.min(viewWidth, viewHeight) * 0.5f / size;
    }

    @Override
    protected float getContentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, getBitmapPaint());
        }
    }

    @Override
    protected void onDeleteTouched() {
        if (operationListener != null) {
            operationListener.onDelete();
        }
    }

    @Override
    protected void onSelectTouched() {
        if (operationListener != null) {
            operationListener.onSelect(this);
        }
    }

    @Override
    protected void onTopTouched() {
        if (operationListener != null) {
            operationListener.onTop(this);
        }
    }
}
