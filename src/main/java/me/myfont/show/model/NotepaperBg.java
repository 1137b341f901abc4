/*
 * Holds one notepaper background entry: ids, a name and image URLs, then styling for normal text,
 * highlighted text and a shadow, a selection flag, a local path and a photo path. Every styling
 * value, including sizes and shadow offsets, is kept as a String. Whoever uses these values must
 * parse them and handle null or non-numeric text. Only photoPath has a non-null default. The class
 * enforces no relationship between fields. Serializable with a fixed serialVersionUID.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class NotepaperBg implements Serializable {

    private static final long serialVersionUID = -7878322269866273826L;

    private String noteId;
    private String noteName;
    private String noteBackUrl;
    private String noteThumUrl;

    /**
     * Colors and sizes are strings, not numbers, so they hold whatever text the setter was given
     * and are never validated.
     */
    private String textColor;
    private String textSize;
    /**
     * The hl values are a second, independent color and size, not derived from textColor or
     * textSize.
     */
    private String hlTextColor;

    private String hlTextSize;
    /**
     * The three shadow values below are strings too. Converting them with something like
     * Float.parseFloat throws on null or malformed text, so readers must guard for that.
     */
    private String textShadowColor;
    private String shadowDx;
    private String shadowDy;
    private String shadowRadius;
    /**
     * Free text; no constants in this class limit its values.
     */
    private String noneAlign;
    /**
     * Defaults to false. The accessors use the bean names isSelected and setSelected, so the
     * property name differs from the field name.
     */
    private boolean isSelected;
    private String localPath;
    /**
     * Starts as the empty string while every other String field starts null, so getPhotoPath
     * returns non-null unless setPhotoPath is given null.
     */
    private String photoPath = "";

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getNoteBackUrl() {
        return noteBackUrl;
    }

    public void setNoteBackUrl(String noteBackUrl) {
        this.noteBackUrl = noteBackUrl;
    }

    public String getNoteThumUrl() {
        return noteThumUrl;
    }

    public void setNoteThumUrl(String noteThumUrl) {
        this.noteThumUrl = noteThumUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public String getHlTextColor() {
        return hlTextColor;
    }

    public void setHlTextColor(String hlTextColor) {
        this.hlTextColor = hlTextColor;
    }

    public String getHlTextSize() {
        return hlTextSize;
    }

    public void setHlTextSize(String hlTextSize) {
        this.hlTextSize = hlTextSize;
    }

    public String getTextShadowColor() {
        return textShadowColor;
    }

    public void setTextShadowColor(String textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    public String getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(String shadowDx) {
        this.shadowDx = shadowDx;
    }

    public String getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(String shadowDy) {
        this.shadowDy = shadowDy;
    }

    public String getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(String shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public String getNoneAlign() {
        return noneAlign;
    }

    public void setNoneAlign(String noneAlign) {
        this.noneAlign = noneAlign;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        // Lists every field except photoPath, so a logged instance never shows the photo path.
        return "NotepaperBg{" +
                "noteId='" + noteId + '\'' +
                ", noteName='" + noteName + '\'' +
                ", noteBackUrl='" + noteBackUrl + '\'' +
                ", noteThumUrl='" + noteThumUrl + '\'' +
                ", textColor='" + textColor + '\'' +
                ", textSize='" + textSize + '\'' +
                ", hlTextColor='" + hlTextColor + '\'' +
                ", hlTextSize='" + hlTextSize + '\'' +
                ", textShadowColor='" + textShadowColor + '\'' +
                ", shadowDx='" + shadowDx + '\'' +
                ", shadowDy='" + shadowDy + '\'' +
                ", shadowRadius='" + shadowRadius + '\'' +
                ", noneAlign='" + noneAlign + '\'' +
                ", localPath='" + localPath + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
