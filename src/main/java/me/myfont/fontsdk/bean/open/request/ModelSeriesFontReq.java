package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelSeriesFontReq
 * @Description: 字体系列列表接口请求参数
 */

public class ModelSeriesFontReq extends BaseModelReqOpen {

    /**
     * 系列列表参数请求类
     */
    public class ModelReq extends BaseModelProguard {

        /**
         * An empty string asks for every series rather than a search.
         */
        public String searchStr; //搜索关键字
        /**
         * Set together with searchStr; it starts null, unlike the empty string that asks for every
         * series.
         */
        public String platType;  //平台类型

    }

    /**
     * Always starts with a new ModelReq, so the search fields can be set without a null check.
     */
    public ModelReq searchMap = new ModelReq();

}
