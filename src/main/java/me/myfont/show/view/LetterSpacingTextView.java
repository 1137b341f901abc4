/*
 * A TextView that widens the gaps between letters by putting a non-breaking space after every
 * character but the last and scaling each space horizontally. The unspaced text is kept in a field
 * and returned by getText. The displayed text is rebuilt whenever the text or the spacing changes.
 */
package me.myfont.show.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import me.myfont.show.AppAttrs;

public class LetterSpacingTextView extends TextView {

    private float spacing = Defaults.DEFAULT_SPACING;
    private CharSequence text = "";

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public float getSpacing() {
        return spacing;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.LetterSpacingTextView);
        // Index 1 holds the text and index 0 the spacing. The text is stored directly, and
        // setSpacing then builds the display text. If the text attribute is absent, the stored
        // text becomes null and applySpacing returns without changing the display.
        text = typedArray.getString(1);
        setSpacing(typedArray.getFloat(0, Defaults.DEFAULT_SPACING));
        typedArray.recycle();
    }


    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The raw text is stored here, and the display goes through applySpacing instead of the
        // normal path. The given buffer type is not used; the displayed text is always spannable.
        this.text = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return this.text;
    }

    /**
     * Puts a non-breaking space between characters and scales each space by the spacing.
     */
    private void applySpacing() {
        if (this == null || this.text == null) return;
        // Empty text produces an empty string with no spans. A single character gets no space.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // The spaces sit at odd indices. The scale is (spacing + 1) / 10, so the default
            // spacing 0 draws each space at a tenth of its width and spacing 9 at full width. For
            // example, "ab" becomes "a", a space and "b", with the span on index 1.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public class Defaults {

        public static final float DEFAULT_SPACING = 0f;
    }
}
