/*
 * Describes one wallpaper entry: string ids, a name, separate per-platform URLs and a thumbnail,
 * an int sort value, a list of WallpaperProperties and a local crop path. Getters and setters pass
 * values straight through. getPropertiesList returns the stored list itself, so changes made to it
 * show up in this object. Serializing an instance also needs the list and its elements to be
 * serializable.
 */
package me.myfont.show.model;

import java.io.Serializable;
import java.util.List;

public class Wallpaper implements Serializable {

    private static final long serialVersionUID = 4164109965386977866L;

    private String wpId;
    private String wpName;
    private String wpAndroidUrl;
    private String wpIosUrl;
    private String wpThumUrl;
    /**
     * Defaults to 0; the class defines no ordering, so sorting by this value is done outside it.
     */
    private int wpSort;

    /**
     * Null until set, so code that iterates it must check for null first.
     */
    private List<WallpaperProperties> propertiesList;

    /**
     * Set separately from the URL fields, and left out of toString.
     */
    private String cropImagePath;

    public String getWpId() {
        return wpId;
    }

    public void setWpId(String wpId) {
        this.wpId = wpId;
    }

    public String getWpName() {
        return wpName;
    }

    public void setWpName(String wpName) {
        this.wpName = wpName;
    }

    public String getWpAndroidUrl() {
        return wpAndroidUrl;
    }

    public void setWpAndroidUrl(String wpAndroidUrl) {
        this.wpAndroidUrl = wpAndroidUrl;
    }

    public String getWpIosUrl() {
        return wpIosUrl;
    }

    public void setWpIosUrl(String wpIosUrl) {
        this.wpIosUrl = wpIosUrl;
    }

    public String getWpThumUrl() {
        return wpThumUrl;
    }

    public void setWpThumUrl(String wpThumUrl) {
        this.wpThumUrl = wpThumUrl;
    }

    public int getWpSort() {
        return wpSort;
    }

    public void setWpSort(int wpSort) {
        this.wpSort = wpSort;
    }

    public List<WallpaperProperties> getPropertiesList() {
        return propertiesList;
    }

    public void setPropertiesList(List<WallpaperProperties> propertiesList) {
        this.propertiesList = propertiesList;
    }

    public String getCropImagePath() {
        return cropImagePath;
    }

    public void setCropImagePath(String cropImagePath) {
        this.cropImagePath = cropImagePath;
    }

    @Override
    public String toString() {
        // wpSort is printed inside quotes even though it is an int, and propertiesList prints each
        // element with its own toString.
        return "Wallpaper{" +
                "wpId='" + wpId + '\'' +
                ", wpName='" + wpName + '\'' +
                ", wpAndroidUrl='" + wpAndroidUrl + '\'' +
                ", wpIosUrl='" + wpIosUrl + '\'' +
                ", wpThumUrl='" + wpThumUrl + '\'' +
                ", wpSort='" + wpSort + '\'' +
                ", propertiesList=" + propertiesList +
                '}';
    }

}
