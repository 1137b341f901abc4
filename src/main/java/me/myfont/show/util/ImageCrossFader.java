/*
 * Swaps an ImageView's picture for a new bitmap with a one-second cross fade. It builds a
 * two-layer TransitionDrawable, or reuses one already on the view. Each call makes the previously
 * shown new image the old layer and puts the new bitmap on top.
 */
package me.myfont.show.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class ImageCrossFader {

    public static void crossFadeBitmap(ImageView imageView, Bitmap newImage){
        Drawable newOldImageDrawable = null;
        TransitionDrawable tDrawable = null;

        // when current Drawable is a Transition Drawable --> reuse this
        Drawable currentDrawable = imageView.getDrawable();
        // Reuse: layer 1 held the last new image, so it becomes the starting layer for this fade.
        if (currentDrawable instanceof TransitionDrawable)
        {
            tDrawable = (TransitionDrawable) currentDrawable;
            newOldImageDrawable = tDrawable.findDrawableByLayerId(tDrawable.getId(1));
        }
        // when current Drawable is a Bitmap Drawable show it as old Drawable
        else if (currentDrawable instanceof BitmapDrawable)
        {
            newOldImageDrawable = currentDrawable;
        }
        // otherwise start from a plain grey color
        else {
            // With no previous bitmap the fade starts from an opaque grey.
            newOldImageDrawable = new ColorDrawable(0xFFC2C2C2);
        }

        if (tDrawable == null)
        {
            // build the TransitionDrawable
            tDrawable = new TransitionDrawable(new Drawable[]
            {
                    newOldImageDrawable,
                    new BitmapDrawable(newImage)
            });

            // Layer ids equal the layer indexes, so later calls can find and replace layers
            // through getId(0) and getId(1).
            tDrawable.setId(0, 0);
            tDrawable.setId(1, 1);
            // Cross fade also fades the old layer out; without it the new image would only be
            // drawn over the old one.
            tDrawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(tDrawable);
        }
        else
        {
            // replace the image drawables
            tDrawable.setDrawableByLayerId(tDrawable.getId(0), newOldImageDrawable);
            tDrawable.setDrawableByLayerId(tDrawable.getId(1), new BitmapDrawable(newImage));
        }

        // startTransition restarts from layer 0, so each call replays the full 1000 ms fade.
        tDrawable.startTransition(1000);
    }
}
