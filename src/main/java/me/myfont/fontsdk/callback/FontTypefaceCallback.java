package me.myfont.fontsdk.callback;

import android.graphics.Typeface;

/**
 * Result of turning a font into a Typeface; the url identifies which font it is.
 */
public interface FontTypefaceCallback {

    /**
     * font convert to Typeface success
     *
     * @param url
     * @param typeface
     */
    void onSuccess(String url, Typeface typeface);

    /**
     * font convert to Typeface failed
     */
    void onFailed();
}
