/*
 * Holds one icon as an int id plus an optional Bitmap and Drawable, each set and read on its own
 * with no checks; the no-argument constructor leaves the id at 0 and both images null.
 */
package me.myfont.show.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class IconHolder {

    private int iconId;
    private Bitmap bitmap;
    private Drawable drawable;

    public IconHolder() {
    }

    public IconHolder(int iconId) {
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
