/*
 * Request for a series' child font list. It inherits every common open-API field and adds
 * searchMap, which the caller fills with filter values such as series ID, weight, format, share
 * type, mode, code and level.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelSeriesFontChildListReq
 * @Description: 获取系列子字体列表接口请求参数
 */

public class ModelSeriesFontChildListReq extends BaseModelReqOpen {

    /**
     * 系列字体参数请求类
     */
    public class ModelReq extends BaseModelProguard {

        public String thickness; //字重
        public String formater;  //字体格式
        public String seriesId;   //系列ID
        public String shareType;  //shareType
        public String fontMode;  //模块
        public String fontCode;   //字体码
        public String level;
        /**
         * Defaults to "0", the same default as the outer request's type field.
         */
        public String type = "0";  //字库标识

    }

    /**
     * ModelReq is a non-static inner class, so each instance belongs to an enclosing request; it
     * is created here together with that request.
     */
    public ModelReq searchMap = new ModelReq();

}
