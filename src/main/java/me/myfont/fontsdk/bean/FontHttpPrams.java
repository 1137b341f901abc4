package me.myfont.fontsdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体 HTTP 参数容器。
 *
 * <p>封装网络请求所需的 Header、GET 查询参数和 POST 请求体。</p>
 */
public class FontHttpPrams {
    
    /** HTTP 请求头 */
    private Map<String, String> requestProperties = new HashMap<String, String>();
    
    /** POST 请求体（模型对象） */
    private BaseModelReq requestBody;
    
    /** GET 请求查询参数 */
    private Map<String, String> paramsForGET = new HashMap<String, String>();

    /**
     * 构造函数，调用 {@link #addCommonParam()}
     */
    public FontHttpPrams() {
        // Subclasses that override addCommonParam run before their own field initializers. Their
        // overrides must not depend on those fields.
        addCommonParam();
    }

    /**
     * 添加公共请求参数的扩展点，当前不添加任何参数
     */
    public void addCommonParam() {
    }

    /**
     * 添加 HTTP 请求属性
     *
     * @param key 属性名
     * @param value 属性值
     */
    public void addRequestProperty(String key, String value) {
        // A repeated key replaces the earlier value, and there is only one value per header name.
        requestProperties.put(key, value);
    }

    /**
     * 获取 GET 请求参数
     *
     * @return GET 参数映射
     */
    public Map<String, String> getGETParams() {
        // This is the live map, not a copy. Changes made to it by callers change the request.
        return paramsForGET;
    }

    /**
     * 获取请求体
     *
     * @return 请求体
     */
    public BaseModelReq getRequestBody() {
        return requestBody;
    }

    /**
     * 获取请求属性
     *
     * @return 请求属性映射
     */
    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    /**
     * 设置 GET 请求参数
     *
     * @param key 参数键
     * @param value 参数值
     */
    public void setGETParams(String key, String value) {
        paramsForGET.put(key, value);
    }

    /**
     * 设置请求体
     *
     * @param body 请求体
     */
    public void setRequestBody(BaseModelReq body) {
        // A null body is allowed, and it is the default until this is set.
        requestBody = body;
    }
}
