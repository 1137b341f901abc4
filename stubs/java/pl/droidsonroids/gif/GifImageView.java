// Stand-in for android-gif-drawable's GifImageView (not loadable here): an ImageView that shows an
// android:src GIF from its layout as an animated GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSource(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadSource(attrs);
    }

    // ImageView has already set android:src as a still image; a GIF source replaces it.
    private void loadSource(AttributeSet attrs) {
        // Only android:src is read here; the library's view also animates GIF backgrounds and GIFs
        // set with setImageResource.
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId == 0 || isInEditMode()) {
            return;
        }
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException | RuntimeException e) {
            // Not a GIF (or not a raw file): the still image stays.
        }
    }
}
