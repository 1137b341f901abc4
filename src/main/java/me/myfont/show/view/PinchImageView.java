package me.myfont.show.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture first fills the view (centred, cropped to the view's shape) and can then
 * be zoomed with two fingers (1x to 4x) and moved with one, never leaving a gap at the view's
 * edges. The gestures' transformation is kept apart from the fitting, so an untouched picture has
 * an identity current matrix.
 */
public class PinchImageView extends ImageView {

    /**
     * The limit is relative to the fitted size, not to the drawable's own pixels.
     */
    private static final float MAX_SCALE = 4f;

    /** Fits the drawable to the view. */
    private final Matrix fitMatrix = new Matrix();
    /** What the gestures did, applied after the fitting. */
    private final Matrix gestureMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // This calls super because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float current = currentScale();
                        float factor = detector.getScaleFactor();
                        // The target is clamped first and the factor worked back, so the scale
                        // stays within 1 to 4. At 3.5 with a factor of 1.5, the target is 4 and
                        // the factor becomes 4/3.5, about 1.14.
                        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
                        factor = target / current;
                        // Scaling about the focus keeps the point between the fingers still on
                        // screen.
                        gestureMatrix.postScale(factor, factor, detector.getFocusX(),
                                detector.getFocusY());
                        keepInside();
                        applyMatrix();
                        return true;
                    }
                });
    }

    /**
     * The transformation the gestures made on top of the fitted picture, copied into the given
     * matrix (or a new one when null) and returned. Identity while the picture is untouched.
     */
    public Matrix getCurrentImageMatrix(Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.set(gestureMatrix);
        return matrix;
    }

    /** A new picture starts untouched. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable from the layout before this class's fields
        // exist, so it must be checked for null here.
        if (gestureMatrix != null) {
            gestureMatrix.reset();
            updateFitMatrix();
        }
    }

    /** The picture is always placed by the fitting and the gestures. */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture and discards the zoom.
        gestureMatrix.reset();
        updateFitMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector gets every event, so a second finger can begin a pinch during a drag.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                // This stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // The tracked pointer may be absent from this event; the move is then ignored.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // The picture does not pan during a pinch, but the last point is still updated so
                // it does not jump afterwards.
                if (!scaleDetector.isInProgress()) {
                    gestureMatrix.postTranslate(x - lastX, y - lastY);
                    keepInside();
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // When the tracked finger lifts, tracking moves to another one so the drag
                    // continues without a jump.
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Every event is consumed while a drawable is set.
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        gestureMatrix.getValues(values);
        // Reading only the x scale relies on the gestures scaling evenly and never rotating.
        return values[Matrix.MSCALE_X];
    }

    /** Centre-crop: the drawable covers the whole view, centred. */
    private void updateFitMatrix() {
        Drawable drawable = getDrawable();
        fitMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // A 100x100 drawable in a 100x200 view gets scale 2 and is shifted by (-50, 0).
            float scale = Math.max(viewWidth / dw, viewHeight / dh);
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        }
        // This is applied even when no fit was possible, so an old fit never lingers.
        applyMatrix();
    }

    /** Moves the gesture back so the zoomed picture still covers the view. */
    private void keepInside() {
        float[] values = new float[9];
        gestureMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The translation must stay between width*(1-scale) and 0. At width 100 and scale 2, that
        // is -100 to 0, so no gap opens at either edge.
        float minX = width - width * scale;
        float minY = height - height * scale;
        float x = Math.max(minX, Math.min(0f, values[Matrix.MTRANS_X]));
        float y = Math.max(minY, Math.min(0f, values[Matrix.MTRANS_Y]));
        // Translating by the difference sets the translation to exactly the clamped value.
        gestureMatrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
    }

    private void applyMatrix() {
        drawMatrix.set(fitMatrix);
        // The fit is applied first and the gestures after it, so gesture values are in view
        // coordinates.
        drawMatrix.postConcat(gestureMatrix);
        setImageMatrix(drawMatrix);
    }
}
