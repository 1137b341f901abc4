/*
 * Common field set for open-API requests: paging values plus device, system and caller identity
 * fields. Subclasses add endpoint-specific fields on top. Every initializer runs when an instance
 * is constructed, reading android.os.Build, SdkConfig and AppUtil at that moment.
 */
package me.myfont.fontsdk.bean.open;

import android.os.Build;

import me.myfont.fontsdk.bean.BaseModelReq;
import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.util.AppUtil;

/**
 * @ClassName: BaseModelReqOpen
 * @Description: 获取数据公用请求类
 */
public class BaseModelReqOpen extends BaseModelReq {

    /**
     * Starts at 0 unless the caller sets it.
     */
    public int pageNumber;              //当前页数下标
    public int pageSize = 10;          //每页最大显示条目
    public String userId = "";           //请求用户ID
    public String m = Build.MANUFACTURER + "/" + Build.MODEL; //手机设备型号：XIAOMI/MI 2S
    public String os = "android";           //操作系统
    public String sv = Build.VERSION.RELEASE; //操作系统版本：2.3.5
    public String app = "sdk";        //所属APP
    /**
     * Read from SdkConfig at construction, so a request created before SdkConfig is set up keeps
     * the old values.
     */
    public String v = SdkConfig.sdkVersion;   //sdk版本号
    public String s = "sdk";     //应用名称
    public String type = "0";    //来源标识
    public String appKey = SdkConfig.appKey;        //请求方全局唯一键
    /**
     * bundleId is filled from SdkConfig.appSecret and sha from SdkConfig.channel, not from fields
     * with matching names.
     */
    public String bundleId = SdkConfig.appSecret;    //请求方标识
    public String sha = SdkConfig.channel;              //签名信息
    public String secretKey = "";    //秘钥
    public String di = AppUtil.getDeviceId();          //设备ID


}
