package me.myfont.fontsdk.callback;

/**
 * Reports the outcome of changing the font.
 */
public interface FontChangeCallback {

    /**
     * when font change success
     */
    void onSuccess();

    /**
     * when font change failed
     *
     * @param hint
     */
    void onFailed(String hint);
}
