package me.myfont.fontsdk.bean.sdk.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.sdk.BaseModelReqSdk;

/**
 * @Description: 获取appKey下所有字体标签的请求参数
 */

public class ModelOpenplatformLabelsReq extends BaseModelReqSdk {

    /**
     * 标签参数请求类
     */
    public class ParMap extends BaseModelProguard {

        /**
         * Sent inside parMap; there are no paging fields, so one request covers every label.
         */
        public String appKey; //请求方全局唯一键

    }

    /**
     * Always starts with a new ParMap, so appKey can be set without a null check.
     */
    public ParMap parMap = new ParMap();

}
