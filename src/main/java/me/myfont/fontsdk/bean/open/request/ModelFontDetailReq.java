package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelFontDetailReq
 * @Description: 字体详情接口请求参数
 */

public class ModelFontDetailReq extends BaseModelReqOpen {

    /**
     * 字体详情参数请求类
     */
    public class ModelReq extends BaseModelProguard {

        /**
         * A non-static inner class, so a ModelReq is made through an outer request, as searchMap
         * is.
         */
        public String fontId; //字体ID唯一标识

    }

    /**
     * Always starts with a new ModelReq, so fontId can be set without a null check.
     */
    public ModelReq searchMap = new ModelReq();

}
