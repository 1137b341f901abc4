package me.myfont.fontsdk.bean;

import java.io.Serializable;

/**
 * @ClassName: BaseModelReq
 * @Description: 所有请求体的基类，由Gson转成JSON后POST给服务器
 */
public class BaseModelReq implements Serializable {

    /**
     * Fixed, so serialized requests keep one stream identity across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declares no fields of its own; the common request fields live in BaseModelReqOpen and
     * BaseModelReqSdk.
     */
    public BaseModelReq() {
    }
}
