package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelProguard;

/**
 * @ClassName: ModelBanner
 * @Description: 字体商店banner图片返回信息
 */

public class ModelBanner extends BaseModelPrase {

    /**
     * Stays null until a response fills it; callers must check before iterating.
     */
    public List<BannerInfo> responseData;

    /**
     * @ClassName: BannerInfo
     * @Description: banner图片类
     */
    public static class BannerInfo extends BaseModelProguard {
        /**
         * Every banner field is a plain String, so an absent value stays null.
         */
        public String appH5Url; //应用内H5地址
        public String bannerType; //类型
        public String fontId;   //字体ID唯一标识
        public String picUrl;   //banner图片链接
    }
}
