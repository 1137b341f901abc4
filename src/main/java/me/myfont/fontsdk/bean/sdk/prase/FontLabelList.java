/*
 * Holds a list of font labels, each with a public ID and name and a private checked flag that is
 * read and written through accessors.
 */
package me.myfont.fontsdk.bean.sdk.prase;

import java.io.Serializable;
import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;

/**
 * @Description: 字体标签
 */
public class FontLabelList extends BaseModelPrase implements Serializable {
    private static final long serialVersionUID = -3957787382320624489L;
    public List<Label> data;

    @Override
    public String toString() {
        // Returns fixed text and does not include the labels.
        return "FontLabelList toString " ;
    }


    public static class Label implements Serializable {
        private static final long serialVersionUID = -3957787382320624499L;
        public String labelId; //子类唯一标识
        public String labelName; //子类名称
        /**
         * Starts false for every label until setChecked changes it.
         */
        private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

}
