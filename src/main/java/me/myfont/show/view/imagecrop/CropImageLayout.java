package me.myfont.show.view.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.MatrixUtils;

/**
 * Shows one picture under a fixed crop frame: square by default, with the screen's aspect ratio in
 * wallpaper mode. The picture is dragged with one finger and zoomed with two; it always covers the
 * frame, so the frame never shows an empty area. cropBitmap returns the part of the picture inside
 * the frame, at the picture's own resolution.
 */
public class CropImageLayout extends FrameLayout {

    /** How far beyond "just covering the frame" the picture can be zoomed in. */
    private static final float MAX_ZOOM = 4f;

    /** Space between the frame and the view's edges, in dp. */
    private static final float FRAME_PADDING_DP = 20f;

    private Bitmap bitmap;

    private final Matrix imageMatrix = new Matrix();

    private final RectF cropRect = new RectF();

    private boolean wallpaperMode = false;

    private Paint bitmapPaint;
    private Paint maskPaint;
    private Paint borderPaint;
    private final Path maskPath = new Path();

    private int framePadding;

    private ScaleGestureDetector scaleDetector;

    private float lastFocusX;
    private float lastFocusY;

    public CropImageLayout(Context context) {
        super(context);
        init(context);
    }

    public CropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A FrameLayout does not call onDraw by default; without this neither the picture nor the
        // mask would be drawn.
        setWillNotDraw(false);
        framePadding = DensityUtil2.dp2px(context, FRAME_PADDING_DP);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(0xaa000000);
        maskPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil2.dp2px(context, 1));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies it onto
                // the current scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Shows the picture, fitted so that it just covers the crop frame. May be called before the
     * view is laid out; the fitting then happens once the size is known.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Resets the matrix, so any earlier drag or zoom is lost. Before layout the frame is empty
        // and the matrix stays at identity until onSizeChanged fits the picture.
        fitImage();
        invalidate();
    }

    /**
     * Switches the frame to the screen's aspect ratio, for cropping a wallpaper.
     */
    public void enableWallpaperMode() {
        wallpaperMode = true;
        // Before layout the width is 0 and the frame stays empty; onSizeChanged recomputes it
        // later, already in wallpaper mode.
        computeCropRect(getWidth(), getHeight());
        fitImage();
        invalidate();
    }

    /**
     * Returns the part of the picture inside the frame, or null when no picture is shown.
     */
    public Bitmap cropBitmap() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        if (!imageMatrix.invert(inverse)) {
            return null;
        }
        RectF source = new RectF(cropRect);
        // Maps the frame from view coordinates into bitmap pixels, so the crop keeps the picture's
        // resolution. Example: a 2000 px wide picture fitted to a 1000 px frame has scale 0.5, so
        // the frame maps back to 2000 px.
        inverse.mapRect(source);
        // Rounding can land a pixel outside the bitmap. Clamping keeps createBitmap from rejecting
        // the rectangle.
        int left = clamp(Math.round(source.left), 0, bitmap.getWidth());
        int top = clamp(Math.round(source.top), 0, bitmap.getHeight());
        int right = clamp(Math.round(source.right), 0, bitmap.getWidth());
        int bottom = clamp(Math.round(source.bottom), 0, bitmap.getHeight());
        if (right - left <= 0 || bottom - top <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCropRect(w, h);
        fitImage();
    }

    /**
     * The frame is as wide as the view less the padding, and as tall as its aspect ratio asks;
     * when that is too tall, the height is limited and the width follows.
     */
    private void computeCropRect(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            cropRect.setEmpty();
            return;
        }
        // At least 1 px, so padding larger than the view still leaves a non-empty frame and avoids
        // a zero ratio.
        float availableWidth = Math.max(1, viewWidth - 2 * framePadding);
        float availableHeight = Math.max(1, viewHeight - 2 * framePadding);
        float ratio = 1f;
        if (wallpaperMode) {
            Point screen = DensityUtil2.getScreenSize(getContext());
            if (screen.x > 0 && screen.y > 0) {
                // Height over width. For example, a 1080x1920 screen gives 1.78; with 1000x1200
                // available, the height 1780 is too tall, so the frame becomes 1200 high and 675
                // wide.
                ratio = (float) screen.y / screen.x;
            }
        }
        float width = availableWidth;
        float height = width * ratio;
        if (height > availableHeight) {
            height = availableHeight;
            width = height / ratio;
        }
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        cropRect.set(left, top, left + width, top + height);
    }

    /** Scale at which the picture just covers the frame. */
    private float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        // The larger ratio makes both sides cover the frame. Example: a 1000x500 picture in an
        // 800x800 frame gives max(0.8, 1.6) = 1.6, so the picture is 1600x800.
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    private void fitImage() {
        imageMatrix.reset();
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        float scale = getMinScale();
        imageMatrix.setScale(scale, scale);
        // Centres the scaled picture on the frame, so the overflow on the longer side is split
        // evenly.
        imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                cropRect.centerY() - bitmap.getHeight() * scale / 2f);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (bitmap == null) {
            return;
        }
        float current = MatrixUtils.getScale(imageMatrix)[0];
        float minScale = getMinScale();
        // Keeps the scale between just covering the frame and MAX_ZOOM times that. applied is
        // relative because postScale multiplies onto the current scale. At the minimum, any factor
        // below 1 gives applied = 1.
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, current * factor));
        float applied = target / current;
        // Scaling about the fingers can pull an edge into the frame, hence keepFrameCovered.
        imageMatrix.postScale(applied, applied, focusX, focusY);
        keepFrameCovered();
        invalidate();
    }

    /** Moves the picture back so that no edge of it lies inside the frame. */
    private void keepFrameCovered() {
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        // Since the scale is never below the covering scale, at most one edge per axis can lie
        // inside the frame.
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event, so a two-finger gesture both zooms and drags.
        scaleDetector.onTouchEvent(event);

        // The drag follows the centre of all fingers still down; the finger going up is left out.
        int action = event.getActionMasked();
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            // The centre jumps when a finger is added or lifted. Re-anchoring here keeps that jump
            // from being applied as a drag.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                imageMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                keepFrameCovered();
                lastFocusX = focusX;
                lastFocusY = focusY;
                invalidate();
                break;
            default:
                break;
        }
        // Consuming every event, the down included, is what makes the later moves arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The picture is drawn only with a frame, because before fitting the matrix is still at
        // identity.
        if (bitmap != null && !cropRect.isEmpty()) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        }
        if (!cropRect.isEmpty()) {
            // Everything outside the frame is dimmed.
            maskPath.reset();
            // With even-odd filling the inner frame rectangle becomes a hole, so only the area
            // outside it is dimmed.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            maskPath.addRect(cropRect, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(cropRect, borderPaint);
        }
    }
}
