package me.myfont.fontsdk.bean.open.prase;

import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;

/**
 * @ClassName: ModelRankProductList
 * @Description: 字体排行榜返回
 */

public class ModelRankProductList extends BaseModelPrase {

    /**
     * A plain list with no paging wrapper. Gson fills it with an ArrayList, which the rank screen
     * relies on when it caches the list as Serializable.
     */
    public List<Font> responseData;
}
