/*
 * The request body for font search; Gson writes the search fields nested under searchMap.
 */
package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelSearchReq
 * @Description: 字体搜索接口请求参数
 */

public class ModelSearchReq extends BaseModelReqOpen {

    /**
     * 搜索参数请求类
     */
    public class ModelReq extends BaseModelProguard {

        public String searchStr; //搜索关键字
        public String platType;  //平台类型

    }

    /**
     * Created with the request, so the search fields can be set straight away.
     */
    public ModelReq searchMap = new ModelReq();

}
