/*
 * Holds the state of one download, which FontDownloadTask fills and passes to Font.onStateChanged.
 * Each field has a getter and a setter, and toString prints all of them.
 */
package me.myfont.fontsdk.bean.download;

import java.io.Serializable;

/**
 * Progress of one font download: the file it writes (dir and name), its length, the bytes
 * finished and a DownloadStatus code.
 */
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The URL that the chunk workers open; it is set before any worker is made.
     */
    private String uri;
    private String dir;
    /**
     * A bare file name that is joined to dir; FontDownloadTask builds it from its key plus the
     * extension of the URL.
     */
    private String name;
    /**
     * The total bytes from the HEAD reply; FontDownloadTask rejects a length of zero or less
     * before setting it.
     */
    private long length;
    /**
     * The sum of the finished counts over all chunks.
     */
    private long finished;
    /**
     * A whole percent found by integer division, finished * 100 / length; for example, 766 of 1000
     * gives 76.
     */
    private int progress;
    /**
     * A DownloadStatus code, copied from the task's status by its setStatus.
     */
    private int status;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DownloadInfo{uri='" + uri + "', dir='" + dir + "', name='" + name + "', length=" + length
                + ", finished=" + finished + ", progress=" + progress + ", status=" + status + '}';
    }
}
