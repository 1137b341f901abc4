/*
 * Changes the phone number bound to the user's account after checking an SMS code. The old number
 * arrives as an intent extra and is shown masked. The user enters a new 11-digit number and
 * requests a code, which starts a 60-second countdown on the send button, then submits the code.
 * SMSSDK callbacks are relayed through messageHandler, and a passed check calls submitNewPhone,
 * which asks UserRepository to change the mobile and returns the new number to the caller with
 * RESULT_OK. The SMS event handler is registered in initData and unregistered in onDestroy, where
 * the timer and dialog are also released.
 */
package me.myfont.show.ui.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import me.myfont.show.R;
import me.myfont.show.api.UserRepository;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindChangeActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * The same key reads the old number from the starting intent and carries the new number back
	 * in the result intent.
	 */
	public static final String EXTRA_DATA_PHONE = "extraDataPhone";
	
	/**
	 * With the 1000 ms tick, the countdown label starts at 60000 / 1000 = 60.
	 */
	private static final int COUNTDOWN_MILLIS = 60000;
	private static final int TICK_INTERVAL_MILLIS = 1000;

	/**
	 * Passed to both getVerificationCode and submitVerificationCode, so the sent and checked
	 * numbers share this country code.
	 */
	private static final String COUNTRY_CODE = "86";

	private TextView completeView;
	private TextView sendCodeView;
	private EditText verificationCodeEdit;
	private EditText phoneNumberEdit;
	
	private View mobileClearView;
	private View verificationClearView;
	private View mobileWarnView;
	private View verificationWarnView;

	/**
	 * Replaced by a new timer on each send and cancelled in onDestroy.
	 */
	private CodeCountDownTimer codeTimer;

	/**
	 * Holds the raw extra until initViews overwrites it with the masked form.
	 */
	private String currentPhone;
	
	/**
	 * Created on the first submitNewPhone call and reused after that.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Receives the Messages built by smsEventHandler: arg1 holds the SMSSDK event, arg2 the result
	 * and obj the data or error. It is built without a Looper, so messages are handled on the
	 * thread that constructs the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int event = message.arg1;
			int result = message.arg2;

			// Only a passed code check goes on to the server change. A failed check clears the
			// code, refocuses it and shows its warning icon.
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					submitNewPhone();
				} else {
					verificationCodeEdit.setText("");
					verificationCodeEdit.requestFocus();
					verificationWarnView.setVisibility(View.VISIBLE);
					logSmsError(message.obj);
					Toast.makeText(PhoneBindChangeActivity.this, R.string.verification_code_error, Toast.LENGTH_SHORT).show();
				}
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					Toast.makeText(PhoneBindChangeActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
				} else {
					logSmsError(message.obj);
					Toast.makeText(PhoneBindChangeActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Reads the Throwable's message as JSON and logs its status (default -1) and detail (default
	 * empty). A message that is not valid JSON is printed rather than thrown.
	 */
	private void logSmsError(Object obj) {
		try {
			JSONObject object = new JSONObject(((Throwable) obj).getMessage());
			int statusCode = object.optInt("status", -1);
			String detail = object.optString("detail", "");
			Logger.error(PhoneBindChangeActivity.class.getSimpleName(), "SMSErrorMessage : " + ((Throwable)obj).getMessage() + "statusCode=" + statusCode + ",detail=" + detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs afterEvent's arguments into a Message so that messageHandler does the view work on its
	 * own thread rather than on the calling thread.
	 */
	private EventHandler smsEventHandler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			Message message = Message.obtain();
			message.arg1 = event;
			message.arg2 = result;
			message.obj = data;
			messageHandler.sendMessage(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initData must run first, because initViews reads currentPhone.
		initData();
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PhoneBindChangeActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneBindChangeActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling stops onTick from writing to sendCodeView after the activity is gone.
		if (codeTimer != null) codeTimer.cancel();
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		// Pairs with the registration in initData.
		SMSSDK.unregisterEventHandler(smsEventHandler);
	}

	private void initData() {
		SMSSDK.registerEventHandler(smsEventHandler);
		currentPhone = getIntent().getStringExtra(EXTRA_DATA_PHONE);
	}

	private void initViews() {
		setContentView(R.layout.activity_phone_bind_change);
		// top
		findViewById(R.id.head_mine_back_rl).setOnClickListener(this);
		TextView  textTitle = (TextView) findViewById(R.id.head_mine_title_rl);
		textTitle.setTextColor(getResources().getColor(R.color.black_2a262a));
		textTitle.setText(getBaseContext().getResources().getString(R.string.phonebindchange_title));
		
		TextView currentPhoneView = (TextView) findViewById(R.id.activity_phone_bind_change_current_phone_tv);
		// Keeps the first three characters and everything from index 7 on, so "12345678901"
		// becomes "123****8901". Seven characters or fewer are shown unmasked.
		if (currentPhone.length() > 7) {
			currentPhone = currentPhone.substring(0, 3) + "****" + currentPhone.substring(7, currentPhone.length());
		}
		currentPhoneView.setText(getString(R.string.current_phone_number, currentPhone));
		phoneNumberEdit = (EditText) findViewById(R.id.activity_phone_bind_change_phone_number_et);
		verificationCodeEdit = (EditText) findViewById(R.id.activity_phone_bind_change_verification_code_et);
		sendCodeView = (TextView) findViewById(R.id.activity_phone_bind_change_verification_code_tv);
		sendCodeView.setOnClickListener(this);

		completeView = (TextView) findViewById(R.id.activity_phone_bind_change_complete_tv);
		completeView.setOnClickListener(this);
		
		mobileClearView = findViewById(R.id.activity_phone_bind_change_mobile_clear_iv);
		mobileClearView.setOnClickListener(this);
		verificationClearView = findViewById(R.id.activity_phone_bind_change_verification_clear_iv);
		verificationClearView.setOnClickListener(this);
		
		mobileWarnView = findViewById(R.id.activity_phone_bind_change_mobile_warn_iv);
		verificationWarnView = findViewById(R.id.activity_phone_bind_change_verification_warn_iv);

		// Each watcher enables and colours completeView only when its own new text and the other
		// field are both non-empty. Clearing either field disables the button again.
		phoneNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ( s.length() > 0 && verificationCodeEdit.length() > 0) {
					setCompleteButtonState(true, getResources().getColor(R.color.red_fd777e));
				} else {
					setCompleteButtonState(false,getResources().getColor(R.color.white_b7b7b7));
				}
				// The warning is shown by onClick when validation fails, and it hides only once
				// the length reaches exactly 11.
				if(s.length() == 11){
					mobileWarnView.setVisibility(View.GONE);
				}
				mobileClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		verificationCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ( s.length() > 0 && phoneNumberEdit.length() > 0) {
					setCompleteButtonState(true, getResources().getColor(R.color.red_fd777e));
				} else {
					setCompleteButtonState(false,getResources().getColor(R.color.white_b7b7b7));
				}
				// The code warning hides once four or more characters are typed.
				if(s.length() >= 4){
					verificationWarnView.setVisibility(View.GONE);
				}
				verificationClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		phoneNumberEdit.setFocusable(true);
		phoneNumberEdit.setFocusableInTouchMode(true);
		phoneNumberEdit.requestFocus();
		// Shows the keyboard for the phone field from a Timer thread 300 ms after setup, instead
		// of during it.
		Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager mInputMethodManager = (InputMethodManager)phoneNumberEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                mInputMethodManager.showSoftInput(phoneNumberEdit, 0);
            }
        }, 300);
	}

	
	/**
	 * The enabled state and the colour are set together, so a disabled button always shows the
	 * grey passed by the watchers.
	 */
	private void setCompleteButtonState(boolean enabled, int color) {
		completeView.setEnabled(enabled);
		completeView.setBackgroundColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.head_mine_back_rl:
			 onBackPressed();
			 break;
			case R.id.activity_phone_bind_change_mobile_clear_iv:
				phoneNumberEdit.setText("");
				mobileClearView.setVisibility(View.GONE);
			break;
			case R.id.activity_phone_bind_change_verification_clear_iv:
				verificationCodeEdit.setText("");
				verificationClearView.setVisibility(View.GONE);
			break;
			
			// Disables the send button before the request. Only CodeCountDownTimer.onFinish
			// enables it again, so a second request waits for the countdown.
			case R.id.activity_phone_bind_change_verification_code_tv:
				phoneNumberEdit.clearFocus();
				String phoneNumber = phoneNumberEdit.getText().toString();
				if (isPhoneValid(phoneNumber)) {
					sendCodeView.setEnabled(false);
					codeTimer = new CodeCountDownTimer(COUNTDOWN_MILLIS, TICK_INTERVAL_MILLIS);
					codeTimer.start();
					SMSSDK.getVerificationCode(COUNTRY_CODE, phoneNumber);
				} else {
					phoneNumberEdit.requestFocus();
					moveCursorToEnd(phoneNumberEdit);
					mobileWarnView.setVisibility(View.VISIBLE);
				}
			break;
			// The phone number is checked again here because it may have changed since the code
			// was sent. The trimmed code goes to SMSSDK, and its result comes back through
			// messageHandler.
			case R.id.activity_phone_bind_change_complete_tv:
				phoneNumberEdit.clearFocus();
				phoneNumber = phoneNumberEdit.getText().toString();
				if (isPhoneValid(phoneNumber)) {
					verificationCodeEdit.clearFocus();
					String code = verificationCodeEdit.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(this, R.string.register_wrong_code, Toast.LENGTH_SHORT).show();
						verificationWarnView.setVisibility(View.VISIBLE);
						verificationCodeEdit.requestFocus();
						moveCursorToEnd(verificationCodeEdit);
					} else {
						SMSSDK.submitVerificationCode(COUNTRY_CODE, phoneNumber, code);
					}
				}else{
					phoneNumberEdit.requestFocus();
					moveCursorToEnd(phoneNumberEdit);
					mobileWarnView.setVisibility(View.VISIBLE);
				}
			break;
			default:
			break;
		}
	}
	
	private void moveCursorToEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}
	
	/**
	 * The dialog cannot be cancelled, so the user cannot leave during the request, and both
	 * callbacks dismiss it. The phone is read again from the field, so the value saved is whatever
	 * the field holds when the check passes.
	 */
	private void submitNewPhone() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.editing));
		progressDialog.show();
		final String phone = phoneNumberEdit.getText().toString();
		UserRepository.getInstance().changeMobile(phone, new UserRepository.MobileCallback() {
			@Override
			public void onSuccess() {
				progressDialog.dismiss();

				Intent intent = new Intent();
				intent.putExtra(EXTRA_DATA_PHONE, phone);
				setResult(RESULT_OK, intent);
				// Closes the screen so the caller receives RESULT_OK with the new number.
				onBackPressed();
			}

			@Override
			public void onFailure(String error) {
				progressDialog.dismiss();
				Toast.makeText(PhoneBindChangeActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows a toast for an empty number or a wrong length and returns false. Only the length is
	 * checked, so any 11 characters pass.
	 */
	private boolean isPhoneValid(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, R.string.phone_number_empty, Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.length() != 11) {
			Toast.makeText(this, R.string.phone_number_error, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Shows whole seconds by integer division: 60000/1000 gives 60 at start, and a tick at 59400
	 * ms left gives 59.
	 */
	private class CodeCountDownTimer extends CountDownTimer {
		private long interval;
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			interval = countDownInterval;
			sendCodeView.setText(getString(R.string.count_down_time, "" + millisInFuture/countDownInterval));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeView.setText(getString(R.string.count_down_time, "" + millisUntilFinished/interval));
		}

		@Override
		public void onFinish() {
			// Replaces the countdown text with a retry prompt and makes the button clickable
			// again.
			sendCodeView.setText(R.string.please_retry_get_verification_code);
			sendCodeView.setEnabled(true);
		}
	}

	
}
