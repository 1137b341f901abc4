/*
 * Draws a palette as a row or column of color cells and lets the user pick one by lifting a finger
 * on a cell. Cell size comes from updateCellSize, which setColors and onSizeChanged both run.
 * onMeasure, both draw paths and colorAt step through the cells with that size, so they agree on
 * where each cell lies. The selection is kept as a color value, not an index. It is drawn as the
 * one cell at full thickness, reported to the listener on each set, and saved across state restore
 * together with hasSelection.
 */
package me.myfont.show.view.LineColorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.myfont.show.AppAttrs;
import me.myfont.show.util.DensityUtil2;

public class LineColorPicker extends View {
    private int height;
    private int width;
    private int cellSize;
    private Rect cellRect;
    private Paint paint;
    /**
     * Palette shown, held by reference from setColors. It must not be empty once setColors runs,
     * which reads colors[0].
     */
    int[] colors;
    /**
     * False until the first accepted setSelectedColor or a restore. Until then no cell is drawn at
     * full size, even though selectedColor holds a value.
     */
    boolean hasSelection;
    private int selectedColor;
    private OnColorChangedListener listener;

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    private int orientation;
    private Context context;

    public LineColorPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Defaults
        if (isInEditMode()) {
            // The layout editor shows a default palette. At run time a one-element array stands
            // until the colors attribute or setColors supplies one.
            colors = DefaultPalette.COLORS;
        } else {
            colors = new int[1];
        }
        cellRect = new Rect();
        hasSelection = false;
        selectedColor = 0;
        orientation = ORIENTATION_HORIZONTAL;

        this.pressed = false;

        // context must be set before the attribute block below, because setColors calls
        // updateCellSize, which converts 40 dp with it.
        this.context = context;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // Load the custom attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                AppAttrs.Styleables.LineColorPicker, 0, 0);
        try {
            // index 0: orientation
            orientation = a.getInteger(0, 0);

            if (!isInEditMode()) {
                // index 1: colors array resource
                final int colorsId = a.getResourceId(1, -1);
                // A missing attribute yields -1, so the check skips it and the current palette
                // stays.
                if (colorsId > 0) {
                    setColors(context.getResources().getIntArray(colorsId));
                }
            }

            // index 2: initially selected position
            final int selected = a.getInteger(2, -1);
            // The bound check uses the palette just loaded. Selecting here notifies nobody, as no
            // listener can be set yet.
            if (selected != -1 && selected < (getColors() != null ? getColors().length : 0)) {
                setSelectedColorPosition(selected);
            }
        } finally {
            // The TypedArray is recycled even if reading throws.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Horizontal width is cellSize times the cell count. For example, 40 dp cells and 5 colors
        // give 200 dp. cellSize stays 0 until setColors or onSizeChanged runs. Vertical width
        // comes from the measure spec.
        final int width = orientation == ORIENTATION_VERTICAL
                ? getDefaultSize(0, widthMeasureSpec) : cellSize * colors.length;
        setMeasuredDimension(width, getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Any value other than ORIENTATION_HORIZONTAL takes the vertical path here.
        if (orientation == ORIENTATION_HORIZONTAL) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }


    private void drawVertical(final Canvas canvas) {
        cellRect.left = 0;
        cellRect.top = 0;
        cellRect.right = canvas.getWidth();
        cellRect.bottom = 0;
        // Unselected cells are inset by 8% of the width on each side. For example, width 200 gives
        // th 16, so they span x 16 to 184 while the selected cell spans 0 to 200.
        int th = Math.round(canvas.getWidth() * 0.08f);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Each cell starts where the last one ended, so cells stack from the top in palette
            // order.
            cellRect.top = cellRect.bottom;
            cellRect.bottom += cellSize;

            // Matching is by color value, so if the palette repeats the selected color, every copy
            // is drawn full width.
            if (hasSelection && colors[i] == selectedColor) {
                cellRect.left = 0;
                cellRect.right = canvas.getWidth();
            } else {
                cellRect.left = th;
                cellRect.right = canvas.getWidth() - th;
            }
            canvas.drawRect(cellRect, paint);
        }
    }

