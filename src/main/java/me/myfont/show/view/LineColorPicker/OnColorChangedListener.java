package me.myfont.show.view.LineColorPicker;

/**
 * Listener interface to publish which color is selected within the
 * picker.
 */
public interface OnColorChangedListener {
    /**
     * newColor is a palette value. This is called on every selection, even when the value is
     * unchanged.
     */
    void onColorChanged(int newColor);
}
