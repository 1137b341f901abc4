/*
 * Holds a font series detail: author, name, introduction, preview image URL, share type, parent ID
 * and creation time.
 */
package me.myfont.fontsdk.bean.open.prase;

import java.io.Serializable;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelProguard;

/**
 * @ClassName: ModelSeriesFontDetail
 * @Description: 系列字体详情返回实体类
 */

public class ModelSeriesFontDetail extends BaseModelPrase {

    /**
     * Null until filled; callers must check it before reading the series fields.
     */
    public SeriesFontInfo responseData;

    /**
     * @ClassName: SeriesFontInfo
     * @Description: 字体系列
     */
    public static class SeriesFontInfo extends BaseModelProguard implements Serializable {
        public String author;
        public String clientParentId;
        public long createDate;
        public String fontName;
        public String introduction;
        public String shareType;
        public String showPicUrl;
    }


}
