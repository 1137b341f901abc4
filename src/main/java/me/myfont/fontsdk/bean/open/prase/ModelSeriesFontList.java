package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.open.BaseListModel;

/**
 * @ClassName: ModelSeriesFontList
 * @Description: 字体系列列表返回
 */

public class ModelSeriesFontList extends BaseModelPrase {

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
         * Reuses SeriesFontInfo from ModelSeriesFontDetail, one entry per series.
         */
        public List<ModelSeriesFontDetail.SeriesFontInfo> list; //字体系列
    }
}
