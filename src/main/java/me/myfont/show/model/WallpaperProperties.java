/*
 * Serializable value object carrying the settings for one wallpaper text area: the text, its
 * centre and top-left coordinates, height, width, colour, size bounds, alignment, direction, sort
 * key, two font paths and a WallpaperTextStatus. Every field is plain get/set storage with no
 * validation, so any range rules live in the code that fills or reads it. Because instances are
 * serialized field by field, a non-null textStatus must itself be serializable for the whole
 * object to be written out.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class WallpaperProperties  implements Serializable {
    /**
     * Fixed version id keeps previously serialized instances readable after compatible field
     * changes; changing it makes old streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8053189394582682800L;

    private String wpProId;
    private String text;
    private float inputCenterX;
    private float inputCenterY;
    /**
     * The word limit is kept as text, so a reader wanting a number has to parse it and cope with
     * null or non-numeric values.
     */
    private String inputWordLimit;
    private float inputLeftX;
    private float inputLeftY;
    private float inputHigh;
    private float inputWide;
    private String textColor;
    /**
     * Nothing here keeps textMin at or below textMax; both are stored exactly as given.
     */
    private float textMin;
    private float textMax;
    private String textAlign;
    private String textDirection;
    private String wpProSort;
    private String fontPath;
    private String fontPath2;
    private WallpaperTextStatus textStatus;

    public String getFontPath2() {
        return fontPath2;
    }

    public void setFontPath2(String fontPath2) {
        this.fontPath2 = fontPath2;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public float getInputHigh() {
        return inputHigh;
    }

    public void setInputHigh(float inputHigh) {
        this.inputHigh = inputHigh;
    }

    public float getInputWide() {
        return inputWide;
    }

    public void setInputWide(float inputWide) {
        this.inputWide = inputWide;
    }

    public String getWpProId() {
        return wpProId;
    }

    public void setWpProId(String wpProId) {
        this.wpProId = wpProId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getInputCenterX() {
        return inputCenterX;
    }

    public void setInputCenterX(float inputCenterX) {
        this.inputCenterX = inputCenterX;
    }

    public float getInputCenterY() {
        return inputCenterY;
    }

    public void setInputCenterY(float inputCenterY) {
        this.inputCenterY = inputCenterY;
    }

    public String getInputWordLimit() {
        return inputWordLimit;
    }

    public void setInputWordLimit(String inputWordLimit) {
        this.inputWordLimit = inputWordLimit;
    }

    public float getInputLeftX() {
        return inputLeftX;
    }

    public float getTextMin() {
        return textMin;
    }

    public void setTextMin(float textMin) {
        this.textMin = textMin;
    }

    public float getTextMax() {
        return textMax;
    }

    public void setTextMax(float textMax) {
        this.textMax = textMax;
    }

    public void setInputLeftX(float inputLeftX) {
        this.inputLeftX = inputLeftX;
    }

    public float getInputLeftY() {
        return inputLeftY;
    }

    public void setInputLeftY(float inputLeftY) {
        this.inputLeftY = inputLeftY;
    }

    /**
     * Overload for int arguments: a call like setInputWide(300) resolves here and stores 300.0f,
     * the same value the float setter would store.
     */
    public void setInputWide(int wide) {
        this.inputWide = wide;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Int overload of setTextMax; setTextMax(48) resolves here and stores 48.0f, the same result
     * as the float version.
     */
    public void setTextMax(int max) {
        textMax = max;

    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(String textDirection) {
        this.textDirection = textDirection;
    }

    public String getWpProSort() {
        return wpProSort;
    }

    public void setWpProSort(String wpProSort) {
        this.wpProSort = wpProSort;
    }

    public WallpaperTextStatus getTextStatus() {
        return textStatus;
    }

    public void setTextStatus(WallpaperTextStatus textStatus) {
        this.textStatus = textStatus;
    }

    @Override
    public String toString() {
        // Builds a debug string with String fields quoted and floats unquoted; fontPath and
        // fontPath2 are not part of the output, and textStatus appears through its own toString,
        // or as "null" when unset.
        return "WallpaperProperties{" +
                "wpProId='" + wpProId + '\'' +
                ", text='" + text + '\'' +
                ", inputCenterX=" + inputCenterX +
                ", inputCenterY=" + inputCenterY +
                ", inputWordLimit='" + inputWordLimit + '\'' +
                ", inputLeftX=" + inputLeftX +
                ", inputLeftY=" + inputLeftY +
                ", inputHigh=" + inputHigh +
                ", inputWide=" + inputWide +
                ", textColor='" + textColor + '\'' +
                ", textMin=" + textMin +
                ", textMax=" + textMax +
                ", textAlign='" + textAlign + '\'' +
                ", textDirection='" + textDirection + '\'' +
                ", wpProSort='" + wpProSort + '\'' +
                ", textStatus=" + textStatus +
                '}';
    }
}
