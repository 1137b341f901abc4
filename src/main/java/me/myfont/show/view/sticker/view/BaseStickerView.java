package me.myfont.show.view.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import me.myfont.show.R;
import me.myfont.show.util.DensityUtil2;

/**
 * Common part of the items on a sticker board (StickerView, BubbleTextView). Each item fills its
 * parent and draws its content moved, scaled and rotated about the content centre. While the item
 * is in edit it shows a dashed frame with a delete handle at the top-left corner and a
 * scale/rotate handle at the bottom-right corner.
 * <p>
 * Touch: the content is dragged with one finger and scaled/rotated with two fingers or the corner
 * handle; the delete handle removes the item; a second tap shortly after a first one on the content
 * is a double tap. Touches outside the content (and its handles when in edit) are not taken, so
 * they reach the items below.
 */
public abstract class BaseStickerView extends ImageView {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 6f;

    /** New items are placed this far (dp) apart diagonally, by their layout offset. */
    private static final float OFFSET_STEP_DP = 16f;
    /**
     * Positions repeat after six items: offsets 0 to 5 give 0 to 80 dp, and offset 6 starts again
     * at 0.
     */
    private static final int OFFSET_CYCLE = 6;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float rotation = 0f;
    private boolean placed = false;

    private int layoutOffset = 0;
    private boolean inEdit = false;

    private final Matrix contentMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final float[] corners = new float[8];
    private final Path framePath = new Path();

    private Paint framePaint;
    private Paint deletePaint;
    private Paint handlePaint;
    private Paint handleIconPaint;

    private float handleRadius;
    private float framePadding;
    private int touchSlop;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;
    private long lastTapTime;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public BaseStickerView(Context context) {
        super(context);
        initBase(context);
    }

