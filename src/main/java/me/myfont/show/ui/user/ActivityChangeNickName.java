/*
 * Lets the user edit a nickname passed in through EXTRA_NICK_NAME and returns the trimmed result
 * in the same extra with RESULT_OK. A TextWatcher caps the input at MAX_NICK_LENGTH characters and
 * enables the confirm button only when the field is not empty. Back navigation compares the
 * current text with the original and asks before discarding changes. After a successful submit, a
 * delayed handler message sets exitConfirmed so the same back path finishes without asking.
 */
package me.myfont.show.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.KeyboardUtils;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.DeleteEditText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_settings_change_nickname)
public class ActivityChangeNickName extends BaseActivity {
    private static final String TAG = "ActivityChangeNickName";
    /**
     * The only message the handler acts on; it closes the screen after the result has been set.
     */
    public static final int MSG_FINISH = 1;

    @ViewInject(R.id.edit_settings_change_nickname)
    private DeleteEditText nickEdit;

    @ViewInject(R.id.btn_settings_change_nickname)
    private Button confirmButton;

    /**
     * Key for both the incoming nickname and the returned one.
     */
    public static final String EXTRA_NICK_NAME = "textNickName";

    /**
     * 昵称最大长度
     */
    private static final int MAX_NICK_LENGTH = 10;
    /**
     * 原始昵称
     */
    private String originalNickName;
    /**
     * Set only by the handler after a submit; when true, onBackPressed skips the unsaved-changes
     * check.
     */
    private boolean exitConfirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        // May be null when the caller sent no extra; onBackPressed then treats empty text as
        // unchanged.
        originalNickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        //设置标题
        findViewById(R.id.title_back_rl).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.change_nick_name);

        // The watcher is attached before setText, so the prefilled nickname also goes through the
        // length cap and enables the button.
        nickEdit.addTextChangedListener(textWatcher);
        if (!TextUtils.isEmpty(originalNickName)) {
            nickEdit.setText(originalNickName);
            moveCursorToEnd();
        }
        KeyboardUtils.showKeyboardDelayed(this, nickEdit);
    }

    /**
     * Places the cursor after the prefilled text; it is skipped when the text is longer than
     * MAX_NICK_LENGTH.
     */
    private void moveCursorToEnd() {
        Editable ea = nickEdit.getText();
        if (ea.length() <= MAX_NICK_LENGTH) {
            nickEdit.setSelection(ea.length());
        }
    }


    @Event(type = View.OnClickListener.class, value = {R.id.btn_settings_change_nickname, R.id.title_back_rl})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_rl:
                Logger.info(TAG, "onClick|head_mine_back_rl|");
                onBackPressed();
                break;
            case R.id.btn_settings_change_nickname:
                Logger.info(TAG, "onClick|head_mine_right_rl|");
                submitNickName();
                break;
        }
    }


    /**
     * Whitespace-only input trims to empty and only shows a toast. Otherwise the result is set
     * first and the finish is posted 100 ms later through the handler, which goes through
     * onBackPressed with exitConfirmed set.
     */
    private void submitNickName() {
        nickEdit.clearFocus();
        String nickName = nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_NICK_NAME, nickName);
            setResult(RESULT_OK, data);
            handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Drops the last character whenever the text passes MAX_NICK_LENGTH: typing an 11th
            // character gives length 11, which is cut to the first 10. Because setText fires this
            // watcher again, a longer paste is cut one character per pass, 15 to 14 to 13 down to
            // 10, with a toast on each pass.
            if (null != s) {
                String value = s.toString();
                int allCount;
                int currentposition;
                allCount = value.length();// 输入的内容长度
                currentposition = allCount;// 最后一位


                if (allCount > MAX_NICK_LENGTH) {
                    currentposition -= 1;
                    String newValue;
                    try {
                        newValue = value.substring(0, currentposition);
                        Logger.error(TAG, "new value=" + newValue);

                        if (nickEdit != null) {
                            nickEdit.setText(newValue);
                            // Keeps the cursor at the end of the shortened text.
                            nickEdit.setSelection(newValue.length());
                        }
                        ToastUtils.show(ActivityChangeNickName.this, getString(R.string.change_user_name_toast_length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Checks the untrimmed text, so spaces alone still enable the button; submitNickName
            // then rejects them after trimming.
            if (s.toString().equals("")) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    };

    private static int getCharWidth(String text) {
        int charCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.substring(i, i + 1).matches("[\u0391-\uFFE5]")) {// 如果是中文
                charCount += 2;
            } else {// 如果是英文
                charCount++;
            }
        }
        return charCount;
    }

    private static String truncateToWidth(String text, int width) {
        int charCount = 0;      //  输入的内容长度
        for (int i = 0; i < text.length(); i++) {
            if (text.substring(i, i + 1).matches("[\u0391-\uFFE5]")) {// 如果是中文
                charCount += 2;
            } else {// 如果是英文
                charCount++;
            }
            if (charCount > width)
                return text.substring(0, i);
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on every back path, including the one triggered by the handler.
        KeyboardUtils.hideKeyboard(nickEdit, this);
        if (exitConfirmed) {
            super.onBackPressed();
        } else {
            nickEdit.clearFocus();
            String nickName = nickEdit.getText().toString().trim();
            // Leaves without asking when nothing was set (empty text and no original) or the
            // trimmed text equals the original; for example original "abc" and text "abc " trims
            // to "abc" and exits directly.
            if ((TextUtils.isEmpty(nickName) && originalNickName == null) || nickName.equals(originalNickName)) {
                super.onBackPressed();
            } else {
                // Otherwise a non-cancelable dialog asks first; confirming calls the superclass
                // back behavior directly so this override is not re-entered, and cancel only
                // closes the dialog.
                final ConfirmDialog dialog = ConfirmDialog.create(this);
                dialog.setTitle(getString(R.string.prompt));
                dialog.setMessage(getString(R.string.edit_back_warn));
                dialog.setCancelable(false);
                dialog.setConfirmButton(getString(R.string.confirm), null, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick(View view, DialogInterface dialog1) {
                        dialog.dismiss();
                        ActivityChangeNickName.super.onBackPressed();
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null, null, new ConfirmDialog.CancelListener() {
                    @Override
                    public void onClick(View view, DialogInterface dialog1) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Created on the main thread; MSG_FINISH marks the exit as confirmed and reuses onBackPressed,
     * which then skips the comparison.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    exitConfirmed = true;
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
}
