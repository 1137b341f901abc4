package me.myfont.show.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The EditText with a clear button under the name the wallpaper text and nickname screens use.
 */
public class DeleteEditText extends EditTextWithClear {

    /**
     * This adds nothing, so layouts using either class name behave the same.
     */
    public DeleteEditText(Context context) {
        super(context);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
