/*
 * Builds a centered confirm dialog from one layout and lets callers fill it in by chained calls.
 * create inflates the layout and wires the backdrop to dismiss. The show* and set* methods reveal
 * and fill the title, icon, message rows and two buttons, and button taps go to a ConfirmListener
 * or CancelListener with the dialog passed in. Every instance method acts on the static instance
 * field rather than on this, so each create replaces the dialog they edit; configure one dialog
 * fully before calling create again. Button taps never dismiss on their own, so a listener must
 * call dismiss on the dialog it receives.
 */
package me.myfont.show.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import me.myfont.show.R;

public class ConfirmDialog extends Dialog {
    /**
     * Set by each create and read by every instance method and click handler. Handlers read it
     * when tapped, not when wired, so they act on whichever dialog was created last.
     */
    private static ConfirmDialog instance = null;
    /**
     * Used to resolve strings, colors and drawables in the resource-based methods; set once in the
     * constructor.
     */
    private Context context = null;

    /**
     * 默认构造器
     */
    private ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 带主题的构造器
     */
    private ConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 用于创建dialog
     */
    public static ConfirmDialog create(Context context) {
        // The static field is replaced first because everything below goes through it.
        // setContentView must run before the findViewById calls that follow, since those look up
        // views in this layout.
        instance = new ConfirmDialog(context, R.style.DialogStyleBottom);
        instance.setContentView(R.layout.confirm_dialog);
        //设置dialog显示位置
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        //背景外部监听点击事件
        instance.findViewById(R.id.confirm_dialog_frame__rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        //容器内部点击事件吃掉
        instance.findViewById(R.id.confirm_dialog_content__ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The icon also gets a do-nothing handler, so a tap on it is consumed there and does not
        // close the dialog.
        instance.findViewById(R.id.confirm_dialog_icon__iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Returned for chaining, e.g. create(ctx).showTitle(t).showMessage(m), ended by a button
        // call, which returns void.
        return instance;
    }

    /**
     * 显示标题
     */
    public ConfirmDialog showTitle(String title) {
        // A null or empty title leaves the view untouched, so its visibility stays as the layout
        // set it. Otherwise the text is set and the view made visible; nothing here hides a title
        // already shown.
        TextView titleTv = (TextView) instance.findViewById(R.id.title);
        if (titleTv != null && !TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);

        }
        return instance;
    }

    /**
     * 显示icon
     */
    public ConfirmDialog showIcon(Integer resId) {
        // A null resId is ignored. The id is applied as the icon view's background, not as an
        // image source.
        if (instance != null && resId != null) {
            instance.findViewById(R.id.confirm_dialog_icon__iv).setBackgroundResource(resId);
            instance.findViewById(R.id.confirm_dialog_icon__iv).setVisibility(View.VISIBLE);
        }
        return instance;
    }

    /**
     * 显示标题 -  资源中获取
     */
    public ConfirmDialog showTitleRes(Integer resId) {
        TextView titleTv = (TextView) instance.findViewById(R.id.title);
        // resId must be non-null, since getString takes an int and unboxing null throws. A string
        // that resolves to empty leaves the title as it was.
        String title = context.getString(resId);
        if (titleTv != null && !TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        return instance;
    }

    /**
     * 显示消息
     */
    public ConfirmDialog showMessage(String message) {
        // Reveals the whole message row container, not only the TextView, and only when the text
        // is non-empty.
        TextView messageTv = (TextView) instance.findViewById(R.id.message);
        if (messageTv != null && !TextUtils.isEmpty(message)) {
            messageTv.setText(message);
            instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);
        }
        return instance;
    }

    /**
     * Same as showMessage but for the second message row, with its own TextView and container.
     */
    public ConfirmDialog showMessage2(String message) {
        TextView messageTv = (TextView) instance.findViewById(R.id.message2);
        if (messageTv != null && !TextUtils.isEmpty(message)) {
            messageTv.setText(message);
            instance.findViewById(R.id.confirm_dialog_message2_message__ll).setVisibility(View.VISIBLE);
        }
        return instance;
    }

    /**
     * 显示消息 - 资源中获取
     */
    public ConfirmDialog showMessageRes(Integer resId) {
        // Resource form of showMessage; resId must be non-null for the unboxing into getString.
        TextView messageTv = (TextView) instance.findViewById(R.id.message);
        String message = context.getString(resId);
        if (messageTv != null && !TextUtils.isEmpty(message)) {
            messageTv.setText(message);
            instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);

        }
        return instance;
    }

    /**
     * Unlike the other message setters, it shows the row before any check, even for an empty
     * string, and left-aligns the text. A later showMessage keeps that left gravity because it
     * never resets it.
     */
    public ConfirmDialog showMessageLeft(Integer resId) {
        TextView messageTv = (TextView) instance.findViewById(R.id.message);
        instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);
        if (messageTv != null) {
            messageTv.setGravity(Gravity.LEFT);
            messageTv.setText(context.getString(resId));
        }
        return instance;
    }

