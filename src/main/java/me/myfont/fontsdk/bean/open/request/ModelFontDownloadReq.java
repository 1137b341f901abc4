package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelFontDownloadReq<br>
 * @Description: 字体详情下载链接请求类
 */

public class ModelFontDownloadReq extends BaseModelReqOpen {

    /**
     * Both ids are null by default and inherit all the common fields from BaseModelReqOpen.
     */
    public String versionId; //字体版本ID
    public String fontId; //字体ID唯一标识
}
