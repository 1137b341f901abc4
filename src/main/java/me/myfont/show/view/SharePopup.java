/*
 * Creates a bottom-anchored dialog from the font_share_pop layout that closes on an outside tap.
 * No views inside are wired here, so the caller attaches handlers to the returned dialog.
 */
package me.myfont.show.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import me.myfont.show.R;

public class SharePopup extends Dialog {
    private static SharePopup instance=null;

    /**
     * 带主题的构造器
     */
    private SharePopup(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 用于创建dialog
     */
    public static SharePopup create(Context context){
        instance = new SharePopup(context, R.style.DialogStyleBottom);
        instance.setContentView(R.layout.font_share_pop);
        instance.setCanceledOnTouchOutside(true);///点击外部消失
        //设置dialog显示位置
        instance.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        return instance;
    }

}
