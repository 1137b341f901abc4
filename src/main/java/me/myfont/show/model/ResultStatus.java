package me.myfont.show.model;

import java.io.Serializable;

/**
 * Status part of a server answer: "code" ("0" is success) and "msg".
 */
public class ResultStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Compared as text: success is the string "0", and a missing code is null.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ResultStatus{code='" + code + "', msg='" + msg + "'}";
    }
}
