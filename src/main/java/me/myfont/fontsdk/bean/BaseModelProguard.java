/*
 * Serializable base of the nested entity classes in the request and reply models; it adds no
 * fields.
 */
package me.myfont.fontsdk.bean;

import java.io.Serializable;

/**
 * @ClassName: BaseModelProguard
 * @Description: 返回数据中嵌套实体类的基类（混淆时保留字段名）
 */
public class BaseModelProguard implements Serializable {

    private static final long serialVersionUID = 1L;
}
