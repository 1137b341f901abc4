/*
 * A LinearLayout that works as a movable, rotatable and scalable frame around its first child,
 * such as a block of styled text. It draws the frame outline and two handle drawables at chosen
 * corners when editable. computeCorners turns the current scale, rotation and padding into rotated
 * corner points, a bounding size and handle positions. updateLayout then places the view so that
 * bounding box, plus room for a handle, is centred on centerPoint in parent coordinates.
 * onTouchEvent feeds drags, one-finger handle drags and two-finger pinches into centerPoint,
 * imageScale and imageDegree, and each redraw lays the view out again from those three values.
 */
package me.myfont.show.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.myfont.show.AppAttrs;
import me.myfont.show.R;
import me.myfont.show.util.Logger;

public class MagicLinearLayout extends LinearLayout {

    public static final float MIN_SCALE = 0.5f;// 最小缩放比例
    public static final float MAX_SCALE = 3;// 最大缩放比例

    /*控制点位置参数*/
    public static final int POSITION_LEFT_TOP = 0;
    public static final int POSITION_RIGHT_TOP = 1;
    public static final int POSITION_RIGHT_BOTTOM = 2;
    public static final int POSITION_LEFT_BOTTOM = 3;

    /*默认参数*/
    public static final int DEFAULT_CONTROL_LOCATION = POSITION_RIGHT_TOP;
    public static final int DEFAULT_CONTROL_LOCATION2 = POSITION_RIGHT_TOP;
    public static final int DEFAULT_FRAME_COLOR = 0XFFFFFF00;
    public static final float DEFAULT_SCALE = 1f;
    public static final float DEFAULT_DEGREE = 0f;
    public static final int DEFAULT_STATE = 1;
    public static final boolean DEFAULT_EDITABLE = true;
    public static final int DEFAULT_BITMAP_WIDTH = 50;
    public static final int DEFAULT_BITMAP_HEIGHT = 50;

    /*状态参数*/
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_MOVE = 1;
    public static final int STATUS_SCALE_ROTATE = 2;
    public static final int STATUS_POINTER_UP = 3;
    public static final int STATUS_EDIT = 4;

    /**
     * Extra pixel radius added around a handle's half-size when deciding whether a touch hit that
     * handle.
     */
    private static final int TOUCH_SLOP = 25;

    private Point cornerTopLeft;// 左上
    private Point cornerTopRight;// 右上
    private Point cornerBottomRight;// 右下
    private Point cornerBottomLeft;// 左下
    private Drawable controlDrawable;
    private Drawable controlDrawable2;
    private int controlWidth;
    private int controlHeight;
    private int controlWidth2;
    private int controlHeight2;
    private Paint framePaint;
    private DisplayMetrics displayMetrics;
    private TextView textView;

    private Bitmap image;
    private int boundsWidth;
    private int boundsHeight;
    /**
     * Centre of the frame in parent coordinates; updateLayout positions the whole view around it.
     */
    private PointF centerPoint = new PointF();
    /**
     * Last centre set by a drag or clamp; an x of zero is read as "not yet moved", so onMeasure
     * keeps recentring on the parent and updateLayout skips edge clamping.
     */
    private PointF savedCenterPoint = new PointF();
    private float imageDegree = 0f;
    private float imageScale = 1f;
    /**
     * Shift that moves the rotated corners so their bounding box starts at the origin, set by
     * computeCorners.
     */
    private int imageOffsetX;
    private int imageOffsetY;
    private Matrix imageMatrix = new Matrix();
    /**
     * Handle centres; after computeCorners these refer to the very corner Point objects chosen by
     * the control locations, not copies.
     */
    private Point controlPoint1 = new Point();
    private Point controlPoint2 = new Point();
    /**
     * Frame outline from the last draw, reused by ACTION_UP to test whether a tap landed inside
     * the frame.
     */
    private Path path = new Path();
    private int status = STATUS_IDLE;
    /**
     * Wall-clock time of ACTION_DOWN, used to tell a tap (200 ms or less) from a gesture.
     */
    private long downTime;

    /**
     * Gap in pixels between the child's scaled bounds and the frame line.
     */
    private int framePadding = 1;
    private int frameColor = DEFAULT_FRAME_COLOR;
    private int frameWidth = 1;

    private boolean editable = DEFAULT_EDITABLE;

    /**
     * Touch positions converted to parent coordinates by adding the layout's left and top, so they
     * stay stable while the view itself moves under the finger.
     */
    private PointF lastTouch = new PointF();
    private PointF currentTouch = new PointF();

