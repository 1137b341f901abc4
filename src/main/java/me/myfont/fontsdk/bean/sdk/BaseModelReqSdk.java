/*
 * Common fields for SDK-side requests: device ID, SDK version, request source "1" and caller keys.
 * They are read from AppUtil and SdkConfig each time an instance is constructed.
 */
package me.myfont.fontsdk.bean.sdk;

import me.myfont.fontsdk.bean.BaseModelReq;
import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.util.AppUtil;

/**
 * @Description:sdk公用请求类
 */

public class BaseModelReqSdk extends BaseModelReq {
   

    public String uid= AppUtil.getDeviceId();             //设备id
    public String version= SdkConfig.sdkVersion;         //版本号
    public String requestSrc="1";      //请求类型
    public String appKey=SdkConfig.appKey;           //请求方全局唯一键
    /**
     * Filled from appSecret, while sha below is filled from channel.
     */
    public String bundleId=SdkConfig.appSecret;       //请求方标识
    public String secretKey="";       //秘钥
    public String sha=SdkConfig.channel;                 //签名信息

    /**
     * Empty; all values come from the field initializers.
     */
    public BaseModelReqSdk() {
       
    }
}
