/*
 * Text editing screen that loads any existing text from the starting intent and shows how many
 * characters remain. A watcher filters quote and newline characters, and the trimmed text is
 * returned as an OK result. Leaving with changed text asks for confirmation. After a successful
 * submit, a delayed message sets forceExit so the closing back press skips that dialog.
 */
package me.myfont.show.ui.dynamic;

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

/**
 * 动态秀编辑文字
 */
public class DynamicTextEditActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX_LENGTH = 30;
	public static final int MODE_ADD = 1;
	public static final int MODE_EDIT = 2;

	public static final String EXTRA_DATA_TEXT = "extra_data_text";
	public static final String EXTRA_DATA_TEXT_LIST = "extra_data_text_list";

	/**
	 * Set only by the finish message; once true, onBackPressed closes the screen without comparing
	 * text or asking.
	 */
	private boolean forceExit = false;

	private EditTextWithClear editText;
	private TextView limitText;

	/**
	 * Text passed in under EXTRA_DATA_TEXT, or null when none was given; compared with the edited
	 * text to decide whether leaving needs confirmation.
	 */
	private String originalText;

	/**
	 * 编辑完成后, 关闭页面的Handler事件
	 */
	public static final int MSG_FINISH = 1;

	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				forceExit = true;
				onBackPressed();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		KeyboardUtils.hideKeyboard(editText, this);
		if (forceExit) {
			super.onBackPressed();
			return;
		}
		editText.clearFocus();
		String text = editText.getText().toString().trim();
		// Leaves at once when nothing changed: either the trimmed text is empty and no original
		// was given, or it equals the original. Otherwise the dialog lets the user confirm
		// discarding the edit or stay.
		if ((TextUtils.isEmpty(text) && originalText == null) || text.equals(originalText)) {
			super.onBackPressed();
			return;
		}
		final ConfirmDialog dialog = ConfirmDialog.create(this);
		dialog.setTitleText(getString(R.string.prompt));
		dialog.setMessageText(getString(R.string.edit_back_warn));
		dialog.setCancelable(false);
		dialog.setConfirmButton(getString(R.string.confirm), null, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onClick(View v, DialogInterface d) {
				dialog.dismiss();
				DynamicTextEditActivity.super.onBackPressed();
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null, null, new ConfirmDialog.CancelListener() {
			@Override
			public void onClick(View v, DialogInterface d) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadOriginalText();
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen brings the keyboard back up for the edit field.
		KeyboardUtils.showKeyboardDelayed(this, editText);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("dynamicTextEditActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("dynamicTextEditActivity");
		MobclickAgent.onPause(this);
	}

	private void loadOriginalText() {
		originalText = getIntent().getStringExtra(EXTRA_DATA_TEXT);

	}

	private void initViews() {
		setContentView(R.layout.activity_dynamic_text_edit);
		View cancelBtn = findViewById(R.id.title_back_rl);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(View.VISIBLE);
		TextView titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setTextColor(getResources().getColor(R.color.white));
		titleTv.setText(R.string.text_edit_string);
		View completeBtn = findViewById(R.id.title_right_rl);
		View completeTv = findViewById(R.id.title_right_tv);
		completeTv.setBackgroundResource(R.drawable.notepaper_text_edit_complete_bg);
		completeBtn.setOnClickListener(this);
		completeBtn.setVisibility(View.VISIBLE);
		limitText = (TextView) findViewById(R.id.dynamic_text_edit_iv);
		// The initial counter shows the full limit of 30 before any text-number callback arrives.
		String str = getString(R.string.text_edit_limit_1) + "<font color=\"#fd777e\">"+30+"</font>" + getString(R.string.text_edit_limit_2);
		limitText.setText(Html.fromHtml(str));
		// 内容
		editText = (EditTextWithClear) findViewById(R.id.dynamic_text_edit_et);
		editText.setOnTextNumberChangeListener(textNumberListener);
		editText.addTextChangedListener(textWatcher);
		if (!TextUtils.isEmpty(originalText)) {
			editText.setText(originalText);
			moveCursorToEnd();
		}

		KeyboardUtils.showKeyboardDelayed(this, editText);
	}

	private EditTextWithClear.OnTextNumberChangeListener textNumberListener = new EditTextWithClear.OnTextNumberChangeListener() {
		@Override
		public void onTextNumberChanged(int number) {
			// Remaining count is MAX_LENGTH minus the reported number, e.g. 12 characters gives 30
			// − 12 = 18.
			String str = getString(R.string.text_edit_limit_1) + "<font color=\"#fd777e\">"+(MAX_LENGTH - number)+"</font>" + getString(R.string.text_edit_limit_2);
			limitText.setText(Html.fromHtml(str));
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		String lastText = "";
		// The quote and newline characters. The leading loop strips repeats of them as one
		// two-character sequence, quote then newline, while the per-character pass treats each one
		// on its own.
		String filterChars = "\"\n";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lastText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (text.equals(lastText))
				return;
			StringBuilder sb = new StringBuilder();
			// 过滤开头的\"
			while (text.startsWith(filterChars)) {
				text = text.substring(filterChars.length());
			}
			// The value '\1' marks that no character has been seen yet.
			char last = '\1';
			for (int i = 0; i < text.length(); i++) {
				// 过滤"\n"和连续的字符
				char current = text.charAt(i);
				// Other characters are always kept. A quote or newline is dropped when it is the
				// first character or repeats the one just before it, e.g. "a\n\nb" becomes "a\nb"
				// and "\nab" becomes "ab".
				if (filterChars.indexOf(current) < 0) {
					sb.append(current);
				} else if (last != '\1' && current != last) {
					sb.append(current);
				}
				last = current;
			}
			lastText = sb.toString();
			// The editable is rewritten only when the per-character pass changed the text left
			// after the prefix loop.
			if (!text.equals(lastText)) {
				// Replacing fires this watcher again. The passes stop once one changes nothing,
				// since each rewrite only removes characters.
				s.replace(0, s.length(), lastText);
			}
		}
	};

	/**
	 * 移动光标到文字最后
	 */
	private void moveCursorToEnd() {
		Editable editable = editText.getText();
		// Text longer than MAX_LENGTH leaves the cursor unmoved.
		if (editable.length() > MAX_LENGTH)
			return;
		editText.setSelection(editable.length());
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

		default:
			break;
		}
	}

	private void submitText() {
		editText.clearFocus();
		String text = editText.getText().toString().trim();
		// Whitespace-only input counts as empty because the text is trimmed first, and it only
		// shows a message.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.edit_text_empty, Toast.LENGTH_SHORT).show();
		} else {
			Intent data = new Intent();
			data.putExtra(EXTRA_DATA_TEXT, text);
			setResult(RESULT_OK, data);
			// Closing waits 100 ms in a message. Its handler sets forceExit and presses back,
			// which hides the keyboard and finishes without the unsaved-changes dialog.
			finishHandler.sendEmptyMessageDelayed(MSG_FINISH, 100);
		}
	}
}
