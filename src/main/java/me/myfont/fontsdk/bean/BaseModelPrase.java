package me.myfont.fontsdk.bean;

/**
 * @ClassName: BaseModelPrase
 * @Description: 所有返回数据的基类，包含服务器返回的公共字段
 */
public class BaseModelPrase {

    /**
     * Only the envelope fields every reply shares. The payload field ("data" or "responseData")
     * is declared by each subclass, since Gson refuses a class whose hierarchy declares the same
     * field name twice.
     */
    public String code; //返回码，"0"表示成功
    /**
     * Public so Gson reads and writes them by name without accessors.
     */
    public String msg;  //返回信息
}
