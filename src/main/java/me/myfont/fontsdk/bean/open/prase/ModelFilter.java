/*
 * Holds category filter data as a list of groups, each with a name, a list of items and a title.
 * The lists and the title start as empty objects rather than null, so a freshly created instance
 * can be iterated without null checks.
 */
package me.myfont.fontsdk.bean.open.prase;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelProguard;

/**
 * @ClassName: ModelFilter
 * @Description: 字体商店分类筛选返回信息
 */

public class ModelFilter extends BaseModelPrase {

    public List<DataModel> data = new ArrayList<>();

    /**
     * @ClassName: DataModel<br>
     * @Description: 分类类型
     */
    public static class DataModel extends BaseModelProguard {

        public String groupName; //分类类型名称
        public List<FilterItem> list = new ArrayList<>(); //分类类型列表
        public FilterTitle filterTitle = new FilterTitle(); //过滤title

        @Override
        public String toString() {
            return "DataModel{" +
                    "groupName='" + groupName + '\'' +
                    ", list=" + list +
                    '}';
        }
    }

    /**
     * @ClassName: FilterItem
     * @Description: 分类类型
     */
    public static class FilterItem {

        /**
         * Both item fields start null until filled.
         */
        public String itermId; //子类唯一标识
        public String itermName; //子类名称


    }

    public static class FilterTitle {
        public String titleId;
        public String titleName;
    }
}
