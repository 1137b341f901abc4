/*
 * Holds one wallpaper group: a string id, name, font and URL, plus an int sort value, each behind
 * a plain getter and setter with no checks. It holds only the group's own fields and no list of
 * wallpapers, so any link between a group and its wallpapers lives outside this object.
 * Serializable with a fixed serialVersionUID.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class WallpaperGroup implements Serializable {

    private static final long serialVersionUID = -13063104762943968L;
    private String wpGroupId;
    private String wpGroupName;
    /**
     * A string like the other non-sort fields; its format is never checked.
     */
    private String wpGroupFont;
    private String wpGroupUrl;
    /**
     * An int that defaults to 0 when unset; the class defines no ordering of its own.
     */
    private int wpGroupSort;

    public String getWpGroupId() {
        return wpGroupId;
    }

    public void setWpGroupId(String wpGroupId) {
        this.wpGroupId = wpGroupId;
    }

    public String getWpGroupName() {
        return wpGroupName;
    }

    public void setWpGroupName(String wpGroupName) {
        this.wpGroupName = wpGroupName;
    }

    public String getWpGroupFont() {
        return wpGroupFont;
    }

    public void setWpGroupFont(String wpGroupFont) {
        this.wpGroupFont = wpGroupFont;
    }

    public String getWpGroupUrl() {
        return wpGroupUrl;
    }

    public void setWpGroupUrl(String wpGroupUrl) {
        this.wpGroupUrl = wpGroupUrl;
    }

    public int getWpGroupSort() {
        return wpGroupSort;
    }

    public void setWpGroupSort(int wpGroupSort) {
        this.wpGroupSort = wpGroupSort;
    }

    @Override
    public String toString() {
        // The sort value prints bare and the string fields print inside quotes.
        return "WallpaperGroup{" +
                "wpGroupId='" + wpGroupId + '\'' +
                ", wpGroupName='" + wpGroupName + '\'' +
                ", wpGroupFont='" + wpGroupFont + '\'' +
                ", wpGroupUrl='" + wpGroupUrl + '\'' +
                ", wpGroupSort=" + wpGroupSort +
                '}';
    }
}
