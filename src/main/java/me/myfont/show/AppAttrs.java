package me.myfont.show;

/**
 * The attribute sets of the app's own views (res/values/attrs.xml). The views read the values by
 * index, in the order the attributes are declared there.
 */
public final class AppAttrs {

    private AppAttrs() {
    }

    /**
     * The arrays come straight from R.styleable, so reordering attrs.xml shifts the indices listed
     * below.
     */
    public static final class Styleables {

        /** 0 spacing (float), 1 text (string) */
        public static final int[] LetterSpacingTextView = R.styleable.LetterSpacingTextView;

        /** 0 orientation (0 horizontal, 1 vertical), 1 colors (integer-array), 2 selectedColorIndex */
        public static final int[] LineColorPicker = R.styleable.LineColorPicker;

        /**
         * 0 src, 1 editable, 2 frameColor, 3 frameWidth, 4 framePadding, 5 degree, 6 scale,
         * 7 controlDrawable, 8 controlDrawable2, 9 controlLocation, 10 controlLocation2
         */
        public static final int[] MagicLinearLayout = R.styleable.MagicLinearLayout;

        /**
         * Holds constants only and is never instantiated.
         */
        private Styleables() {
        }
    }
}
