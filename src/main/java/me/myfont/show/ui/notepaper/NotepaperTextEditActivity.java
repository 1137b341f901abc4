package me.myfont.show.ui.notepaper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.KeyboardUtils;
import me.myfont.show.util.Logger;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.EditTextWithClear;

/**
 * 精美便签-文字编辑界面
 */
public class NotepaperTextEditActivity extends BaseActivity implements View.OnClickListener {
    public final static int REQUEST_TEXT_LIGHT = 2;
    public final static int REQUEST_CODE_UNUSED = 1;
    public static final String EXTRA_DATA_TEXT_LIST = "extra_data_text_list";
    public static final String EXTRA_DATA_TEXT = "extra_data_text";

    private static final int MAX_TEXT_LENGTH = 50;
    private EditTextWithClear editText;
    private TextView limitCounter;
    private String originalText;

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(editText, this);
        editText.clearFocus();
        String text = editText.getText().toString().trim();
        if ((TextUtils.isEmpty(text) && (originalText == null)) || text.equals(originalText)) {
            super.onBackPressed();
        } else {
            final ConfirmDialog dialog = ConfirmDialog.create(this);
            dialog.setTitleText(getString(R.string.prompt));
            dialog.setMessageText(getString(R.string.edit_back_warn));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.confirm), null, new ConfirmDialog.OnPositiveClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                    NotepaperTextEditActivity.super.onBackPressed();
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), null, null, new ConfirmDialog.OnNegativeClickListener() {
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
        loadIntentData();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KeyboardUtils.showKeyboardDelayed(this, editText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NotepaperTextEditActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotepaperTextEditActivity");
        MobclickAgent.onPause(this);
    }

    private void loadIntentData() {
        originalText = getIntent().getStringExtra(EXTRA_DATA_TEXT);
    }

    private void initViews() {
        setContentView(R.layout.activity_notepaper_text_edit);
        View backView = findViewById(R.id.title_back_rl);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        TextView centerView = (TextView) findViewById(R.id.title_center_tv);
        centerView.setTextColor(getResources().getColor(R.color.white));
        centerView.setText(R.string.text_edit_string);
        View rightView = findViewById(R.id.title_right_rl);
        View rightTv = findViewById(R.id.title_right_tv);
        rightTv.setBackgroundResource(R.drawable.notepaper_text_edit_complete_bg);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);
        limitCounter = (TextView) findViewById(R.id.notepaper_text_edit_iv);
        String nextPaper = getString(R.string.text_edit_limit_1) + "<font color=\"#fd777e\">" + MAX_TEXT_LENGTH + "</font>" + getString(R.string.text_edit_limit_2);
        limitCounter.setText(Html.fromHtml(nextPaper));
        editText = (EditTextWithClear) findViewById(R.id.notepaper_text_edit_et);
        editText.setOnTextNumberChangeListener(textNumberListener);
        if (!TextUtils.isEmpty(originalText)) {
            editText.setText(originalText);
            moveCursorToEnd();
        }
        KeyboardUtils.showKeyboardDelayed(this, editText);
    }

    private void moveCursorToEnd() {
        Editable editable = editText.getText();
        if (editable.length() <= MAX_TEXT_LENGTH) {
            editText.setSelection(editable.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl: {
                onBackPressed();
            }
            break;
            case R.id.title_right_rl: {
                String rawText = editText.getText().toString();
                // Replace characters outside the BMP (e.g. emoji) with a single placeholder char
                String ttt = rawText.replaceAll("[^\\u0000-\\uFFFF]", "a");
                Logger.error("aaa", "ttt:" + ttt.length() + "_" + ttt);
                editText.clearFocus();
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this, R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, NotepaperTextLightActivity.class);
                    intent.putExtra(EXTRA_DATA_TEXT, text);
                    startActivityForResult(intent, REQUEST_TEXT_LIGHT);
                }
            }
            break;
        }
    }

    private EditTextWithClear.OnTextNumberChangeListener textNumberListener = new EditTextWithClear.OnTextNumberChangeListener() {
        @Override
        public void onTextNumberChanged(int length) {
            String nextPaper = getString(R.string.text_edit_limit_1) + "<font color=\"#fd777e\">" + (MAX_TEXT_LENGTH - length) + "</font>" + getString(R.string.text_edit_limit_2);
            limitCounter.setText(Html.fromHtml(nextPaper));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TEXT_LIGHT && resultCode == RESULT_OK) {
            ArrayList textList = (ArrayList) data.getSerializableExtra(EXTRA_DATA_TEXT_LIST);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA_TEXT_LIST, textList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
