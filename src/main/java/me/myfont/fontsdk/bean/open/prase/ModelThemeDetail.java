package me.myfont.fontsdk.bean.open.prase;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelProguard;

/**
* @ClassName: ModelThemeDetail
* @Description: 字体商店详情返回实体类
*/

public class ModelThemeDetail extends BaseModelPrase {

    /**
     * Null until filled.
     */
    public ThemeDetailInfo responseData;

    /**
    * @ClassName: ThemeDetailInfo
    * @Description: 详情型数据
    */
    public static class ThemeDetailInfo extends BaseModelProguard {
        /**
         * ThemeDetailInfo is also the element type of ModelRecomendList.subjectPicBos.
         */
        public String picUrl;            //主题原图链接
        public String subId;             //主题ID
        public String showPicUrl;        //主题小图链接
        public String subjectName;       //主题名称
        public String subjectIntroduction; //主题说明

    }


}