    /**
     * 显示按钮1
     *
     * @param text     - button text
     * @param textRes  - 字体颜色 资源
     * @param listener - button click listener
     */
    public void showButton1Color(String text, Integer textRes,
                                 final ConfirmListener listener) {
        // Left button with a plain color: a non-null textRes is resolved with getColor, then the
        // fengx1 divider is shown next to it. A null or empty text keeps the layout's label.
        TextView button = (TextView) instance.findViewById(R.id.button1);
        if (textRes != null) {
            button.setTextColor(this.context.getResources().getColor(textRes));
        }
        instance.findViewById(R.id.fengx1).setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // listener must be non-null: it is called without a check when the button is
                // tapped.
                listener.onClick(v, instance);
            }
        });
    }

    /**
     * 显示按钮
     *
     * @param text              - button text
     * @param textRes           - 字体颜色 资源
     * @param listener          - button click listener
     */
    public void showButton1(String text, Integer backgroundResList,
                            Integer textRes,
                            final ConfirmListener listener) {
        // Like showButton1Color but also takes a background drawable, and reads textRes as a color
        // state list so pressed or disabled colors can differ. It hides fengx1 instead of showing
        // it.
        TextView button = (TextView) instance.findViewById(R.id.button1);
        if (backgroundResList != null) {
            button.setBackgroundDrawable(context.getResources().getDrawable(backgroundResList));
        }
        if (textRes != null) {
            button.setTextColor(this.context.getResources().getColorStateList(textRes));
        }
        instance.findViewById(R.id.fengx1).setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, instance);
            }
        });
    }

    /**
     * 显示按钮1 - 从资源中获取内容
     *
     * @param textRes   - 字体颜色 资源
     * @param listener  - button click listener
     */
    public void showButton1Res(Integer textResId, Integer textRes,
                               final ConfirmListener listener) {
        // Resource form of showButton1Color: textResId is the label string and textRes the color.
        // textResId must be non-null.
        TextView button = (TextView) instance.findViewById(R.id.button1);
        if (textRes != null) {
            button.setTextColor(context.getResources().getColor(textRes));
        }
        instance.findViewById(R.id.fengx1).setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(context.getString(textResId))) {
            button.setText(context.getString(textResId));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, instance);
            }
        });
    }

    /**
     * 显示取消按钮
     *
     * @param textRes   - 字体颜色 资源
     * @param listener  - button click listener
     */
    public void showButton2(String text, Integer backgroundResList, Integer textRes,
                            final CancelListener listener) {
        // Right button. Unlike the button1 methods, it leaves fengx1 and button2_v as they are, so
        // use hideDivider or build to remove them.
        TextView button = (TextView) instance.findViewById(R.id.button2);
        if (backgroundResList != null) {
            button.setBackgroundDrawable(context.getResources().getDrawable(backgroundResList));
        }
        if (textRes != null) {
            button.setTextColor(this.context.getResources().getColorStateList(textRes));
        }
        button.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, instance);
            }
        });

    }

    /**
     * 显示取消按钮 - color
     *
     * @param textRes   - 字体颜色 资源
     * @param listener  - button click listener
     */
    public void showButton2Color(String text, Integer textRes,
                                 final CancelListener listener) {
        // Plain-color form of showButton2, without a background.
        TextView button = (TextView) instance.findViewById(R.id.button2);
        if (textRes != null) {
            button.setTextColor(this.context.getResources().getColor(textRes));
        }
        button.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, instance);
            }
        });
    }

    /**
     * 显示取消按钮
     *
     * @param textRes   - String
     * @param textCorlor   - color
     * @param listener  - button click listener
     */
    public void showButton2Res(Integer textRes, Integer textCorlor,
                               final CancelListener listener) {
        // Here textRes is the label string id and textCorlor the color id, whereas the other
        // methods use textRes for the color.
        TextView button = (TextView) instance.findViewById(R.id.button2);
        if (textCorlor != null) {
            button.setTextColor(this.context.getResources().getColor(textCorlor));
        }
        button.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(context.getString(textRes))) {
            button.setText(context.getString(textRes));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, instance);
            }
        });
    }

    /**
     * ok按钮监听
     */
    public interface ConfirmListener {
        /**
         * Same shape as CancelListener. Keeping separate types lets the set* overloads below pick
         * button1 or button2 by listener type.
         */
        void onClick(View source, DialogInterface dialog);
    }

    /**
     * 取消按钮监听
     */
    public interface CancelListener {
        void onClick(View source, DialogInterface dialog);
    }

    /**
     * 隐藏横向分割线
     */
    public void hideDivider() {
        // Hides both dividers; button2 itself stays visible if it was shown.
        instance.findViewById(R.id.fengx1).setVisibility(View.GONE);
        instance.findViewById(R.id.button2_v).setVisibility(View.GONE);
    }

    /**
     * The names the screens call. The left button (button1) answers a ConfirmListener, the right
     * one (button2) a CancelListener; OnPositiveClickListener and OnNegativeClickListener are the
     * same two kinds.
     */
    public interface OnPositiveClickListener extends ConfirmListener {
    }

    /**
     * As subinterfaces, these can be passed to any overload that expects a ConfirmListener or
     * CancelListener.
     */
    public interface OnNegativeClickListener extends CancelListener {
    }

    /** Shows the title in the dialog's own title row (the window has no title bar). */
    @Override
    public void setTitle(CharSequence title) {
        // A null CharSequence becomes null, which showTitle ignores; any styling spans are dropped
        // by toString.
        showTitle(title == null ? null : title.toString());
    }

    public ConfirmDialog setTitleText(String title) {
        return showTitle(title);
    }

    /**
     * setMessage and setMessageText are both plain aliases of showMessage, as setIcon and
     * setIconRes are of showIcon. Both icon forms take a drawable id.
     */
    public ConfirmDialog setMessage(String message) {
        return showMessage(message);
    }

    public ConfirmDialog setMessageText(String message) {
        return showMessage(message);
    }

    public ConfirmDialog setIcon(Integer resId) {
        return showIcon(resId);
    }

    public ConfirmDialog setIconRes(Integer resId) {
        return showIcon(resId);
    }

    /**
     * setConfirmButton and the three-argument setPositiveButton use the getColor path and show
     * fengx1.
     */
    public void setConfirmButton(String text, Integer textRes, ConfirmListener listener) {
        showButton1Color(text, textRes, listener);
    }

    public void setPositiveButton(String text, Integer textRes, ConfirmListener listener) {
        showButton1Color(text, textRes, listener);
    }

    public void setPositiveButton(String text, Integer backgroundRes, Integer textRes,
                                  ConfirmListener listener) {
        showButton1(text, backgroundRes, textRes, listener);
    }

    /**
     * Overloads sharing a name choose the button by listener type, not by name: this
     * setPositiveButton, given a CancelListener, fills button2, the right one.
     */
    public void setPositiveButton(String text, Integer backgroundRes, Integer textRes,
                                  CancelListener listener) {
        showButton2(text, backgroundRes, textRes, listener);
    }

    public void setLeftButton(String text, Integer backgroundRes, Integer textRes,
                              ConfirmListener listener) {
        showButton1(text, backgroundRes, textRes, listener);
    }

    /**
     * Likewise, a ConfirmListener here fills button1, the left one, through showButton1, which
     * hides fengx1.
     */
    public void setNegativeButton(String text, Integer backgroundRes, Integer textRes,
                                  ConfirmListener listener) {
        showButton1(text, backgroundRes, textRes, listener);
    }

    public void setNegativeButton(String text, Integer backgroundRes, Integer textRes,
                                  CancelListener listener) {
        showButton2(text, backgroundRes, textRes, listener);
    }

    /**
     * setCancelButton and setRightButton both fill button2 through showButton2.
     */
    public void setCancelButton(String text, Integer backgroundRes, Integer textRes,
                                CancelListener listener) {
        showButton2(text, backgroundRes, textRes, listener);
    }

    public void setRightButton(String text, Integer backgroundRes, Integer textRes,
                               CancelListener listener) {
        showButton2(text, backgroundRes, textRes, listener);
    }

    /** Finishes a dialog that has one button: the dividers beside the missing one are hidden. */
    public void build() {
        // Call this after the button methods, since showButton1Color and showButton1Res show
        // fengx1 again.
        hideDivider();
    }
}
