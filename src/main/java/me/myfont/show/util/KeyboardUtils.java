/*
 * Shows and hides the soft keyboard through InputMethodManager, and tests whether a touch falls
 * outside an EditText. The View and EditText overloads return early on a null argument. The
 * Activity overload and showKeyboardDelayed use their arguments directly.
 */
package me.myfont.show.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘相关的工具类
 *
 */
public class KeyboardUtils {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(EditText view, Context context) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View view, Context context) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(EditText view,
                                    Context context) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls use SHOW_FORCED, so the keyboard stays open until it is hidden explicitly
        // instead of closing on its own.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity act) {
        ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(act.getWindow().getDecorView()
                        .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * view获取焦点并弹出键盘
     */
    public static void focusAndShowKeyboard(Activity act, EditText view) {
        if (null != view) {
            // Focus is requested first because showSoftInput acts on the view that has input
            // focus.
            view.requestFocus();
            InputMethodManager ipm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.showSoftInput(view, 0);
        }
    }

    /**
     * 使用handler发送延迟的开启输入法
     */
    public static void showKeyboardDelayed(final Activity act, final EditText view) {
        // Runs focusAndShowKeyboard 300 ms later on the view's UI queue. The view is used before
        // any null check, so it must not be null.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusAndShowKeyboard(act, view);
            }
        }, 300);
    }

    public static boolean isTouchOutside(View view, MotionEvent event) {
        boolean result = false;
        if (view != null && view instanceof EditText) {
            // Bounds come from window coordinates and the test is strict, so a touch exactly on an
            // edge counts as outside. For example, an EditText at (100, 200) sized 300x50 treats
            // (150, 220) as inside and (100, 220) as outside.
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left
                    + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                result = false;
            } else {
                result = true;
            }
        } else {
            // A null view or any view that is not an EditText counts as outside.
            result = true;
        }
        return result;
    }

}
