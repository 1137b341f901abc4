package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.BaseListModel;

/**
 * @ClassName: ModelSearch
 * @Description: 字体搜索结果返回
 */

public class ModelSearch extends BaseModelPrase {

    /**
     * Null until filled.
     */
    public ResponseDataModel responseData;

    /**
     * @ClassName: ResponseDataModel
     * @Description: 返回数据类
     */
    public static class ResponseDataModel extends BaseListModel {
        /**
         * A page shorter than the requested page size tells the search screen there is no more.
         */
        public List<Font> list; //搜索到的字体
    }
}
