// Stand-in for youth banner's ImageLoader (not served): the app's subclass puts one page's image into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the image behind {@code path} (whatever the app handed to Banner.setImages) into
 * {@code imageView}; Banner calls it once per page.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
