package me.myfont.fontsdk.config;

/**
 * API 接口地址常量类。
 *
 * <p>定义与服务器通信所需的 API 接口地址，
 * 所有接口地址都基于 {@link #BASE_URL} 基础地址构建。</p>
 */
public class ApiUrls {

    /** API 基础地址; the system property fontsdk.baseUrl, read once when this class loads, points it elsewhere */
    private static final String BASE_URL = System.getProperty("fontsdk.baseUrl", "https://api.typeshelf.example");

    /** 主页推荐列表接口 */
    public static final String RECOMMEND_PAGE_URL = BASE_URL + "/fontstore/recommend/getrecommendpage";

    /** 新字体列表接口 */
    public static final String NEW_FONT_LIST_URL = BASE_URL + "/fontstore/fontlabel/getnewlist";

    /** 专题列表接口 */
    public static final String SUBJECT_LIST_URL = BASE_URL + "/fontstore/subject/getlist";

    /** 字体下载量接口 */
    public static final String FONT_DOWNLOADS_URL = BASE_URL + "/fontstore/fontlabel/getdownloads";

    /** Banner 列表接口 */
    public static final String BANNER_LIST_URL = BASE_URL + "/fontstore/recommend/getbannerlist";

    /** 字体详情接口 */
    public static final String FONT_DETAIL_URL = BASE_URL + "/fontstore/fontdetail/getfontdetail";

    /** 专题头部信息接口 */
    public static final String SUBJECT_HEADER_URL = BASE_URL + "/fontstore/subject/getheader";

    /** 专题字体列表接口 */
    public static final String SUBJECT_FONT_LIST_URL = BASE_URL + "/fontstore/subject/getfontlist";

    /** 字体搜索接口 */
    public static final String SEARCH_URL = BASE_URL + "/fontstore/fontdetail/search";

    /** 字系列列表接口 */
    public static final String SERIES_LIST_URL = BASE_URL + "/fontstore/fontdetail/getserieslist";

    /** 字系列字体列表接口 */
    public static final String SERIES_FONT_LIST_URL = BASE_URL + "/fontstore/fontdetail/fontseries/getfontlist";

    /** 字体属性接口 */
    public static final String ATTRIBUTES_URL = BASE_URL + "/fontstore/fontdetail/getattributes";

    /** 下载统计累加接口 */
    public static final String STATS_ADD_URL = BASE_URL + "/fontstore/download/addStaticsNum";

    /** 应用密钥验证接口 */
    public static final String VERIFY_APP_KEY_URL = BASE_URL + "/fontstore/app/sdk/verifyAppkeyAndbundleId";

    /** 根据字体 Id 获取字体下载 Url 的接口 */
    public static final String FONT_URL_BY_ID = BASE_URL + "/fontstore/app/sdk/geturlbyfontid";
    
    /** 获取字系接口 */
    public static final String LABEL_LIST_BY_APP_KEY_URL = BASE_URL + "/fontstore/app/sdk/getlabellistbyappkey";
    /** 获取指定字系字体列表接口 */
    public static final String FONT_BY_APP_KEY_URL = BASE_URL + "/fontstore/app/sdk/getfontbyappkey";
}
