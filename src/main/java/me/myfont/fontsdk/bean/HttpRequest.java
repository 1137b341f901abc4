/*
 * Describes one HTTP call without performing it: target URI, method name, response parser,
 * parameter container and an integer tag. Every setter except setTag returns this so calls chain,
 * and the shorter constructors default the method to POST.
 */
package me.myfont.fontsdk.bean;

import java.io.Serializable;

import me.myfont.fontsdk.parser.BaseParser;

/**
 * HTTP 请求对象。
 *
 * <p>封装单次 HTTP 请求的描述，包括请求地址、请求方法、请求参数、
 * 响应解析器和标识标签。</p>
 *
 * <p>支持链式调用方式配置各属性：</p>
 * <pre>{@code
 * HttpRequest request = new HttpRequest()
 *     .setUri(ApiUrls.FONT_DETAIL_URL)
 *     .setParams(httpParams)
 *     .setBaseParser(parser);
 * }</pre>
 */
public class HttpRequest implements Serializable {
    
    /** POST 请求方法 */
    public static final String POST = "POST";
    
    /** GET 请求方法 */
    public static final String GET = "GET";
    
    private static final long serialVersionUID = 6416478889890714905L;
    
    /** 请求地址 */
    private String uri;
    
    /** HTTP 请求方法（GET/POST），默认 POST */
    private String httpMethod;
    
    /** 响应解析器 */
    private BaseParser baseParser;
    
    /** 请求参数（Header/GET 查询参数/POST 请求体） */
    private FontHttpPrams params;
    
    /** 请求标识标签 */
    private int tag;

    /**
     * Leaves uri null; the method still becomes POST through the chained constructors.
     */
    public HttpRequest() {
        this(null);
    }

    public HttpRequest(String url) {
        this(url, POST);
    }

    /**
     * Stores both values as given, and method is not checked against GET or POST. params,
     * baseParser and tag keep their defaults of null, null and 0.
     */
    public HttpRequest(String url, String method) {
        uri = url;
        httpMethod = method;
    }

    public BaseParser getBaseParser() {
        return baseParser;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public FontHttpPrams getParams() {
        return params;
    }

    public int getTag() {
        return tag;
    }

    public String getUri() {
        return uri;
    }

    public HttpRequest setBaseParser(BaseParser parser) {
        baseParser = parser;
        return this;
    }

    public HttpRequest setHttpMethod(String method) {
        httpMethod = method;
        return this;
    }

    public HttpRequest setParams(FontHttpPrams prams) {
        params = prams;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a call chain.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public HttpRequest setUri(String uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "tag=" + tag +
                ", uri='" + uri + '\'' +
                ", httpMethod='" + httpMethod + '\'' +
                ", baseParser=" + baseParser +
                ", params=" + params +
                '}';
    }
}
