/*
 * Converts between dp, sp and pixels with the context's DisplayMetrics, and reports the screen
 * size, all in static methods with no state. dpToPx does the work for its aliases dip2px and
 * dp2px, and getScreenHeight reads its value from getScreenSize.
 */
package me.myfont.show.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Conversions between dp, sp and pixels, and the screen size, from the context's display metrics.
 */
public class DensityUtil2 {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so text sizes follow it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToSp(Context context, float px) {
        // Unlike pxToDp, this is left unrounded.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Width in x, height in y, in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }
}
