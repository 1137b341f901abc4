/*
 * Holds one font's catalogue data as public fields with plain accessors, together with the
 * local-file and download state that decides how the font is shown and loaded. A DownloadInfo
 * delivered through onStateChanged or setDownloadInfo drives getFontState and getFontProcess. When
 * no DownloadInfo is held, the isLocal flag alone decides between LOCAL and ONLINE. getTypeface
 * loads a Typeface from fontLocalPath only while isLocal is set and the file is non-empty. delete
 * removes that path and clears fontLocalPath, isLocal and downloadInfo together, so the state
 * falls back to ONLINE. Instances are Serializable, so the nested element types are Serializable
 * too.
 */
package me.myfont.fontsdk.bean;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.bean.sdk.prase.FontLabelList;
import me.myfont.fontsdk.callback.FontTypefaceCallback;
import me.myfont.fontsdk.download.DownloadStateHolder;
import me.myfont.fontsdk.download.DownloadStatus;
import me.myfont.fontsdk.util.FileUtils2;

/**
 * 字体业务实体类。
 *
 * <p>本类实现 {@link DownloadStateHolder.StateChangeListener}，
 * 在下载状态变化时同步 {@link DownloadInfo}。</p>
 */
public class Font implements Serializable, DownloadStateHolder.StateChangeListener {

    /** 状态：准备中 */
    public static final int PREPARE = 201;
    /** 状态：下载完成（本地） */
    public static final int LOCAL = 207;
    /** 状态：处理中 */
    public static final int PROCESS = 204;
    /** 状态：错误 */
    public static final int ERROR = 209;
    /** 状态：暂停 */
    public static final int PAUSE = 206;
    /** 状态：在线 */
    public static final int ONLINE = 208;
    /** 标志类型：应用内部 */
    public static final int MARK_TYPE_APP = 0;
    /** 标志类型：独家 */
    public static final int MARK_TYPE_EXCLUSIVE = 1;

    /**
     * Fixed version id so serialized Font objects keep matching this class while it stays
     * unchanged. Altering it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2400399871768212956L;
    /** 字体 ID */
    public String fontId;
    /** 字体名称 */
    public String fontName;
    /** 字体例句 */
    public String fontExampl;
    /** 展示图 URL */
    public String sdkShowPicUrl;
    public String showPicUrl;
    /** ID */
    public String id;
    /** 分享类型 */
    public String shareType;
    /** 状态 */
    public int status;
    /** 停止时间 */
    public long stopTime;
    /** 授权日期 */
    public long authorizeDate;
    /** 应用 ID */
    public String appId;
    /** 拼音 */
    public String pinyin;
    /** 字体大小（字节） */
    public long fontSize;
    /** 应用名 */
    public String appName;
    /** 是否已下载（本地可用） */
    public boolean isLocal;
    /** 本地字体文件路径 */
    public String fontLocalPath;
    /** 字体下载地址 */
    public String fontDownloadUrl;
    /** 图片列表 */
    public List<PicListBosModel> piclistbos;
    /** 标签列表 */
    public List<LabelListBosModel> labelListBos;
    /** 字体 zip 包下载地址 */
    public String fontZipDownUrl;
    /** 字体标签 */
    public String fontTag;
    public String labelId;
    public String labelName;
    /** 来源 */
    public int from;
    /** 字系标签列表 */
    public ArrayList<FontLabelList.Label> fontLabelList;
    /** 下载信息 */
    public DownloadInfo downloadInfo;
    /** 字体 MD5 */
    public String md5;
    /** TTF 字体包地址 */
    public String fontTTFDownUrl;
    /** 作者 */
    public String fontAuthor;
    /** 介绍 */
    public String fontIntroduction;

    /** 版本名 */
    public String versionName;

    public String openStatus;
    /** AA 图片 */
    public String aaPicture;
    public String shareShortPath;
    public String shareLongPath;
    public String fontFromType;

