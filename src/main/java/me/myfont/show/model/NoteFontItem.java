/*
 * Wraps one list entry. Its kind is fixed at construction in the final type field, while a font, a
 * section name, a selection value and a progress value can change afterwards. Setters fill these
 * fields freely, and nothing ties the kind to which fields are filled. When a Font is set,
 * serialization also needs that Font to be serializable.
 */
package me.myfont.show.model;

import java.io.Serializable;

import me.myfont.fontsdk.bean.Font;

public class NoteFontItem implements Serializable {

    private static final long serialVersionUID = 6559300601585741703L;

    /**
     * Every value from 0x01 to 0x05 has two names here (for example NOLOGIN and LOCAL are both
     * 0x02), so an int alone does not tell which name was meant.
     */
    public final static int ITEM = 0x00;
    public final static int SECTION = 0x01;
    public static final int NOLOGIN = 0x02;
    public static final int LOCAL = 0x02;
    public static final int NETWORK = 0x01;
    public static final int LOADING = 0x03;
    public static final int NODATA = 0x03;
    public static final int WAITING = 0x04;
    public static final int NODATALOAD = 0x04;
    public static final int CHANGE = 0x05;
    public static final int NORCDATA = 0x05;

    /**
     * Public and final, so the constructor sets it once and readers use it directly without a
     * getter.
     */
    public final int type;
    /**
     * Defaults to 0 until setFontState is called.
     */
    private int fontState;
    /**
     * Starts as NETWORK (0x01) rather than 0, so a new item reports that value until setFontSelect
     * runs.
     */
    private int fontSelect = NETWORK;
    /**
     * Starts at -1, so a reader can tell progress that was never set from a real 0.
     */
    private int progress = -1;
    private String sectionName;
    private Font font;

    public NoteFontItem(int type) {
        this.type = type;
    }


    public int getFontSelect() {
        return fontSelect;
    }

    public void setFontSelect(int fontSelect) {
        this.fontSelect = fontSelect;
    }


    public int getFontState() {
        return fontState;
    }

    public void setFontState(int fontState) {
        this.fontState = fontState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
