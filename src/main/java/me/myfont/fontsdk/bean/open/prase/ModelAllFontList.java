package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.BaseListModel;

/**
 * @ClassName: ModelAllFontList
 * @Description: 字体商店全部字体列表返回
 */

public class ModelAllFontList extends BaseModelPrase {

    /**
     * Null until filled; AllFontFragment also caches the whole object as JSON and reads it back.
     */
    public ResponseDataModel responseData;

    /**
     * @ClassName: ResponseDataModel
     * @Description: 返回数据类
     */
    public static class ResponseDataModel extends BaseListModel {
        /**
         * Null when the server leaves it out; an empty list marks the end of the pages.
         */
        public List<Font> list; //字体列表
    }
}
