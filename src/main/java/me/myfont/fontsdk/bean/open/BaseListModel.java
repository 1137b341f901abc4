package me.myfont.fontsdk.bean.open;

import me.myfont.fontsdk.bean.BaseModelProguard;

/**
 * @ClassName: BaseListModel
 * @Description: 分页列表返回数据的基类
 */
public class BaseListModel extends BaseModelProguard {

    /**
     * Zero-based like the request's pageNumber. There is no last-page flag here because
     * ModelRecomendList.ResponseDataModel declares its own isLastPage, and Gson rejects a field
     * name declared twice in one hierarchy.
     */
    public int pageNumber; //当前页数下标
}
