/*
 * Cuts a TextView's text short so that it fits a maximum height. A hidden TextView built from the
 * same attributes and given a fixed width from resources is filled with candidate text and
 * measured. setAdaptText drops trailing characters one at a time until that measured height is
 * within the limit, then shows the result on this view at the unchanged text size.
 */
package me.myfont.show.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.myfont.show.R;

/**
 * 截断文本使其适应最大高度.
 *
 */
public class AutoAdaptTextView extends TextView {

    private static final String TAG = "AutoAdaptTextView";

    private int maxWidth;

    private int maxHeight;

    private TextView measureView;

    public AutoAdaptTextView(Context context) {
        super(context);
        initMeasureView(context, null);
    }

    public AutoAdaptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMeasureView(context, attrs);
    }

    public AutoAdaptTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMeasureView(context, attrs);
    }

    private void initMeasureView(Context context, AttributeSet attrs) {
        measureView = new TextView(context, attrs);
        initMeasureWidth();
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // Only stores the limit for setAdaptText; the superclass is not called, so the view's own
        // maximum height stays as it was.
        this.maxHeight = maxHeight;
    }

    /**
     * 适配letterSpacing
     */
    public void setAdaptLetterSpacing(float letterSpacing) {
        // Below API 21 nothing changes. On newer levels the spacing also goes to the measuring
        // view, so measured heights match what is shown.
        if (Build.VERSION.SDK_INT >= 21) {
            setLetterSpacing(letterSpacing);
            measureView.setLetterSpacing(letterSpacing);
        }
    }

    private void initMeasureWidth() {
        maxWidth = getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        measureView.setLayoutParams(params);
    }

    /**
     * 根据最大高度截断文本.
     */
    public void setAdaptText(CharSequence text) {
        // This keeps the size in pixels and passes it to setTextSize with the pixel unit.
        float currentTextSize = getTextSize();
        measureView.setText(text);
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        // A zero limit, including one never set, is replaced by the resource default on first use.
        if (maxHeight == 0) {
            maxHeight = getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_height);
        }
        int subLength = text.length();
        CharSequence subText = null;
        if (maxHeight < getMeasuredViewHeight()) { //减字操作
            // Each pass shortens the text by one character and re-measures; the pre-decrement
            // stops at two characters, e.g. a five-character text is tried at 4, 3, then 2. With
            // two characters or fewer the body never runs and subText stays null.
            while (maxHeight < getMeasuredViewHeight() && --subLength > 1) {
                subText = text.subSequence(0, subLength);
                measureView.setText(subText);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            setText(subText);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            setText(text);
        }
    }

    private int getMeasuredViewHeight() {
        int heightMeasureSpec = 0;
        int widthMeasureSpec = 0;
        // Measuring width is the fixed maxWidth resource, not the view's current width. This lets
        // it work before layout. measureView takes this view's padding from the same attributes.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        measureView.measure(widthMeasureSpec, heightMeasureSpec);
        return measureView.getMeasuredHeight();
    }

}
