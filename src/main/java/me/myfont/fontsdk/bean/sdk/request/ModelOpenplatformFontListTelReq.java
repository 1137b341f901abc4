package me.myfont.fontsdk.bean.sdk.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.sdk.BaseModelReqSdk;

/**
 * @Description: 按手机号获取appKey下在线字体的请求参数
 */

public class ModelOpenplatformFontListTelReq extends BaseModelReqSdk {

    /**
     * Sent as text, e.g. "0" for the first page.
     */
    public String pageNumber; //当前页数下标，从0开始
    public String pageSize;   //每页最大显示条目

    /**
     * 查询参数请求类
     */
    public class ModelReq extends BaseModelProguard {

        /**
         * Both filters start null and go inside searchMap; paging stays on the outer request as
         * text.
         */
        public String mobile; //手机号
        public String appKey; //请求方全局唯一键

    }

    /**
     * Always starts with a new ModelReq, so its fields can be set without a null check.
     */
    public ModelReq searchMap = new ModelReq();

}
