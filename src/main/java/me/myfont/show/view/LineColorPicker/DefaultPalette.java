package me.myfont.show.view.LineColorPicker;

/**
 * The palette a LineColorPicker shows in the layout editor, before any colors are set: the app's
 * text colors (the same as R.array.seekbarcolors).
 */
public final class DefaultPalette {

    /**
     * These are opaque ARGB values. Keep them matching R.array.seekbarcolors by hand.
     */
    public static final int[] COLORS = {
            0xFF000000, 0xFFFFFFFF, 0xFFFD777E, 0xFFF9882B, 0xFFFFD400,
            0xFF5CC46E, 0xFF3AB0E2, 0xFF3F51B5, 0xFF9C27B0, 0xFF919191
    };

    private DefaultPalette() {
    }
}
