package me.myfont.fontsdk.bean.sdk.prase;

import me.myfont.fontsdk.bean.BaseModelPrase;

/**
 * @ClassName: Result
 * @Description: 通用返回结果，data为原样保留的字符串
 */
public class Result extends BaseModelPrase {

    /**
     * Kept as a String: the appKey check reads "false" here, and BaseParser stores any JSON value
     * as its text.
     */
    public String data; //返回数据

    /**
     * Accessors over the public base fields, so code and msg read the same either way.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Every value is printed between single quotes, so a null prints as 'null'.
        return "Result{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