    private void drawHorizontal(final Canvas canvas) {
        cellRect.left = 0;
        cellRect.top = 0;
        cellRect.right = 0;
        cellRect.bottom = canvas.getHeight();
        // With height 50, th is round(4.0) = 4: unselected cells run from y 4 to 46 and the
        // selected one from 0 to 50. Cell i covers x from i*cellSize to (i+1)*cellSize.
        int th = Math.round(canvas.getHeight() * 0.08f);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            cellRect.left = cellRect.right;
            cellRect.right += cellSize;

            if (hasSelection && colors[i] == selectedColor) {
                cellRect.top = 0;
                cellRect.bottom = canvas.getHeight();
            } else {
                cellRect.top = th;
                cellRect.bottom = canvas.getHeight() - th;
            }
            canvas.drawRect(cellRect, paint);
        }
    }

    private void notifyColorChanged(final int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    private boolean pressed;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
                // Selection happens on any ACTION_UP, whether or not pressed is set; pressed only
                // decides whether performClick runs.
                setSelectedColor(colorAt(event.getX(), event.getY()));
                if (pressed) {
                    performClick();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;

            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                break;
        }
        // Returning true for every event keeps this view as the gesture target, so ACTION_UP
        // reaches it.
        return true;
    }

    /**
     * Walks the cells with inclusive bounds on both sides, so a touch on a shared edge goes to the
     * earlier cell: with cellSize 80, x 80 gives cell 0 and x 81 gives cell 1. A touch past the
     * last cell returns selectedColor, which setSelectedColor then re-selects and reports again if
     * it is in the palette.
     */
    private int colorAt(final float x, final float y) {
        int left = 0;
        if (orientation == ORIENTATION_HORIZONTAL) {
            for (int i = 0; i < colors.length; i++) {
                final int right = left + cellSize;
                if (left <= x && right >= x) {
                    return colors[i];
                }
                left += cellSize;
            }
        } else {
            for (int i = 0; i < colors.length; i++) {
                final int right = left + cellSize;
                if (y >= left && y <= right) {
                    return colors[i];
                }
                left += cellSize;
            }
        }
        return selectedColor;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Only the selection is saved, not the palette. After restore, the highlight shows only if
        // the palette then set contains the saved color.
        ss.selectedColor = selectedColor;
        ss.hasSelection = hasSelection;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Fields are set directly, with no invalidate and no listener call.
        selectedColor = ss.selectedColor;
        hasSelection = ss.hasSelection;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        width = w;
        // height feeds the vertical cell size, so it must be stored before updateCellSize runs.
        height = h;
        updateCellSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * @return Currently selected color
     */
    public int getColor() {
        return selectedColor;
    }

    /**
     * Set currently selected color to provided color. Has affect only if color
     * is found in selected palette.
     *
     * @param color to be selected
     */
    public void setSelectedColor(final int color) {
        // Colors not in the palette are ignored. An accepted color notifies the listener even if
        // it equals the current one.
        if (containsColor(colors, color)) {
            selectedColor = color;
            hasSelection = true;
            invalidate();
            notifyColorChanged(selectedColor);
        }
    }

    /**
     * Set currently selected color by providing position in current palette.
     */
    public void setSelectedColorPosition(final int position) {
        // position must lie within the palette, as colors is indexed directly.
        setSelectedColor(colors[position]);
    }

    /**
     * Set given colors as the current picker palette.
     *
     * @param colors to be displayed
     */
    public void setColors(final int[] colors) {
        // Stores the array itself, so later changes to it show on the next draw. A selection no
        // longer in the palette falls back to colors[0] without notifying the listener, while
        // hasSelection keeps its value, so a picker that had a selection highlights the first
        // cell.
        this.colors = colors;

        if (!containsColor(colors, selectedColor)) {
            selectedColor = colors[0];
        }
        updateCellSize();
        invalidate();
    }

    private int updateCellSize() {
        if (orientation == ORIENTATION_HORIZONTAL) {
            // Horizontal cells are a fixed 40 dp whatever the view size; onMeasure then sizes the
            // width to fit all of them.
            cellSize = DensityUtil2.dpToPx(context, 40f);
        } else {
            // Vertical cells split the height evenly, rounded. Height 300 with 4 colors gives 75;
            // with 7 colors, round(42.86) = 43, and 7 * 43 = 301, so the last cell ends one pixel
            // past the bottom.
            cellSize = Math.round(height / (colors.length * 1f));
        }
        return cellSize;
    }

    /**
     * @return Colors in the current picker palette
     */
    public int[] getColors() {
        return colors;
    }

    /**
     * Linear scan. It decides whether a color may be selected and whether selectedColor survives a
     * palette change.
     */
    private boolean containsColor(final int[] palette, final int color) {
        boolean contains = false;
        for (int i = 0; i < palette.length; i++) {
            if (palette[i] == color) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Set listener to be notified of color changes.
     */
    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Carries the selection through the platform's state save, with the parent's state written to
     * the parcel first.
     */
    static class SavedState extends BaseSavedState {
        int selectedColor;
        boolean hasSelection;

        /**
         * Constructor called from {@link LineColorPicker#onSaveInstanceState()}
         */
        SavedState(final Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(final Parcel in) {
            super(in);
            selectedColor = in.readInt();
            // Read in the same order writeToParcel writes: the color, then the flag as 1 or 0.
            hasSelection = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedColor);
            out.writeInt(hasSelection ? 1 : 0);
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }
}