    public String versionId;
    public int templateType;
    /**
     * isNewProduct, isSelf, isScore and isCollect are Strings rather than booleans, so they must
     * be compared as text, not tested as flags.
     */
    public String isNewProduct;
    public String isSelf;
    public String isScore;
    public String score;
    public int downloadNum;
    public String totalPersonNum;
    public String totalCollectPersonNum;
    public String isCollect;
    /** 是否处于选中状态（UI 用） */
    public boolean isSelected;
    /** 是否处于下载过程中（UI 用） */
    public boolean isProgress;
    /** 临时值 */
    public int temp;
    /** 分享地址 */
    public String shareUrl;
    /** 标记类型 */
    public int mark = MARK_TYPE_APP;
    /** 文件大小 */
    public long fileSize;

    /**
     * 删除本地字体文件并重置本地状态。
     */
    public boolean delete() {
        // Acts only when a local path is set: a null or empty path returns false and leaves
        // isLocal and downloadInfo untouched. Otherwise the result is true as soon as the path has
        // been handed to FileUtils2.deleteRecursively, whatever that call reports.
        if (!TextUtils.isEmpty(getFontLocalPath())) {
            FileUtils2.deleteRecursively(getFontLocalPath());
            setFontLocalPath("");
            setLocal(false);
            // Clearing downloadInfo is needed because getFontState consults it before isLocal. A
            // retained finished download would otherwise keep reporting LOCAL after the files are
            // gone.
            setDownloadInfo(null);
            return true;
        }
        return false;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public long getAuthorizeDate() {
        return authorizeDate;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFontDownloadUrl() {
        return fontDownloadUrl;
    }

    public String getFontExampl() {
        return fontExampl;
    }

    public String getFontId() {
        return fontId;
    }

    public ArrayList<FontLabelList.Label> getFontLabelList() {
        return fontLabelList;
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Gives the percent of the download done, truncated toward zero. It is 0 when no download info
     * is held or its length is 0; that guard also keeps the division defined.
     */
    public int getFontProcess() {
        if (downloadInfo == null || downloadInfo.getLength() == 0) {
            return 0;
        }
        // Example: finished 1536 of length 2048 gives 0.75 * 100 = 75. Finished 2047 of 2048 gives
        // 99.95, cast to 99, so 100 appears only once finished reaches length. Dividing as doubles
        // keeps the fraction, where long division would yield 0 until the very end.
        return (int) ((double) downloadInfo.getFinished() / (double) downloadInfo.getLength() * 100);
    }

    /** 获取字体大小（字节） */
    public long getFontSize() {
        return fontSize;
    }

    /**
     * Maps the download's DownloadStatus code onto this class's PREPARE, PROCESS, PAUSE, LOCAL or
     * ONLINE, and never yields ERROR. A held downloadInfo wins over isLocal, so a font flagged
     * local but carrying a paused info reports PAUSE.
     */
    public int getFontState() {
        if (downloadInfo != null) {
            int state = downloadInfo.getStatus();
            switch (state) {
                case DownloadStatus.STATUS_STARTED:
                case DownloadStatus.STATUS_RESUMED:
                    return PREPARE;
                case DownloadStatus.STATUS_CONNECTED:
                case DownloadStatus.STATUS_DOWNLOADING:
                    return PROCESS;
                case DownloadStatus.STATUS_PAUSED:
                    return PAUSE;
                case DownloadStatus.STATUS_FINISHED:
                    return LOCAL;
                // PENDING, FAILED, CANCELLED, RETRYING and any unknown code all fall through to
                // ONLINE.
                default:
                    return ONLINE;
            }
        }
        // Without download info the saved flag alone decides; whether the file at fontLocalPath
        // exists is not checked here.
        return isLocal() ? LOCAL : ONLINE;
    }

    public String getFontTag() {
        return fontTag;
    }

    public int getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    /**
     * 获取标记类型。
     * @return {@link #MARK_TYPE_APP} 表示应用内部，{@link #MARK_TYPE_EXCLUSIVE} 表示独家字体。
     */
    public int getMark() {
        return mark;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getSdkShowPicUrl() {
        return sdkShowPicUrl;
    }

    public String getShareType() {
        return shareType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatus() {
        return status;
    }

    public long getStopTime() {
        return stopTime;
    }

    public int getTemp() {
        return temp;
    }

    public int getTemplateType() {
        return templateType;
    }

    /**
     * Reports synchronously on the calling thread. It calls onSuccess with fontId and the loaded
     * Typeface, or onFailed when the font is not flagged local, the file is missing or zero bytes,
     * or no Typeface is produced. A null callback makes the call a no-op.
     */
    public void getTypeface(final FontTypefaceCallback callback) {
        if (callback == null) {
            return;
        }
        // isLocal is checked first, so a font that is not local never builds a File from
        // fontLocalPath.
        if (isLocal()) {
            File file = new File(getFontLocalPath());
            if (file.exists() && file.length() > 0) {
                Typeface typeface = Typeface.createFromFile(getFontLocalPath());
                if (typeface != null) {
                    callback.onSuccess(fontId, typeface);
                } else {
                    callback.onFailed();
                }
            } else {
                callback.onFailed();
            }
        } else {
            callback.onFailed();
        }
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isProgress() {
        return isProgress;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 下载状态变化回调，同步到 {@link #downloadInfo}。
     */
    @Override
    public void onStateChanged(DownloadInfo info) {
        // The newest DownloadInfo replaces the previous one, so the next getFontState and
        // getFontProcess calls read it. A null argument clears it, and the state falls back to
        // isLocal.
        setDownloadInfo(info);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthorizeDate(long authorizeTime) {
        this.authorizeDate = authorizeTime;
    }

    public void setDownloadInfo(DownloadInfo d) {
        downloadInfo = d;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFontDownloadUrl(String fontDownloadUrl) {
        this.fontDownloadUrl = fontDownloadUrl;
    }

    public void setFontExampl(String fontExampl) {
        this.fontExampl = fontExampl;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public void setFontLabelList(ArrayList<FontLabelList.Label> fontLabelList) {
        this.fontLabelList = fontLabelList;
    }

    public void setFontLocalPath(String fontLocalPath) {
        this.fontLocalPath = fontLocalPath;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /** 设置字体大小（字节） */
    public void setFontSize(long fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontTag(String fontTag) {
        this.fontTag = fontTag;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets only the flag; fontLocalPath and downloadInfo stay as they are. While downloadInfo is
     * held, getFontState ignores this flag.
     */
    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setProgress(boolean progress) {
        isProgress = progress;
    }

    public void setSdkShowPicUrl(String sdkShowPicUrl) {
        this.sdkShowPicUrl = sdkShowPicUrl;
    }

    /** 设置选中状态（UI 用） */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * status is a plain stored value; getFontState does not read it and derives its result from
     * downloadInfo and isLocal instead.
     */
    public void setStatus(int state) {
        status = state;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTemplateType(int type) {
        templateType = type;
    }

    @Override
    public String toString() {
        return "Font{" +
                "fontId='" + fontId + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontExampl='" + fontExampl + '\'' +
                ", showPicUrl='" + sdkShowPicUrl + '\'' +
                ", id='" + id + '\'' +
                ", shareType='" + shareType + '\'' +
                ", status=" + status +
                ", stopTime=" + stopTime +
                ", authorizeDate=" + authorizeDate +
                ", appId='" + appId + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", fontSize=" + fontSize +
                ", appName='" + appName + '\'' +
                ", isLocal=" + isLocal +
                ", fontLocalPath='" + fontLocalPath + '\'' +
                ", fontDownloadUrl='" + fontDownloadUrl + '\'' +
                ", fontLabelList=" + fontLabelList +
                ", downloadInfo=" + downloadInfo +
                ", from=" + from +
                ", fontTag='" + fontTag + '\'' +
                ", templateType=" + templateType +
                ", isSelected=" + isSelected +
                ", isProgress=" + isProgress +
                ", temp=" + temp +
                ", shareUrl='" + shareUrl + '\'' +
                ", mark=" + mark +
                ", fileSize=" + fileSize +
                '}';
    }

    /**
     * Element type of labelListBos. It implements Serializable so that serializing a Font with a
     * filled label list does not fail on its elements.
     */
    public static class LabelListBosModel implements Serializable {
        public String labelId;
        public String labelName;
    }

    /**
     * Element type of piclistbos, holding one picture address; it is Serializable for the same
     * reason as the label entries.
     */
    public static class PicListBosModel implements Serializable {
        public String picUrl;

    }
}
