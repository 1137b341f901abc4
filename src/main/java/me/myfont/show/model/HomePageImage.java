/*
 * Holds four string fields for one image entry: an id, a name, a full URL and a thumbnail URL.
 * Each has a plain getter and setter with no checks, and all start null. Serializable with a fixed
 * serialVersionUID.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class HomePageImage implements Serializable {

    private static final long serialVersionUID = 1487995624290711813L;

    private String backId;
    private String backName;
    private String backUrl;
    /**
     * Stored independently of backUrl; setting one never changes the other.
     */
    private String backThumUrl;


    public String getBackId() {
        return backId;
    }

    public void setBackId(String backId) {
        this.backId = backId;
    }

    public String getBackName() {
        return backName;
    }

    public void setBackName(String backName) {
        this.backName = backName;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getBackThumUrl() {
        return backThumUrl;
    }

    public void setBackThumUrl(String backThumUrl) {
        this.backThumUrl = backThumUrl;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes.
        return "HomePageImage{" +
                "backId='" + backId + '\'' +
                ", backName='" + backName + '\'' +
                ", backUrl='" + backUrl + '\'' +
                ", backThumUrl='" + backThumUrl + '\'' +
                '}';
    }
}
