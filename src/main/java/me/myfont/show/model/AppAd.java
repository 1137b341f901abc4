package me.myfont.show.model;

import java.io.Serializable;

/**
 * An app shown on the discovery list, as the app list answer gives it, sent between the list, the
 * detail page and the download service as a Serializable extra.
 */
public class AppAd implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here checks the strings; each may be null when the answer leaves it out.
     */
    private String applicationName;
    /**
     * The app's page, opened in the detail screen's WebView; for a download, the file address.
     */
    private String applicationLink;
    /**
     * The picture the list shows for the app.
     */
    private String applicationUrl;
    /**
     * Notification id of a download; set on the client, not by the server.
     */
    private int notifyId;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationLink() {
        return applicationLink;
    }

    public void setApplicationLink(String applicationLink) {
        this.applicationLink = applicationLink;
    }

    /**
     * Has no setter, unlike the other fields.
     */
    public String getApplicationUrl() {
        return applicationUrl;
    }

    /**
     * 0 until setNotifyId is called; the server never sends it.
     */
    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }
}
