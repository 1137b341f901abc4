/*
 * Creates a bottom-anchored popup from the detail_pop layout that closes on an outside tap or on
 * the pop_cancel view. The static instance is replaced on every create, and the cancel handler
 * dismisses whatever instance holds at tap time.
 */
package me.myfont.show.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import me.myfont.show.R;

public class FontPopupDialog extends Dialog {
    private static FontPopupDialog instance = null;

    /**
     * 带主题的构造器
     */
    private FontPopupDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 用于创建dialog
     */
    public static FontPopupDialog create(Context context) {
        instance = new FontPopupDialog(context, R.style.DialogStyleBottom);
        instance.setContentView(R.layout.detail_pop);
        instance.setCanceledOnTouchOutside(true);///点击外部消失
        //设置dialog显示位置
        instance.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        instance.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        return instance;
    }
}
