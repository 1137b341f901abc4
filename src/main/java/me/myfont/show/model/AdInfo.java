/*
 * Holds five string fields that describe one splash entry, each behind a plain getter and setter
 * with no checks, so any field stays null until it is set. Instances can be written and read back
 * by Java serialization. The fixed serialVersionUID keeps stored copies readable while the field
 * layout stays compatible.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class AdInfo implements Serializable {

    /**
     * Changing this value makes previously serialized AdInfo data fail to load with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7422478757839643953L;
    private String splashId;
    private String splashName;
    private String splashLink;
    private String splashUrl;
    /**
     * Kept apart from splashUrl, and nothing here derives one from the other, so callers must fill
     * each one themselves.
     */
    private String splashLocalPath;

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getSplashName() {
        return splashName;
    }

    public void setSplashName(String splashName) {
        this.splashName = splashName;
    }

    public String getSplashLink() {
        return splashLink;
    }

    public void setSplashLink(String splashLink) {
        this.splashLink = splashLink;
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }

    public String getSplashLocalPath() {
        return splashLocalPath;
    }

    public void setSplashLocalPath(String splashLocalPath) {
        this.splashLocalPath = splashLocalPath;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, so a null field prints as 'null' rather than as
        // an empty pair of quotes.
        return "AdInfo{" +
                "splashId='" + splashId + '\'' +
                ", splashName='" + splashName + '\'' +
                ", splashLink='" + splashLink + '\'' +
                ", splashUrl='" + splashUrl + '\'' +
                ", splashLocalPath='" + splashLocalPath + '\'' +
                '}';
    }

}
