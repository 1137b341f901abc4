package me.myfont.fontsdk.bean.open.request;

import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;

/**
 * @ClassName: ModelThemeDetailReq
 * @Description: 主题详情及主题字体列表接口请求参数
 */

public class ModelThemeDetailReq extends BaseModelReqOpen {

    /**
     * 主题参数请求类
     */
    public class ModelReq extends BaseModelProguard {

        /**
         * The only field of this request; it stays null until set on searchMap before sending.
         */
        public String subjectId; //主题ID

    }

    /**
     * Always starts with a new ModelReq, so subjectId can be set without a null check.
     */
    public ModelReq searchMap = new ModelReq();

}