    /**
     * Left and top from the last updateLayout before edge clamping, used to convert view-local
     * touch points to parent coordinates.
     */
    private int layoutLeft;
    private int layoutTop;

    private int controlLocation = DEFAULT_CONTROL_LOCATION;
    private int controlLocation2 = DEFAULT_CONTROL_LOCATION2;

    private float initialDistance = 1f;// 双指初始距离
    private float initialScale = DEFAULT_SCALE;// 初始缩放比例
    /**
     * Current distance in pixels between the two pointers during a pinch.
     */
    private float currentScale = DEFAULT_SCALE;
    /**
     * Rotation and pointer angle captured when a two-finger gesture starts; the live rotation is
     * initialDegree plus the change in pointer angle.
     */
    private float initialDegree = DEFAULT_DEGREE;
    private float initialAngle = 0f;
    private Matrix savedMatrix = new Matrix();// 双指前矩阵
    private Matrix drawMatrix = new Matrix();

    private OnMagicLayoutClickListener clickListener;
    private OnEditClickListener editClickListener;

    /**
     * Number of fingers down as tracked by this view; one means handle-drag scaling, two or more
     * means pinch scaling.
     */
    private int pointerCount = 0;

    public interface OnMagicLayoutClickListener {
        public void onClick();
    }

    public interface OnEditClickListener {
        public void onEditClick();
    }

    public MagicLinearLayout(Context context) {
        this(context, null);
    }

