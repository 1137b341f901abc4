/*
 * Holds the store's recommendation page as one data object with a last-page flag and three lists:
 * newest fonts, quality fonts and recommended themes. The theme list reuses
 * ModelThemeDetail.ThemeDetailInfo.
 */
package me.myfont.fontsdk.bean.open.prase;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.BaseListModel;

/**
 * @ClassName: ModelRecomendList
 * @Description: 字体商店最新,品质，推荐主题返回
 */

public class ModelRecomendList extends BaseModelPrase {

    /**
     * Starts null, unlike the three lists inside it, which start empty.
     */
    public ResponseDataModel responseData;

    /**
     * @ClassName: ResponseDataModel
     * @Description: 返回数据类
     */
    public static class ResponseDataModel extends BaseListModel {
        public boolean isLastPage;
        public List<Font> newProductBos = new ArrayList<>(); //最新字体
        public List<Font> goodProductBos = new ArrayList<>(); //精品字体
        public List<ModelThemeDetail.ThemeDetailInfo> subjectPicBos = new ArrayList<>(); //推荐主题

        @Override
        public String toString() {
            // Prints every element of all three lists, so the text grows with the page size.
            return "ResponseDataModel{" +
                    "isLastPage=" + isLastPage +
                    ", newProductBos=" + newProductBos +
                    ", goodProductBos=" + goodProductBos +
                    ", subjectPicBos=" + subjectPicBos +
                    '}';
        }
    }
}
