package me.myfont.fontsdk.bean.open.prase;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;

/**
 * @ClassName: ModelFontDetail
 * @Description: 字体详情返回实体类
 */

public class ModelFontDetail extends BaseModelPrase {

    /**
     * The detail is a Font itself (author, score, picture and label lists included), so the
     * detail screen can keep it as the font to download.
     */
    public Font responseData;
}
