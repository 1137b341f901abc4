/*
 * The Gson model of the reply that lists a series' child fonts: the shared code and msg, plus one
 * page of fonts.
 */
package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.BaseListModel;

/**
 * @ClassName: ModelSeriesFontChildList
 * @Description: 系列子字体列表返回
 */

public class ModelSeriesFontChildList extends BaseModelPrase {

    /**
     * Stays null when the reply has no responseData field.
     */
    public ResponseDataModel responseData;

    /**
     * @ClassName: ResponseDataModel
     * @Description: 返回数据类
     */
    public static class ResponseDataModel extends BaseListModel {
        /**
         * Stays null when the reply leaves out list.
         */
        public List<Font> list; //系列下的字体
    }
}