    public MagicLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
        init();
    }

    /**
     * Reads the custom styleable by index; frame padding and frame width default to 1 dp converted
     * to pixels before the attribute values override them.
     */
    private void loadAttributes(AttributeSet attrs) {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        framePadding = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        frameWidth = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                AppAttrs.Styleables.MagicLinearLayout);
        // toBitmap returns null when no drawable is given, which leaves updateMatrix doing nothing
        // until an image is set.
        image = toBitmap(ta.getDrawable(0));
        framePadding = ta.getDimensionPixelSize(4, framePadding);
        frameWidth = ta.getDimensionPixelSize(3, frameWidth);
        frameColor = ta.getColor(2, DEFAULT_FRAME_COLOR);
        imageScale = ta.getFloat(6, DEFAULT_SCALE);
        imageDegree = ta.getFloat(5, DEFAULT_DEGREE);
        controlDrawable = ta.getDrawable(7);
        controlDrawable2 = ta.getDrawable(8);
        controlLocation = ta.getInt(9, DEFAULT_CONTROL_LOCATION);
        // The second handle's location falls back to the same default corner as the first.
        controlLocation2 = ta.getInt(10, DEFAULT_CONTROL_LOCATION);
        editable = ta.getBoolean(1, DEFAULT_EDITABLE);
        ta.recycle();
    }

    /**
     * Builds the stroke paint for the frame, loads the default handle drawables when none were
     * given, and caches their intrinsic sizes for layout and hit testing.
     */
    private void init() {
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(frameWidth);
        framePaint.setStyle(Paint.Style.STROKE);

        if (controlDrawable == null) {
            controlDrawable = getContext().getResources().getDrawable(R.mipmap.textmove);
        }
        if(controlDrawable2 == null) {
            controlDrawable2 = getContext().getResources().getDrawable(R.mipmap.text_edit);
        }

        controlWidth = controlDrawable.getIntrinsicWidth();
        controlHeight = controlDrawable.getIntrinsicHeight();
        controlWidth2 = controlDrawable2.getIntrinsicWidth();
        controlHeight2 = controlDrawable2.getIntrinsicHeight();
        // Baseline for pinch scaling starts at the attribute scale, so the first pinch grows or
        // shrinks from it.
        initialScale = imageScale;

        updateMatrix();
    }

    /**
     * Returns the smaller side of the first handle drawable, e.g. 48 for a 60x48 icon.
     */
    public int getControlDrawableSize() {
        if (controlWidth > controlHeight) {
            return controlHeight;
        } else {
            return controlWidth;
        }
    }

    public int getControlDrawableSize2() {
        if (controlWidth2 > controlHeight2) {
            return controlHeight2;
        } else {
            return controlWidth2;
        }
    }

    public void setOnMagicLayoutClickListener(OnMagicLayoutClickListener l) {
        this.clickListener = l;
    }

    public void setOnMagicLayouteEditClickListener(OnEditClickListener l) {
        this.editClickListener = l;
    }

    /**
     * Returns the first child only when it is a LinearLayout, otherwise null.
     */
    public LinearLayout getStyleTextLayout() {
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view instanceof LinearLayout) {
                return (LinearLayout) view;
            }
        }
        return null;
    }

    /**
     * 获取TextView的bitmap
     */
    public Bitmap getTextViewBitmap() {
        // Looks up the TextView once, as the first child of a first-child LinearLayout, and keeps
        // it in the field for later calls.
        if (textView == null) {
            if (getChildCount() > 0) {
                View firstChild = getChildAt(0);
                if (firstChild instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) firstChild;
                    if (layout.getChildCount() > 0) {
                        View view = layout.getChildAt(0);
                        if (view instanceof TextView) {
                            textView = (TextView) view;
                        }
                    }
                }
            }
        }
        // Renders the TextView's drawing cache and copies it into a new bitmap before the cache is
        // destroyed, so the caller gets its own bitmap.
        textView.setDrawingCacheEnabled(true);
        textView.buildDrawingCache();
        Bitmap bitmap = textView.getDrawingCache();
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap);
        bitmap.recycle();
        textView.destroyDrawingCache();
        return bitmap1;
    }

    /**
     * Stores the TextView and puts it in the view tree: it replaces the contents of a first-child
     * LinearLayout, or becomes the only child when this layout is empty.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        // When children exist but the first one is not a LinearLayout, only the field is updated
        // and nothing is added.
        if (getChildCount() > 0) {
            View firstChild = getChildAt(0);
            if (firstChild instanceof LinearLayout) {
                ((LinearLayout) firstChild).removeAllViews();
                ((LinearLayout) firstChild).addView(textView);
            }
        } else {
            removeAllViews();
            addView(textView);
        }
    }

    /**
     * After normal measuring, centres the frame in the parent, unless a drag has already stored a
     * centre with a non-zero x.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            centerPoint.set(width / 2, height / 2);
            if (savedCenterPoint.x != 0) {
                centerPoint.set(savedCenterPoint);
            }
        }
    }

    /**
     * Lays the view out as the rotated bounding box plus one handle size, centred on centerPoint.
     * Example: bounds 200x100 with a 40x40 handle gives 240x140; a centre of (100, 300) gives l =
     * -20 and t = 230.
     */
    private void updateLayout() {
        int width = boundsWidth + controlWidth;
        int height = boundsHeight + controlHeight;
        int l = (int) (centerPoint.x - width / 2);
        int t = (int) (centerPoint.y - height / 2);
        // The unclamped left and top are kept for converting touch coordinates.
        if (layoutLeft != l || layoutTop != t) {
            layoutLeft = l;
            layoutTop = t;
        }
        int r = l + width;
        int b = t + height;

        // Clamping to the parent only starts once the frame has been moved. In the example, l =
        // -20 becomes 0, r becomes 240, and both centre fields move to x = 120, so later drags
        // start from the clamped spot.
        if (savedCenterPoint.x != 0) {
            if (l < 0) {
                l = 0;
                r = width;
                centerPoint.x = width / 2;
                savedCenterPoint.x = width / 2;
            }
            if (t < 0) {
                t = 0;
                b = height;
                centerPoint.y = height / 2;
                savedCenterPoint.y = height / 2;
            }

            // Right and bottom overflow is pushed back the same way, keeping the box flush with
            // the parent's far edges.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int parentWidth = parent.getWidth();
                if (r > parentWidth) {
                    r = parentWidth;
                    l = r - width;
                    centerPoint.x = parentWidth - width / 2;
                    savedCenterPoint.x = parentWidth - width / 2;
                }
                int parentHeight = parent.getHeight();
                if (b > parentHeight) {
                    b = parentHeight;
                    t = b - height;
                    centerPoint.y = parentHeight - height / 2;
                    savedCenterPoint.y = parentHeight - height / 2;
                }
            }
        }
        layout(l, t, r, b);
    }

    /**
     * Converts the drawable and recomputes corners, matrix and layout; a null drawable leaves
     * image null.
     */
    public void setImageDrawable(Drawable drawable) {
        image = toBitmap(drawable);
        updateMatrix();
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    // Drawables with no intrinsic size report a non-positive value and are drawn
                    // at 50x50 instead.
                    if (width <= 0) width = DEFAULT_BITMAP_WIDTH;
                    if (height <= 0) height = DEFAULT_BITMAP_HEIGHT;
                    bitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(),
                            canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while allocating yields null instead of crashing.
            bitmap = null;
        }
        return bitmap;
    }

    public void setImageResource(int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        setImageDrawable(drawable);
    }

    /**
     * Sizes the frame from the first child's current size times imageScale, rotates and scales
     * each child, draws the outline and both handles when editable, and finally lays the view out
     * again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = 0;
        int height = 0;
        // With no children, the corners from the last computeCorners call are reused.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            width = (int) (child.getWidth() * imageScale);
            height = (int) (child.getHeight() * imageScale);
            computeCorners(-framePadding, -framePadding, width + framePadding,
                    height + framePadding, imageDegree);
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
            }
            // Children are rotated and scaled through view properties, with scale set to 0.9 of
            // imageScale, so the content sits a little inside the frame.
            v.setRotation(imageDegree);

            v.setScaleX((float)(imageScale * 0.9));
            v.setScaleY((float)(imageScale * 0.9));
            canvas.save();
            canvas.setMatrix(imageMatrix);
            canvas.restore();
            super.onDraw(canvas);
        }
        // The outline and handles are drawn only in edit mode; touch handling does not depend on
        // this flag.
        if (editable) {
            path.reset();
            path.moveTo(cornerTopLeft.x, cornerTopLeft.y);
            path.lineTo(cornerTopRight.x, cornerTopRight.y);
            path.lineTo(cornerBottomRight.x, cornerBottomRight.y);
            path.lineTo(cornerBottomLeft.x, cornerBottomLeft.y);
            path.lineTo(cornerTopLeft.x, cornerTopLeft.y);
            // The path goes past the start point to the top-right corner once more, so the stroke
            // joins at the first corner instead of ending there.
            path.lineTo(cornerTopRight.x, cornerTopRight.y);
            canvas.drawPath(path, framePaint);
            // Each handle drawable is centred on its control point.
            controlDrawable.setBounds(controlPoint1.x - controlWidth / 2,
                    controlPoint1.y - controlHeight / 2, controlPoint1.x
                            + controlWidth / 2, controlPoint1.y
                            + controlHeight / 2);
            controlDrawable.draw(canvas);

            controlDrawable2.setBounds(controlPoint2.x - controlWidth / 2,
                    controlPoint2.y - controlHeight / 2, controlPoint2.x
                            + controlWidth / 2, controlPoint2.y
                            + controlHeight / 2);
            controlDrawable2.draw(canvas);
        }
        // Calling updateLayout on every draw keeps the view's bounds in step with scale and
        // rotation changes made during the gesture.
        updateLayout();
    }

    /**
     * Only acts when an image is set: it sizes the frame from the image or the measured child,
     * recomputes corners and bounds, updates imageMatrix, then redraws and lays out.
     */
    private void updateMatrix() {
        if (image != null) {
            int width = (int) (image.getWidth() * imageScale);
            int height = (int) (image.getHeight() * imageScale);

            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // An unmeasured child (zero width or height) falls back to the image size times
                // the scale.
                if (child.getWidth() != 0 && child.getHeight() != 0) {
                    // When the child has been measured, its scaled width gets 100 extra pixels
                    // here; onDraw does not add them.
                    width = (int) (child.getWidth() * imageScale) + 100;
                    height = (int) (child.getHeight() * imageScale);
                }
            }
            computeCorners(-framePadding, -framePadding, width + framePadding,
                    height + framePadding, imageDegree);

            // The post operations are applied to imageMatrix as it already stands, in the order
            // scale, rotate about half the frame size, then shift by the bounds offset plus half a
            // handle.
            imageMatrix.postScale(imageScale, imageScale);
            imageMatrix.postRotate(imageDegree % 360, width / 2, height / 2);
            imageMatrix.postTranslate(imageOffsetX + controlWidth / 2,
                    imageOffsetY + controlHeight / 2);
            invalidate();

            // Redraws and lays out again so the view's size follows the new bounding box.
            updateLayout();
        }
    }

    /**
     * Every event is consumed. DOWN picks a mode by hit test, MOVE applies it, POINTER_DOWN and
     * POINTER_UP switch to and from pinch, and UP handles taps and the edit handle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits so the POINTER_DOWN and POINTER_UP cases match for
        // any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                downTime = System.currentTimeMillis();
                // The touch point is converted from view-local to parent coordinates, the space
                // centerPoint uses.
                lastTouch.set(event.getX() + layoutLeft, event.getY()
                        + layoutTop);
                // Hit testing uses view-local coordinates because the control points are in view
                // space.
                status = hitTest(event.getX(), event.getY());
                Logger.error("aaa", "mStatus:" + status);
                // Kept as a snapshot of imageMatrix; the touch code below does not read it back.
                savedMatrix.set(imageMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                // A second finger always switches to pinch mode, whatever DOWN chose.
                status = STATUS_SCALE_ROTATE;
                // Distance and angle between the two fingers become the baseline the pinch is
                // measured against.
                initialDistance = getPointerDistance(event);
                initialAngle = getPointerAngle(event);
                savedMatrix.set(imageMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                currentTouch.set(event.getX() + layoutLeft, event.getY()
                        + layoutTop);
                // Any scale or rotate gesture also turns on edit mode.
                if (status == STATUS_SCALE_ROTATE) {
                    if (!editable) {
                        setEditable(true);
                    }
                    // Half the content size defines the scale-1 radius; the child's half-size is
                    // used when there is no image or the image has a non-zero half-size.
                    int width = image != null ? image.getWidth() / 2 : 0;
                    int height = image != null ? image.getHeight() / 2 : 0;
                    if (getChildCount() > 0) {
                        View child = getChildAt(0);
                        // The child's half-size is used when there is no image, or when the
                        // image's half-size is non-zero in both directions.
                        if (image == null || (width != 0 && height != 0)) {
                            width = child.getWidth() / 2;
                            height = child.getHeight() / 2;
                        }
                    }

                    float scale = 0;
                    if (pointerCount < 2) {
                        // One finger on the handle: the scale is the finger's distance from the
                        // centre over the half-diagonal. Example: a 100x75 half-size gives radius
                        // 125, and a finger 250 px from the centre gives scale 2.
                        float radius = (float) Math.sqrt(width * width + height
                                * height);
                        scale = distance(centerPoint, currentTouch) / radius;

                        double a = distance(centerPoint, lastTouch);
                        double b = distance(lastTouch, currentTouch);
                        double c = distance(centerPoint, currentTouch);

                        // Law of cosines for the angle at the centre between the last and current
                        // touch points; a, b, c are the three side lengths.
                        double d = (a * a + c * c - b * b) / (2 * a * c);
                        // Rounding can push the cosine slightly above 1, which would make acos
                        // return NaN, so it is capped.
                        if (d >= 1) {
                            d = 1;
                        }
                        double radians = Math.acos(d);
                        float degrees = (float) toDegrees(radians);

                        PointF point1 = new PointF(lastTouch.x - centerPoint.x,
                                lastTouch.y - centerPoint.y);
                        PointF point2 = new PointF(currentTouch.x
                                - centerPoint.x, currentTouch.y - centerPoint.y);
                        // The sign of the 2D cross product of the two centre-relative vectors
                        // gives the turn direction, so the unsigned acos angle is added or
                        // subtracted.
                        if (point1.x * point2.y - point1.y * point2.x < 0) {
                            imageDegree += -degrees;
                        } else {
                            imageDegree += degrees;
                        }
                    } else {
                        // With two fingers, rotation follows the change in angle of the line
                        // between them, measured from the gesture's start.
                        imageDegree = initialDegree + getPointerAngle(event)
                                - initialAngle;
                        currentScale = getPointerDistance(event);
                        // Pinch scale is additive: the start scale plus the distance ratio minus
                        // one. Example: start 1.2, fingers from 100 px to 150 px apart gives 1.2 +
                        // 1.5 - 1 = 1.7.
                        scale = initialScale + currentScale/initialDistance - 1;
                        Logger.debug("rotation---scale----->", getPointerAngle(event) + "----" + scale + "----" + currentScale+"----"+initialDistance+"----");
                    }
                    // The result is clamped to [MIN_SCALE, MAX_SCALE], so values of 0.5 or less
                    // become 0.5 and 3 or more become 3.
                    if (scale <= MIN_SCALE) {
                        scale = MIN_SCALE;
                    } else if (scale >= MAX_SCALE) {
                        scale = MAX_SCALE;
                    }
                    imageScale = scale;
                    updateMatrix();
                } else if (status == STATUS_MOVE) {
                    // A drag moves the centre by the finger's movement in parent coordinates.
                    centerPoint.x += currentTouch.x - lastTouch.x;
                    centerPoint.y += currentTouch.y - lastTouch.y;
                    // For one brand and one model string, edit mode turns on only when a single
                    // move event shifts the centre by more than 10 px on either axis; other
                    // devices turn it on with any move.
                    if(Build.BRAND.equals("nubia") || Build.MODEL.equals("Redmi Note 3")) {
                        if(savedCenterPoint.x != 0 || savedCenterPoint.y != 0) {
                            if(Math.abs(centerPoint.x - savedCenterPoint.x) > 10 || Math.abs(centerPoint.y - savedCenterPoint.y) > 10) {
                                if(!editable) {
                                    setEditable(true);
                                }
                            }
                        }
                    } else {
                        if(!editable) {
                            setEditable(true);
                        }
                    }
                    // Storing the centre marks the frame as moved, which turns on parent-edge
                    // clamping in updateLayout.
                    savedCenterPoint.set(centerPoint);
                    updateLayout();
                }
                lastTouch.set(currentTouch);
                break;

            case MotionEvent.ACTION_UP:
                // A touch that started on the second handle (STATUS_EDIT) only fires the edit
                // listener; status and pointerCount are left as they are until the next DOWN.
                if (status == 4) {
                    if (editClickListener != null) {
                        editClickListener.onEditClick();
                    }
                    break;
                }
                // Other releases reset the gesture, then check for a short tap.
                pointerCount = 0;
                status = STATUS_IDLE;
                long delta = System.currentTimeMillis() - downTime;
                // A release within 200 ms of DOWN counts as a tap.
                if (delta <= 200) {
                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);
                    Region region = new Region();
                    // The frame path is turned into a Region clipped to its own bounds, so a tap
                    // can be tested against the rotated quad and not just its bounding rectangle.
                    region.setPath(path,
                            new Region((int) rectF.left, (int) rectF.top,
                                    (int) rectF.right, (int) rectF.bottom));
                    // Uses view-local coordinates, the same space the path was drawn in.
                    boolean contains = region.contains((int) event.getX(),
                            (int) event.getY());
                    // A tap inside the frame first turns on edit mode; later taps while editable
                    // go to the click listener. Taps outside have no effect.
                    if (contains) {
                        if (!editable) {
                            setEditable(true);
                        } else {
                            if (clickListener != null) {
                                clickListener.onClick();
                            }
                        }
                    } else {
                        if (editable) {

                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch moves to an idle-like status, so the remaining
                // finger neither drags nor scales.
                pointerCount--;
                status = STATUS_POINTER_UP;
                // The current scale and rotation become the baseline for the next pinch, so it
                // continues from where this one stopped.
                initialScale = imageScale;
                initialDegree = imageDegree;
                break;
        }
        return true;
    }

    /**
     * Rotates the rectangle (l,t)-(r,b) about its centre, measures the rotated bounding box, then
     * shifts all corners so the box starts at half a handle size from the origin. Example:
     * (-1,-1)-(101,51) at 0 degrees gives bounds 102x52, a box centre of (50,25) and offsets
     * (1,1), so the top-left corner lands at (controlWidth/2, controlHeight/2).
     */
    private void computeCorners(int l, int t, int r, int b, float degree) {
        cornerTopLeft = new Point(l, t);
        cornerTopRight = new Point(r, t);
        cornerBottomRight = new Point(r, b);
        cornerBottomLeft = new Point(l, b);

        // Integer division, so odd spans round the centre toward zero.
        Point center = new Point((l + r) / 2, (t + b) / 2);
        cornerTopLeft = rotatePoint(center, cornerTopLeft, degree);
        cornerTopRight = rotatePoint(center, cornerTopRight, degree);
        cornerBottomRight = rotatePoint(center, cornerBottomRight, degree);
        cornerBottomLeft = rotatePoint(center, cornerBottomLeft, degree);

        // The extremes of the four rotated corners give the axis-aligned bounding size that
        // updateLayout uses.
        int maxX = max(cornerTopLeft.x, cornerTopRight.x,
                cornerBottomRight.x, cornerBottomLeft.x);
        int minX = min(cornerTopLeft.x, cornerTopRight.x,
                cornerBottomRight.x, cornerBottomLeft.x);
        boundsWidth = maxX - minX;
        int maxY = max(cornerTopLeft.y, cornerTopRight.y,
                cornerBottomRight.y, cornerBottomLeft.y);
        int minY = min(cornerTopLeft.y, cornerTopRight.y,
                cornerBottomRight.y, cornerBottomLeft.y);
        boundsHeight = maxY - minY;
        Point centerBounds = new Point((maxX + minX) / 2, (maxY + minY) / 2);
        // Offset that moves the box centre to half the box size, putting the box's top-left at the
        // origin.
        imageOffsetX = boundsWidth / 2 - centerBounds.x;
        imageOffsetY = boundsHeight / 2 - centerBounds.y;

        // A further half-handle shift leaves room for a handle centred on any corner.
        int offsetX = controlWidth / 2;
        int offsetY = controlHeight / 2;
        cornerTopLeft.x += imageOffsetX + offsetX;
        cornerTopRight.x += imageOffsetX + offsetX;
        cornerBottomRight.x += imageOffsetX + offsetX;
        cornerBottomLeft.x += imageOffsetX + offsetX;
        cornerTopLeft.y += imageOffsetY + offsetY;
        cornerTopRight.y += imageOffsetY + offsetY;
        cornerBottomRight.y += imageOffsetY + offsetY;
        cornerBottomLeft.y += imageOffsetY + offsetY;

        // The handle positions are the shifted corners for each configured location.
        controlPoint1 = getCornerPoint(controlLocation);
        controlPoint2 = getCornerPoint(controlLocation2);
    }

    /**
     * Maps a location constant to the matching corner; unknown values fall back to the top-left
     * corner.
     */
    private Point getCornerPoint(int location) {
        Point point;
        switch (location) {
            case POSITION_LEFT_TOP:
                point = cornerTopLeft;
                break;
            case POSITION_RIGHT_TOP:
                point = cornerTopRight;
                break;
            case POSITION_RIGHT_BOTTOM:
                point = cornerBottomRight;
                break;
            case POSITION_LEFT_BOTTOM:
                point = cornerBottomLeft;
                break;
            default:
                point = cornerTopLeft;
                break;
        }
        return point;
    }

    /**
     * Sorts the boxed arguments and returns the last; min returns the first. Both sort the varargs
     * array in place through the list view.
     */
    public int max(Integer... a) {
        List list = Arrays.asList(a);
        Collections.sort(list);
        return (Integer) list.get(list.size() - 1);
    }

    public int min(Integer... a) {
        List list = Arrays.asList(a);
        Collections.sort(list);
        return (Integer) list.get(0);
    }

    /**
     * Rotates a point about a centre by degree degrees. It finds the point's polar angle by
     * quadrant with asin, adds the degree, and converts back with rounding. Example: centre (0,0),
     * point (10,0), 90 degrees gives (0,10), a clockwise turn on a y-down screen. A point equal to
     * the centre is returned as the same object.
     */
    public static Point rotatePoint(Point center, Point point, float degree) {
        Point v = new Point();
        v.x = point.x - center.x;
        v.y = point.y - center.y;

        double radians = 0d;
        Point p = new Point();
        double radius = Math.sqrt(v.x * v.x + v.y * v.y);
        if (v.x != 0 || v.y != 0) {
            // Each branch adds the quadrant's base angle (0, 90, 180 or 270 degrees in radians) to
            // the asin of the side measured from that base axis, giving an angle in [0, 2π).
            if (v.x >= 0 && v.y >= 0) {
                radians = Math.asin(v.y / radius);
            } else if (v.x < 0 && v.y >= 0) {
                radians = Math.PI / 2 + Math.asin(Math.abs(v.x) / radius);
            } else if (v.x < 0 && v.y < 0) {
                radians = Math.PI + Math.asin(Math.abs(v.y) / radius);
            } else if (v.x >= 0 && v.y < 0) {
                radians = Math.PI * 3 / 2 + Math.asin(v.x / radius);
            }

            // Degrees are added in degree space and converted back; there is no need to wrap since
            // cos and sin are periodic.
            radians = toRadians(toDegrees(radians) + degree);
            // Rounding to int keeps corners on whole pixels, so repeated rotation can drift by up
            // to half a pixel per axis.
            p.x = (int) Math.round(radius * Math.cos(radians));
            p.y = (int) Math.round(radius * Math.sin(radians));

            p.x += center.x;
            p.y += center.y;

            point = p;
        }
        return point;
    }

    public static double toDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * Returns scale/rotate for touches near the first handle, edit for touches near the second,
     * and move for everything else. With a 48x48 handle the hit radius is 25 + 24 = 49 px.
     */
    private int hitTest(float x, float y) {
        PointF point = new PointF(x, y);
        PointF control1 = new PointF(controlPoint1);
        PointF control2 = new PointF(controlPoint2);
        float distanceCp1 = distance(point, control1);
        float distanceCp2 = distance(point, control2);
        // The first handle is tested first, so where the two touch areas overlap, scale/rotate
        // wins.
        if (distanceCp1 < TOUCH_SLOP + Math.min(controlWidth / 2, controlHeight / 2)) {
            return STATUS_SCALE_ROTATE;
        }
        else if(distanceCp2 < TOUCH_SLOP + Math.min(controlWidth2 / 2, controlHeight2 / 2)) {
            return STATUS_EDIT;
        } else {
            return STATUS_MOVE;
        }
    }

    public float getImageDegree() {
        return imageDegree;
    }

    /**
     * Setters for rotation and scale skip work when the value is unchanged; otherwise they
     * recompute via updateMatrix, which does nothing without an image.
     */
    public void setImageDegree(float degree) {
        if (imageDegree != degree) {
            imageDegree = degree;
            updateMatrix();
        }
    }

    public float getImageScale() {
        return imageScale;
    }

    public void setImageScale(float scale) {
        if (imageScale != scale) {
            imageScale = scale;
            updateMatrix();
        }
    }

    public Drawable getControlDrawable() {
        return controlDrawable;
    }

    public Drawable getControlDrawable2() {
        return controlDrawable2;
    }

    /**
     * Replacing a handle drawable also refreshes its cached size, which feeds layout spacing and
     * hit radius.
     */
    public void setControlDrawable(Drawable controlDrawable) {
        this.controlDrawable = controlDrawable;
        this.controlWidth = controlDrawable.getIntrinsicWidth();
        this.controlHeight = controlDrawable.getIntrinsicHeight();
        updateMatrix();
    }

    public void setControlDrawable2(Drawable controlDrawabl2) {
        this.controlDrawable2 = controlDrawabl2;
        this.controlWidth2 = controlDrawabl2.getIntrinsicWidth();
        this.controlHeight2 = controlDrawabl2.getIntrinsicHeight();
        updateMatrix();
    }

    public int getFramePadding() {
        return framePadding;
    }

    /**
     * The argument is in dp and is stored converted to pixels, so getFramePadding returns pixels.
     */
    public void setFramePadding(int framePadding) {
        if (this.framePadding != framePadding) {
            this.framePadding = (int) android.util.TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, framePadding,
                            displayMetrics);
            updateMatrix();
        }
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int frameColor) {
        if (this.frameColor != frameColor) {
            this.frameColor = frameColor;
            framePaint.setColor(frameColor);
            invalidate();
        }
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Like the padding, the width is given in dp and stored and applied to the paint in pixels.
     */
    public void setFrameWidth(int frameWidth) {
        if (this.frameWidth != frameWidth) {
            this.frameWidth = (int) android.util.TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, frameWidth, displayMetrics);
            framePaint.setStrokeWidth(this.frameWidth);
            invalidate();
        }
    }

    public void setControlLocation(int controlLocation) {
        if (this.controlLocation != controlLocation) {
            this.controlLocation = controlLocation;
            updateMatrix();
        }
    }

    public int getControlLocation() {
        return controlLocation;
    }

    /**
     * Returns the live centre object; drags change it in place.
     */
    public PointF getCenterPoint() {
        return centerPoint;
    }

    /**
     * Keeps the caller's object as the live centre, so later drags mutate it; only the layout is
     * refreshed, not the corners.
     */
    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
        updateLayout();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Edit mode controls only whether the frame and handles are drawn.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    /**
     * Euclidean distance between two points.
     */
    private float distance(PointF point1, PointF point2) {
        float dx = point2.x - point1.x;
        float dy = point2.y - point1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Distance between pointers 0 and 1. If the second pointer is rejected with
     * IllegalArgumentException, the preset 1 and 1 remain and the result is √2, about 1.41.
     */
    private float getPointerDistance(MotionEvent event) {
        float x = 1;
        float y = 1;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, from atan2, so within [-180,
     * 180]. The start and current values are subtracted, so only changes matter.
     */
    private float getPointerAngle(MotionEvent event) {
        // On failure the angle falls back to 1 radian, about 57.3 degrees.
        double radians = 1;
        try {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            radians = Math.atan2(y, x);
        } catch (IllegalArgumentException e) {
            radians = 1;
            e.printStackTrace();
        }
        return (float) Math.toDegrees(radians);
    }

    /**
     * 根据绘制矩阵计算图片4个顶点和宽度，目前始终返回false
     */
    private boolean isOutOfBounds() {
        boolean isOutOfBounds = false;
        float[] f = new float[9];
        drawMatrix.getValues(f);
        // 图片4个顶点的坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * image.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * image.getWidth() + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * image.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * image.getHeight() + f[5];
        float x4 = f[0] * image.getWidth() + f[1] * image.getHeight() + f[2];
        float y4 = f[3] * image.getWidth() + f[4] * image.getHeight() + f[5];
        // 图片现宽度
        double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return isOutOfBounds;
    }
}
