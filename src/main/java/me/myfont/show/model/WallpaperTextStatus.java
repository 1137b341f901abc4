package me.myfont.show.model;

import java.io.Serializable;

/**
 * Edited look of one wallpaper text box: text, colour, alpha, size, alignment, bold and font. It
 * is kept on its WallpaperProperties, on the edit screen's preview view as its tag, and travels
 * between the make and edit screens as an intent extra.
 */
public class WallpaperTextStatus implements Serializable {

    /**
     * Fixed so a status passed between the make and edit screens deserializes across compatible
     * field changes.
     */
    private static final long serialVersionUID = 2790531784523871266L;

    private String text;
    /**
     * ARGB colour, black until set.
     */
    private int textColor = 0xFF000000;
    /**
     * Text alpha 0..255, applied over textColor; opaque until set.
     */
    private int alpha = 255;
    /**
     * Text size in dp (sp on the edit screen).
     */
    private float textSize;
    /**
     * Upper bound for the auto-fitting preview, in dp.
     */
    private float maxTextSize;
    /**
     * 0: left, 1: right, 2: centre (default).
     */
    private int textAlign = 2;
    private boolean textBold;
    /**
     * Local path of the box's own font, null when the box follows the group font.
     */
    private String textFont;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The colour keeps its own alpha byte; the alpha field is stored apart from it and nothing
     * here merges the two.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Nothing here clamps the alpha to 0..255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * 0 until set, as is maxTextSize; neither has a default size.
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public int getTextAlign() {
        return textAlign;
    }

    /**
     * Here 1 means right and 2 centre, unlike ExpressionTextStatus, where 1 is centre.
     */
    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public String getTextFont() {
        return textFont;
    }

    /**
     * Null sends the box back to the group font.
     */
    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    @Override
    public String toString() {
        return "WallpaperTextStatus{" +
                "text='" + text + '\'' +
                ", textColor=" + textColor +
                ", alpha=" + alpha +
                ", textSize=" + textSize +
                ", maxTextSize=" + maxTextSize +
                ", textAlign=" + textAlign +
                ", textBold=" + textBold +
                ", textFont='" + textFont + '\'' +
                '}';
    }
}
