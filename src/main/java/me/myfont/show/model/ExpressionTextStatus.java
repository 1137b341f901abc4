package me.myfont.show.model;

/**
 * Edit state of one item on the expression screen (a text bubble or a picture sticker), kept as
 * the item view's tag so the style and effect panels can be synced when the item is selected.
 */
public class ExpressionTextStatus {

    /**
     * Opacity 0..255; a new item starts fully opaque.
     */
    private int alpha = 255;
    /**
     * Both are false by default, so a new item starts upright and regular.
     */
    private boolean textBold;
    private boolean textItalic;
    /**
     * 0 = left, 1 = center, 2 = right; a new bubble starts centred.
     */
    private int textAlign = 1;
    private float strokeWidth;

    public int getAlpha() {
        return alpha;
    }

    /**
     * Stored as given; nothing here clamps it to 0..255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public boolean isTextItalic() {
        return textItalic;
    }

    public void setTextItalic(boolean textItalic) {
        this.textItalic = textItalic;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        // Here 1 means centre and 2 right, unlike WallpaperTextStatus, where 1 is right and 2
        // centre.
        this.textAlign = textAlign;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
