package me.myfont.fontsdk.bean.sdk.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.sdk.BaseModelReqSdk;

/**
 * @Description: 校验appKey与bundleId是否可用的请求参数
 */

public class ModelOpenplatformCheckAppKey extends BaseModelReqSdk {

    /**
     * 校验参数请求类
     */
    public class ParMap extends BaseModelProguard {

        /**
         * Both start null and are sent together inside parMap, not searchMap as in other requests.
         */
        public String appKey;   //请求方全局唯一键
        public String bundleId; //请求方标识

    }

    /**
     * Always starts with a new ParMap, so its fields can be set without a null check.
     */
    public ParMap parMap = new ParMap();

}
