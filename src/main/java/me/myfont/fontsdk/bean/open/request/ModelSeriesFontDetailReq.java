/*
 * Request for a font series detail. It carries the common open-API fields plus a searchMap with
 * the same filter fields as the child-list request: series ID, weight, format, share type, mode,
 * code, level and type.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelSeriesFontDetailReq
 * @Description: 系列字体详情接口请求参数
 */

public class ModelSeriesFontDetailReq extends BaseModelReqOpen {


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
         * Starts as "0" unless the caller overwrites it.
         */
        public String type = "0";  //字库标识

    }

    /**
     * Built as an inner instance of this request, so it cannot be created without an enclosing
     * ModelSeriesFontDetailReq.
     */
    public ModelReq searchMap = new ModelReq();

}
