/*
 * Describes one download: a URI, a destination folder, a title, a description and a scannable
 * flag. The fields are private, have no setters and are filled only through the nested Builder.
 * Each Builder setter stores one value and returns the builder, so calls can be chained, and
 * build() copies the five builder values into a new request. Nothing is validated, so any value
 * never set reaches the request as null or false.
 */
package me.myfont.fontsdk.bean.download;

import java.io.File;
import java.io.Serializable;

/**
 * @ClassName: DownloadRequest<br>
 * @Description: 下载请求对象
 */
public class DownloadRequest implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 839465257112503659L;
    /**
     * 下载的URI地址
     */
    private String mUri;
    /**
     * 本地文件保存路径
     */
    private File mFolder;
    /**
     * 下载任务的标题信息
     */
    private CharSequence mTitle;
    /**
     * 下载任务的描述信息
     */
    private CharSequence mDescription;

    /**
     * 是否允许扫描
     */
    private boolean mScannable;


    /**
     * Private, so code outside this class can only get requests through Builder.
     */
    private DownloadRequest() {
        super();
    }

    /**
     * Takes the values exactly as the builder holds them, with no null checks, so an unset URI or
     * folder stays null here.
     */
    private DownloadRequest(String uri, File folder, CharSequence title, CharSequence description, boolean scannable) {
        super();
        this.mUri = uri;
        this.mFolder = folder;
        this.mTitle = title;
        this.mDescription = description;
        this.mScannable = scannable;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    public File getFolder() {
        return mFolder;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public String getUri() {
        return mUri;
    }

    public boolean isScannable() {
        return mScannable;
    }


    /**
     * Prints all five fields; an unset folder, title or description shows as the text null.
     */
    @Override
    public String toString() {
        return "DownloadRequest{" +
                "mUri='" + mUri + '\'' +
                ", mFolder=" + mFolder +
                ", mTitle=" + mTitle +
                ", mDescription=" + mDescription +
                ", mScannable=" + mScannable +
                '}';
    }

    /**
     * 采用建造者模式创建DownloadRequest对象
     */
    public static class Builder {

        private String mUri;

        private File mFolder;

        private CharSequence mTitle;

        private CharSequence mDescription;

        private boolean mScannable;


        public Builder() {
            super();
        }


        /**
         * 创建DownloadRequest对象
         */
        public DownloadRequest build() {
            // Each call makes a new request from the builder's current values. Later setter calls
            // only reassign builder fields, so one builder can produce several requests without
            // changing those already built.
            return new DownloadRequest(mUri, mFolder, mTitle, mDescription, mScannable);
        }

        /**
         * 设置下载任务描述
         */
        public Builder setDescription(CharSequence description) {
            this.mDescription = description;
            return this;
        }

        /**
         * 设置文件保存路径
         */
        public Builder setFolder(File folder) {
            this.mFolder = folder;
            return this;
        }

        /**
         * 设置是否允许扫描文件
         */
        public Builder setScannable(boolean scannable) {
            // If this is never called the flag stays false, the boolean default.
            this.mScannable = scannable;
            return this;
        }

        /**
         * 设置下载任务标题
         */
        public Builder setTitle(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        /**
         * 设置下载地址
         */
        public Builder setUri(String uri) {
            this.mUri = uri;
            return this;
        }
    }
}
