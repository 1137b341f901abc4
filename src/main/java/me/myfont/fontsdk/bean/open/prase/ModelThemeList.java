package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.open.BaseListModel;

/**
 * @ClassName: ModelThemeList
 * @Description: 字体商店主题列表返回
 */

public class ModelThemeList extends BaseModelPrase {

    /**
     * Null until filled; FontThemeFragment also caches the whole object as JSON and reads it back.
     */
    public ResponseDataModel responseData;

    /**
     * @ClassName: ResponseDataModel
     * @Description: 返回数据类
     */
    public static class ResponseDataModel extends BaseListModel {
        /**
         * Reuses ThemeDetailInfo from ModelThemeDetail, the same type as the theme list adapter's
         * items.
         */
        public List<ModelThemeDetail.ThemeDetailInfo> list; //主题列表
    }
}