    public BaseStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase(context);
    }

    private void initBase(Context context) {
        int frameColor = context.getResources().getColor(R.color.colorPrimary);
        handleRadius = DensityUtil2.dp2px(context, 12);
        framePadding = DensityUtil2.dp2px(context, 6);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(DensityUtil2.dp2px(context, 1.5f));
        framePaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil2.dp2px(context, 5), DensityUtil2.dp2px(context, 3)}, 0));

        deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setColor(0xffe84b4b);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(frameColor);

        handleIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleIconPaint.setStyle(Paint.Style.STROKE);
        handleIconPaint.setColor(0xffffffff);
        handleIconPaint.setStrokeCap(Paint.Cap.ROUND);
        handleIconPaint.setStrokeWidth(DensityUtil2.dp2px(context, 2));
    }

    /** Width of the content, in content pixels (before scaling). */
    protected abstract float getContentWidth();

    /** Height of the content, in content pixels (before scaling). */
    protected abstract float getContentHeight();

    /** Draws the content with its top-left corner at (0, 0). */
    protected abstract void drawContent(Canvas canvas);

    /** The delete handle was touched. */
    protected abstract void onDeleteTouched();

    /** The content was touched while the item was not in edit. */
    protected abstract void onSelectTouched();

    /** The content was touched: the item comes on top of the others. */
    protected abstract void onTopTouched();

    /** The content was tapped twice in quick succession. */
    protected void onDoubleTapped() {
    }

    /**
     * Scale the content starts with once the view size is known; by default 1, reduced so that the
     * content fits in 80% of the view.
     */
    protected float getInitialScale(int viewWidth, int viewHeight) {
        float w = getContentWidth();
        float h = getContentHeight();
        float s = 1f;
        // Each check uses the scale found so far. Example: content 1000 px wide in a 1080 px view
        // gives s = 864 / 1000 = 0.864, and the height check then uses that value.
        if (w > 0 && w * s > viewWidth * 0.8f) {
            s = viewWidth * 0.8f / w;
        }
        if (h > 0 && h * s > viewHeight * 0.8f) {
            s = viewHeight * 0.8f / h;
        }
        return s;
    }

    /**
     * Places this item apart from the ones added before it: the offset is the number of such
     * items, each step moves the start position down-right.
     */
    public void setLayoutOffset(int offset) {
        this.layoutOffset = offset;
        // Before the item is placed the offset is only stored; placeContent picks it up on the
        // first size change.
        if (placed && getWidth() > 0) {
            placeContent(getWidth(), getHeight());
            invalidate();
        }
    }

    public boolean isInEdit() {
        return inEdit;
    }

    /** Shows or hides the frame and handles; only an item in edit reacts to its handles. */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Called by subclasses when the content changed size; it stays centred where it was. */
    protected void onContentChanged() {
        if (framePaint == null) {
            // Still inside the ImageView constructor (android:src); placed on layout.
            return;
        }
        // The first content change after layout places the item. Later changes keep the current
        // centre, scale and rotation.
        if (!placed && getWidth() > 0 && getHeight() > 0) {
            placeContent(getWidth(), getHeight());
        }
        // Rebuilding the matrix with the new content size makes the content grow or shrink about
        // the same centre.
        updateMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!placed) {
            placeContent(w, h);
        } else {
            // Keeps the content inside when the board shrinks.
            centerX = Math.min(centerX, w);
            // Only an upper bound is needed, because the centre is never set below 0.
            centerY = Math.min(centerY, h);
        }
        updateMatrix();
    }

    private void placeContent(int w, int h) {
        // Example: offset 7 gives 7 % 6 = 1, so the item starts 16 dp right of and below the board
        // centre. The result is capped at the view edge.
        float step = DensityUtil2.dp2px(getContext(), OFFSET_STEP_DP) * (layoutOffset % OFFSET_CYCLE);
        centerX = Math.min(w, w / 2f + step);
        centerY = Math.min(h, h / 2f + step);
        // The content's own initial scale is clamped too, so very large content may still overflow
        // at MIN_SCALE.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getInitialScale(w, h)));
        rotation = 0f;
        placed = true;
        updateMatrix();
    }

    private void updateMatrix() {
        contentMatrix.reset();
        // The order matters: moving the content centre to the origin first makes scale and
        // rotation turn about the centre, not the top-left corner.
        contentMatrix.postTranslate(-getContentWidth() / 2f, -getContentHeight() / 2f);
        contentMatrix.postScale(scale, scale);
        contentMatrix.postRotate(rotation);
        contentMatrix.postTranslate(centerX, centerY);
        // The inverse is kept in step for hit testing. It exists because the scale never falls
        // below MIN_SCALE.
        contentMatrix.invert(inverseMatrix);

        // Frame corners, clockwise from top-left, a little outside the content.
        float pad = framePadding / scale;
        float w = getContentWidth();
        float h = getContentHeight();
        corners[0] = -pad;
        corners[1] = -pad;
        corners[2] = w + pad;
        corners[3] = -pad;
        corners[4] = w + pad;
        corners[5] = h + pad;
        corners[6] = -pad;
        corners[7] = h + pad;
        // The corners are now in view coordinates. Pairs 0 to 3 are top-left, top-right,
        // bottom-right and bottom-left, the indices isOnCorner uses.
        contentMatrix.mapPoints(corners);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before placement the matrix holds no position, so nothing is drawn.
        if (!placed) {
            return;
        }
        canvas.save();
        canvas.concat(contentMatrix);
        drawContent(canvas);
        canvas.restore();

        if (inEdit) {
            framePath.reset();
            framePath.moveTo(corners[0], corners[1]);
            framePath.lineTo(corners[2], corners[3]);
            framePath.lineTo(corners[4], corners[5]);
            framePath.lineTo(corners[6], corners[7]);
            framePath.close();
            canvas.drawPath(framePath, framePaint);

            // Delete handle: a red disc with a white cross.
            float dx = corners[0];
            float dy = corners[1];
            float arm = handleRadius * 0.4f;
            canvas.drawCircle(dx, dy, handleRadius, deletePaint);
            canvas.drawLine(dx - arm, dy - arm, dx + arm, dy + arm, handleIconPaint);
            canvas.drawLine(dx - arm, dy + arm, dx + arm, dy - arm, handleIconPaint);

            // Scale/rotate handle: a disc with a diagonal two-headed arrow.
            float sx = corners[4];
            // arm is shared with the delete handle, so both icons have the same size.
            float sy = corners[5];
            float head = handleRadius * 0.3f;
            canvas.drawCircle(sx, sy, handleRadius, handlePaint);
            canvas.drawLine(sx - arm, sy - arm, sx + arm, sy + arm, handleIconPaint);
            canvas.drawLine(sx - arm, sy - arm, sx - arm + head, sy - arm, handleIconPaint);
            canvas.drawLine(sx - arm, sy - arm, sx - arm, sy - arm + head, handleIconPaint);
            canvas.drawLine(sx + arm, sy + arm, sx + arm - head, sy + arm, handleIconPaint);
            canvas.drawLine(sx + arm, sy + arm, sx + arm, sy + arm - head, handleIconPaint);
        }
    }

    private boolean isOnCorner(int corner, float x, float y) {
        float cx = corners[corner * 2];
        float cy = corners[corner * 2 + 1];
        // The touch area reaches 1.5 times the drawn radius, to make the small handles easier to
        // hit.
        float reach = handleRadius * 1.5f;
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= reach * reach;
    }

    private boolean isOnContent(float x, float y) {
        float[] point = {x, y};
        inverseMatrix.mapPoints(point);
        float pad = framePadding / scale;
        // The test runs in content coordinates, so it follows rotation and includes the same
        // padding as the frame.
        return point[0] >= -pad && point[0] <= getContentWidth() + pad
                && point[1] >= -pad && point[1] <= getContentHeight() + pad;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!placed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the content, so where they overlap the content the
                // handle wins.
                if (inEdit && isOnCorner(0, x, y)) {
                    mode = MODE_NONE;
                    onDeleteTouched();
                    return true;
                }
                if (inEdit && isOnCorner(2, x, y)) {
                    mode = MODE_HANDLE;
                    // At least 1 px, so touching the exact centre does not divide by zero. The
                    // scale then follows the finger distance; twice as far from the centre means
                    // twice the start scale.
                    startDistance = Math.max(1f, distance(centerX, centerY, x, y));
                    startAngle = angle(centerX, centerY, x, y);
                    startScale = scale;
                    startRotation = rotation;
                    return true;
                }
                if (isOnContent(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    downX = x;
                    downY = y;
                    moved = false;
                    onTopTouched();
                    if (!inEdit) {
                        onSelectTouched();
                    }
                    return true;
                }
                // Declining the down means no further events of this gesture come here, so they
                // reach the items below.
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A corner-handle gesture keeps going when a second finger lands. The pinch always
                // uses pointers 0 and 1, whichever went down last.
                if (event.getPointerCount() >= 2 && mode != MODE_HANDLE) {
                    mode = MODE_PINCH;
                    // Marked as moved so that lifting after a pinch is not taken for a tap.
                    moved = true;
                    startDistance = Math.max(1f, distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startScale = scale;
                    startRotation = rotation;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Dragging starts only past the touch slop, so a tap does not nudge the item.
                    if (!moved && distance(downX, downY, x, y) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        // The centre stays inside the view, so the item can never be dragged fully
                        // out of reach.
                        centerX = Math.max(0, Math.min(getWidth(), centerX + x - lastX));
                        centerY = Math.max(0, Math.min(getHeight(), centerY + y - lastY));
                        updateMatrix();
                        invalidate();
                    }
                    // Updated even before the slop is crossed, so the slop distance itself is not
                    // applied as a jump.
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_HANDLE) {
                    float d = distance(centerX, centerY, x, y);
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * d / startDistance));
                    rotation = startRotation + angle(centerX, centerY, x, y) - startAngle;
                    updateMatrix();
                    invalidate();
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float d = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * d / startDistance));
                    // atan2 jumps by 360 degrees across the leftward direction. The rotation then
                    // differs by a full turn, which draws the same.
                    rotation = startRotation
                            + angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle;
                    updateMatrix();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // The remaining finger does not take over, so the item does not jump.
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_DRAG && !moved) {
                    long now = event.getEventTime();
                    if (now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        // Reset so that a third quick tap starts a new pair instead of counting as
                        // another double tap.
                        lastTapTime = 0;
                        onDoubleTapped();
                    } else {
                        lastTapTime = now;
                    }
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Later moves are ignored until the next down.
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        // Once the down was taken, every later event of the gesture is consumed.
        return true;
    }
}
