/*
 * Holds four string fields for one uploaded picture: a full URL, a thumbnail URL, a type and a
 * name. Each has a plain getter and setter with no checks. Serializable with a fixed
 * serialVersionUID.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class UploadPicture implements Serializable {
    private static final long serialVersionUID = 479109803886222983L;
    private String picUrl;
    private String thumPicUrl;

    /**
     * A free string; no constants here restrict its values.
     */
    private String picType;
    private String picName;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getThumPicUrl() {
        return thumPicUrl;
    }

    public void setThumPicUrl(String thumPicUrl) {
        this.thumPicUrl = thumPicUrl;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes.
        return "UploadPicture{" +
                "picUrl='" + picUrl + '\'' +
                ", thumPicUrl='" + thumPicUrl + '\'' +
                ", picType='" + picType + '\'' +
                ", picName='" + picName + '\'' +
                '}';
    }
}
