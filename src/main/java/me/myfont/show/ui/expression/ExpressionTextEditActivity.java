/*
 * Lets the user edit one short text and hands it back to the caller. The starting text arrives in
 * the EXTRA_DATA_TEXT extra. The done button trims the input, refuses it when empty, and returns
 * it under the same key with RESULT_OK. After 100 ms it finishes through onBackPressed with
 * exitConfirmed set, so the unsaved-changes check is skipped. Leaving by back or by the title back
 * button asks for confirmation only when the trimmed text differs from the starting text. While
 * the user types, a watcher drops quotes and newlines that start the text or repeat the character
 * before them, and a label shows 50 minus the count the field reports.
 */
package me.myfont.show.ui.expression;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.KeyboardUtils;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.EditTextWithClear;

public class ExpressionTextEditActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithClear editText;
    private TextView limitLabel;
    /**
     * Null when the caller passed no EXTRA_DATA_TEXT; it is compared untrimmed against the trimmed
     * field text in onBackPressed.
     */
    private String initialText;

    public static final int MODE_PLAIN = 1;
    public static final int MODE_ALT = 2;

    public static final int MODE_DEFAULT = MODE_PLAIN;

    private static final int MAX_TEXT_LENGTH = 50;
    public static final String EXTRA_DATA_TEXT = "extra_data_text";
    public static final String EXTRA_DATA_TEXT_LIST = "extra_data_text_list";

    /**
     * Set only by exitHandler after a successful submit, so the next onBackPressed finishes at
     * once and keeps the result that submitText set.
     */
    private boolean exitConfirmed = false;

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on every path, the confirmed exit included.
        KeyboardUtils.hideKeyboard(editText, this);

        if (exitConfirmed) {
            super.onBackPressed();
            return;
        }

        editText.clearFocus();
        String content = editText.getText().toString().trim();

        // && binds tighter than ||: leave directly when the field is empty and no starting text
        // was passed, or when the trimmed text equals the starting text. E.g. starting text "hi"
        // with field " hi " trims to "hi" and leaves without asking, while an empty field with
        // starting text "hi" asks.
        if (TextUtils.isEmpty(content) && initialText == null || content.equals(initialText)) {
            super.onBackPressed();
        } else {
            final ConfirmDialog dialog = ConfirmDialog.create(this);
            dialog.setTitleText(getString(R.string.prompt));
            dialog.setMessageText(getString(R.string.edit_back_warn));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.confirm), null, new ConfirmDialog.ConfirmListener() {

                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                    // Calls the superclass directly, because calling this.onBackPressed would run
                    // the check again and reopen the dialog while exitConfirmed is still false.
                    ExpressionTextEditActivity.super.onBackPressed();
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), null, null, new ConfirmDialog.CancelListener() {

                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readInitialText();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Raises the keyboard again when the activity comes back from being stopped; initViews
        // does the same on first start.
        KeyboardUtils.showKeyboardDelayed(this, editText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExpressionTextEditActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExpressionTextEditActivity");
        MobclickAgent.onPause(this);
    }

    private void readInitialText() {
        initialText = getIntent().getStringExtra(EXTRA_DATA_TEXT);
    }

    private void initViews() {
        setContentView(R.layout.activity_expression_text_edit);

        View backRl = findViewById(R.id.title_back_rl);
        backRl.setOnClickListener(this);
        backRl.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.text_edit_string);

        View rightRl = findViewById(R.id.title_right_rl);
        View rightTv = findViewById(R.id.title_right_tv);
        rightTv.setBackgroundResource(R.drawable.notepaper_text_edit_complete_bg);
        rightRl.setOnClickListener(this);
        rightRl.setVisibility(View.VISIBLE);

        limitLabel = (TextView) findViewById(R.id.expression_text_edit_iv);
        // Before any typing the label shows the full limit of 50, with the number coloured.
        String limit = getString(R.string.text_edit_limit_1) + "<font color=\"#fd777e\">"
                + MAX_TEXT_LENGTH + "</font>" + getString(R.string.text_edit_limit_2);
        limitLabel.setText(Html.fromHtml(limit));

        editText = (EditTextWithClear) findViewById(R.id.expression_text_edit_et);
        editText.setOnTextNumberChangeListener(textNumberListener);
        editText.addTextChangedListener(textWatcher);

        if (!TextUtils.isEmpty(initialText)) {
            editText.setText(initialText);
           moveCursorToEnd();
        }

        KeyboardUtils.showKeyboardDelayed(this, editText);
    }

    private void moveCursorToEnd() {
        Editable editable = editText.getText();
        // A starting text longer than MAX_TEXT_LENGTH, e.g. 60 characters, leaves the cursor where
        // setText put it.
        if (editable.length() <= MAX_TEXT_LENGTH) {
            editText.setSelection(editable.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.title_right_rl:
                submitText();
                break;
        }
    }

    private void submitText() {
        editText.clearFocus();
        // Only the trimmed text is returned; text made only of spaces counts as empty and keeps
        // the activity open.
        String str = editText.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(this, R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATA_TEXT, str);
        setResult(RESULT_OK, intent);
        // Finishing goes through the handler; the result is already set, so the delayed back press
        // returns it.
        exitHandler.sendEmptyMessageDelayed(1, 100);
    }

    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Must be set before onBackPressed, otherwise changed text would raise the
                    // discard dialog instead of finishing.
                    exitConfirmed = true;
                    onBackPressed();
                    break;
                default:
                    break;
            }
        };
    };

    private EditTextWithClear.OnTextNumberChangeListener textNumberListener = new EditTextWithClear.OnTextNumberChangeListener() {

        @Override
        public void onTextNumberChanged(int number) {
            // Shows the remaining allowance: a reported count of 12 gives 50 - 12 = 38, and a
            // count above 50 shows a negative number.
            String limit = getString(R.string.text_edit_limit_1) + "<font color=\"#fd777e\">"
                    + (MAX_TEXT_LENGTH - number) + "</font>" + getString(R.string.text_edit_limit_2);
            limitLabel.setText(Html.fromHtml(limit));
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        String previousText = "";
        // The two characters the filter acts on: the double quote and the newline.
        String stripChars = "\"\n";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before each edit, used to skip edits that leave the text as it
            // was.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (str.equals(previousText)) {
                return;
            }
            StringBuilder sb = new StringBuilder();

            // 以 stripChars 开头时,截取到 stripChars + "1" 首次出现的位置之前
            while (str.startsWith(stripChars)) {
                // Cuts the text just before the first later stripChars + "1". If that sequence is
                // absent, the loop stops and the text is kept.
                int cut = str.indexOf(stripChars + "1");
                if (cut < 0) {
                    break;
                }
                str = str.substring(0, cut);
            }

            // 1 stands for "no previous character", so a quote or newline at index 0 is dropped.
            // The variable tracks the previous input character whether or not it was kept, so
            // "a\n\n\nb" becomes "a\nb".
            char previousPreviousChar = 1;
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (stripChars.indexOf(ch) < 0) {
                    sb.append(ch);
                } else if (previousPreviousChar != 1 && ch != previousPreviousChar) {
                    // 引号和换行:位于开头或与前一字符相同时去掉
                    sb.append(ch);
                }
                previousPreviousChar = ch;
            }
            previousText = sb.toString();
            if (!str.equals(previousText)) {
                // Replacing the editable runs this watcher again on the new text. Each pass that
                // changes the text makes it shorter, so the passes stop once filtering changes
                // nothing. E.g. "\"\n\"" becomes "\n\"", then "\"", then "".
                s.replace(0, s.length(), previousText);
            }
        }
    };

}
