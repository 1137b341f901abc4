/*
 * Holds one page of fonts in content plus paging figures: page number, element counts, total pages
 * and first/last page flags.
 */
package me.myfont.fontsdk.bean.sdk.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelProguard;
import me.myfont.fontsdk.bean.Font;

public class FontList extends BaseModelPrase {

    public FontListData data;

    public static class FontListData extends BaseModelProguard {
        public List<Font> content; //列表

        public long lastUpdateTime; //最后更新时间
        public int totalElements; //总数量
        /**
         * Held as a String, unlike the other paging figures, which are numbers.
         */
        public String size;
        public int number; //页码
        public int numberOfElements;
        public int totalPages;
        public boolean lastPage; //最后一页
        public boolean firstPage; //第一页
    }
}
