package me.myfont.show.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import me.myfont.show.R;

/**
 * EditText with a clear button at its right end, shown while it has focus and holds text; a tap on
 * the button empties it. A right drawable given in the layout is used as the button. It also tells
 * a listener the number of characters after every change of the text.
 */
public class EditTextWithClear extends EditText {

    public interface OnTextNumberChangeListener {
        /** number: the characters the text now has. */
        void onTextNumberChanged(int number);
    }

    private Drawable clearDrawable;
    private OnTextNumberChangeListener textNumberChangeListener;

    public EditTextWithClear(Context context) {
        super(context);
        init();
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable, in the order left, top, right, bottom.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.view_edit_clear);
        }
        // setCompoundDrawables uses the drawable's bounds as they stand. Without bounds the button
        // would be drawn with no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
                // This is also called for text set by code, not only for typing.
                if (textNumberChangeListener != null) {
                    textNumberChangeListener.onTextNumberChanged(s.length());
                }
            }
        });
    }

    public void setOnTextNumberChangeListener(OnTextNumberChangeListener listener) {
        textNumberChangeListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap only counts while the button is shown, meaning the right slot is filled.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area is the button's width, ending at the right padding. The vertical
            // position of the tap is not checked.
            int left = right - clearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                // Emptying the text runs afterTextChanged, so the button hides and the listener is
                // told 0.
                setText("");
                // Consuming the up stops the EditText from also moving the cursor for the same
                // tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearButton() {
        // Called from the constructor's chain too, before init has run.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
                drawables[3]);
    }
}
