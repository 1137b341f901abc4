/*
 * Binds a mobile number to the signed-in account in two stages: the SMS SDK sends and checks a
 * verification code, and then UserRepository binds the number together with a new password. The
 * SDK reports each outcome through smsEventHandler, which forwards it as a Message to
 * messageHandler. A confirmed code there triggers submitPhoneBinding, and a successful bind
 * returns RESULT_OK with the phone number to the caller. Three text watchers keep the Complete
 * button enabled only while the phone, code and password fields all hold text. The code-request
 * button stays disabled during a 60-second VerifyCodeTimer countdown. The SDK handler is
 * registered in onCreate and unregistered in onDestroy.
 */
package me.myfont.show.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import me.myfont.show.R;
import me.myfont.show.api.UserRepository;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user enters a phone number, an SMS code and a password, and it reacts to SDK
 * callbacks and to clicks on its own views.
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEt;
    private EditText codeEt;
    private TextView sendCodeTv;
    private EditText passwordEt;
    private TextView completeTv;
    private View phoneClearIv;
    private View codeClearIv;
    private View passwordClearIv;
    private View phoneWarnIv;
    private View codeWarnIv;
    private View passwordWarnIv;
    private ImageView showPasswordIv;
    private ProgressDialog progressDialog;

    /**
     * The same value goes to both getVerificationCode and submitVerificationCode, so the code is
     * requested and checked for the same country.
     */
    private static final String COUNTRY_CODE = "86";
    private static final int COUNTDOWN_TOTAL_MS = 60000; // 倒数一分钟重新发送验证码
    private static final int REQUEST_INTERVAL_MS = 1000; // 计数间隔时间, 1s
    public static final int REQUEST_CODE_BIND = 1;

    /**
     * Intent extra key under which the bound phone number is returned in the RESULT_OK intent.
     */
    public static final String EXTRA_DATA_PHONE = "extraDataPhone";

    /**
     * Replaced on every accepted send request and cancelled in onDestroy, so no tick updates
     * sendCodeTv after the activity is gone.
     */
    private VerifyCodeTimer countDownTimer;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码反馈
                // A confirmed code is the only route to the server bind request.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // 验证码正确
                    submitPhoneBinding();
                } else {
                    // A rejected code is cleared and the field refocused with its warning icon, so
                    // the user must type the code again.
                    codeEt.setText("");
                    codeEt.requestFocus();
                    codeWarnIv.setVisibility(View.VISIBLE);
                    showSmsError(msg.obj);
                    Toast.makeText(PhoneBindActivity.this, R.string.verification_code_error,
                            Toast.LENGTH_SHORT).show();
                }

            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码反馈
                // This branch only reports whether the SMS was sent. The countdown has already
                // started in onClick whatever the outcome.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Toast.makeText(PhoneBindActivity.this, R.string.send_success,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showSmsError(msg.obj);
                    Toast.makeText(PhoneBindActivity.this, R.string.send_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Treats the failure payload as a Throwable whose message is a JSON object and only logs it.
     * status falls back to -1 and detail to an empty string when absent, and a message that is not
     * JSON is caught and printed.
     */
    private void showSmsError(Object msg) {
        try {
            JSONObject jsonObject = new JSONObject(((Throwable) msg).getMessage());
            int statusCode = jsonObject.optInt("status", -1);
            String detail = jsonObject.optString("detail", "");
            Logger.error(PhoneBindActivity.class.getSimpleName(), "SMSErrorMessage : " +
                    ((Throwable) msg).getMessage() + "statusCode=" + statusCode + ",detail=" + detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each SDK callback into a Message, so that all handling, including view updates, runs
     * in messageHandler rather than on the thread the SDK calls back on.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = Message.obtain();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            messageHandler.sendMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the views exist. The matching unregister is in onDestroy.
        registerSmsHandler();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the analytics page session is paired.
        MobclickAgent.onPageStart("PhoneBindActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhoneBindActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup on teardown: stop the countdown, dismiss a visible dialog so its window does not
        // outlive the activity, and stop SDK callbacks from reaching this instance.
        if (countDownTimer != null) countDownTimer.cancel();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    private void registerSmsHandler() {
        SMSSDK.registerEventHandler(smsEventHandler);
    }
    private void initViews() {
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_phone_bind);
        findViewById(R.id.head_mine_back_rl).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.head_mine_title_rl);
        titleTV.setText(this.getBaseContext().getResources().getString(R.string.phonebind_title));
        phoneEt = (EditText) findViewById(R.id.activity_phone_bind_phone_number_et);
        codeEt = (EditText) findViewById(R.id.activity_phone_bind_verification_code_et);
        sendCodeTv = (TextView) findViewById(R.id.activity_phone_bind_verification_code_tv);
        sendCodeTv.setOnClickListener(this);
        passwordEt = (EditText) findViewById(R.id.activity_phone_bind_new_password_et);
        completeTv = (TextView) findViewById(R.id.activity_phone_bind_complete_tv);
        completeTv.setOnClickListener(this);
        phoneClearIv = findViewById(R.id.activity_phone_bind_mobile_clear_iv);
        phoneClearIv.setOnClickListener(this);
        codeClearIv = findViewById(R.id.activity_phone_bind_verification_clear_iv);
        codeClearIv.setOnClickListener(this);
        passwordClearIv = findViewById(R.id.activity_phone_bind_new_password_clear_iv);
        passwordClearIv.setOnClickListener(this);

        phoneWarnIv = findViewById(R.id.activity_phone_bind_mobile_warn_iv);
        codeWarnIv = findViewById(R.id.activity_phone_bind_verification_warn_iv);
        passwordWarnIv = findViewById(R.id.activity_phone_bind_new_password_warn_iv);

        showPasswordIv = (ImageView) findViewById(R.id.activity_phone_bind_change_password_show_iv);
        showPasswordIv.setOnClickListener(this);

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables Complete only when this field and the other two are all non-empty. For
                // example, with the phone and password filled in and one digit typed in the code
                // field, the button turns enabled and red.
                if (s.length() > 0 && codeEt.length() > 0 && passwordEt.length() > 0) {
                    setCompleteEnabled(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setCompleteEnabled(false, getResources().getColor(R.color.white_cccccc));
                }

                // Only hides the warning at 11 characters and never shows it here. Showing happens
                // on password focus or in the click validation.
                if (s.length() == 11) {
                    phoneWarnIv.setVisibility(View.GONE);
                }
                // The clear icon follows the field: hidden when it is empty, shown otherwise.
                phoneClearIv.setVisibility(s.length() <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && phoneEt.length() > 0 && passwordEt.length() > 0) {
                    setCompleteEnabled(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setCompleteEnabled(false, getResources().getColor(R.color.white_b7b7b7));
                }
                // Four characters count as enough to drop the code warning. The server-side check
                // is done by SMSSDK on submit.
                if (s.length() >= 4) {
                    codeWarnIv.setVisibility(View.GONE);
                }
                codeClearIv.setVisibility(s.length() <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && phoneEt.length() > 0 && codeEt.length() > 0) {
                    setCompleteEnabled(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setCompleteEnabled(false, getResources().getColor(R.color.white_cccccc));
                }
                // Six is the same lower bound that checkPassword applies.
                if (s.length() >= 6) {
                    passwordWarnIv.setVisibility(View.GONE);
                }
                passwordClearIv.setVisibility(s.length() <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Leaving the phone field for the password field re-evaluates the phone warning: it shows
        // unless the phone has exactly 11 characters.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEt.clearFocus();
                    phoneWarnIv.setVisibility(phoneEt.length() == 11 ? View.GONE : View.VISIBLE);
                }
            }
        });

        phoneEt.setFocusable(true);
        phoneEt.setFocusableInTouchMode(true);
        phoneEt.requestFocus();
        // The keyboard request runs on the Timer's background thread 300 ms after the views are
        // set up.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) phoneEt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(phoneEt, 0);
            }
        }, 300);
    }

    /**
     * The button state and its colour are changed together, so a disabled button never keeps the
     * enabled colour.
     */
    private void setCompleteEnabled(boolean enabled, int bgColor) {
        completeTv.setEnabled(enabled);
        completeTv.setBackgroundColor(bgColor);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                onBackPressed();
                break;
            case R.id.activity_phone_bind_mobile_clear_iv:
                phoneEt.setText("");
                phoneClearIv.setVisibility(View.GONE);
                break;
            case R.id.activity_phone_bind_verification_clear_iv:
                codeEt.setText("");
                codeClearIv.setVisibility(View.GONE);
                break;
            case R.id.activity_phone_bind_verification_code_tv:
                // The send path checks only the phone number. On success it disables the button
                // before the countdown starts, and only VerifyCodeTimer.onFinish enables it again.
                phoneEt.clearFocus();
                String str = phoneEt.getText().toString();
                if (checkPhoneNumber(str)) {
                    sendCodeTv.setEnabled(false);
                    // 60000 / 1000 gives the 60 seconds that the constructor shows at once.
                    countDownTimer = new VerifyCodeTimer(COUNTDOWN_TOTAL_MS, REQUEST_INTERVAL_MS);
                    countDownTimer.start();
                    SMSSDK.getVerificationCode(COUNTRY_CODE, str);
                } else {
                    phoneEt.requestFocus();
                    moveCursorToEnd(phoneEt);
                    phoneWarnIv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_phone_bind_new_password_clear_iv:
                passwordEt.setText("");
                passwordClearIv.setVisibility(View.GONE);
                break;
            case R.id.activity_phone_bind_change_password_show_iv:
                // Compares against the shared singleton by identity to tell whether input is
                // currently masked. Any other transformation counts as shown and is switched to
                // masked.
                if (passwordEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    showPasswordIv.setBackgroundDrawable(getResources().getDrawable(R.mipmap.open_password));
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPasswordIv.setBackgroundDrawable(getResources().getDrawable(R.mipmap.close_password));
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the text.
                moveCursorToEnd(passwordEt);
                break;
            // Checks run in order: phone, then code, then password. The first failure focuses that
            // field and stops. When all pass, only the code is submitted here, and binding waits
            // for the SDK's answer in messageHandler.
            case R.id.activity_phone_bind_complete_tv:
                phoneEt.clearFocus();
                String phoneNumberStr = phoneEt.getText().toString();
                if (!checkPhoneNumber(phoneNumberStr)) {
                    phoneEt.requestFocus();
                    moveCursorToEnd(phoneEt);
                    phoneWarnIv.setVisibility(View.VISIBLE);
                    return;
                }
                codeEt.clearFocus();
                // Only the code is trimmed, so surrounding spaces in the phone or password count
                // toward their length checks.
                String codeStr = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(codeStr)) {
                    Toast.makeText(PhoneBindActivity.this, R.string.register_wrong_code, Toast.LENGTH_SHORT).show();
                    codeWarnIv.setVisibility(View.VISIBLE);
                    codeEt.requestFocus();
                    moveCursorToEnd(codeEt);
                    return;
                }
                passwordEt.clearFocus();
                String passwordStr = passwordEt.getText().toString();
                if (checkPassword(passwordStr)) {
                    SMSSDK.submitVerificationCode(COUNTRY_CODE, phoneNumberStr, codeStr);
                } else {
                    passwordEt.requestFocus();
                    moveCursorToEnd(passwordEt);
                    passwordWarnIv.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Places the caret after the last character, for example at index 5 for "12345".
     */
    private void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    private void submitPhoneBinding() {
        // The dialog is created once and reused across attempts. Making it non-cancelable keeps
        // the user on this screen until the callback dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.editing));
        progressDialog.show();
        // Reads the fields again when the SDK confirms the code, rather than reusing the strings
        // validated in onClick.
        final String phone = phoneEt.getText().toString();
        String password = passwordEt.getText().toString();
        UserRepository.getInstance().bindMobile(phone, password, new UserRepository.ActionCallback() {
            @Override
            public void onSuccess() {
                // On success the result intent carries the phone under EXTRA_DATA_PHONE, and
                // onBackPressed closes the screen so the caller receives RESULT_OK.
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DATA_PHONE, phone);
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the server message is shown and the screen stays open for another
                // try.
                progressDialog.dismiss();
                Toast.makeText(PhoneBindActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks only emptiness and length, not the characters. "12345" fails with phone_number_error,
     * and any 11-character string passes. Each failure shows its own toast.
     */
    private boolean checkPhoneNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(this, R.string.phone_number_empty,
                    Toast.LENGTH_SHORT).show();
        } else if (str.length() != 11) {
            Toast.makeText(this, R.string.phone_number_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Length is tested before the pattern so the user gets the more specific message. "abc12" (5
     * characters) gives the length error. "abc 1234" (8 characters, with a space) passes the
     * length check and fails the ASCII letters-and-digits pattern. "abc123" returns true.
     */
    private boolean checkPassword(String str) {
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(PhoneBindActivity.this,
                    R.string.password_empty, Toast.LENGTH_SHORT).show();
        } else if (str.length() < 6 || str.length() > 20) {
            Toast.makeText(PhoneBindActivity.this,
                    R.string.password_length_error, Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^[0-9a-zA-Z]{6,20}$", str)) {
            Toast.makeText(PhoneBindActivity.this,
                    R.string.password_regex_error, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
    /**
     * 验证码计时器
     */
    private class VerifyCodeTimer extends CountDownTimer {
        /**
         * The tick interval is kept so that onTick can convert the remaining milliseconds into
         * whole seconds.
         */
        private long mInterval;
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mInterval = countDownInterval;
            // Sets the label right away to the full count, 60 for 60000 / 1000, before the first
            // tick arrives.
            sendCodeTv.setText(getString(R.string.count_down_time, String.valueOf(millisInFuture/countDownInterval)));
        }
        @Override
        public void onFinish() {
            // Restores the button with retry text once the countdown ends. This is the only place
            // that enables it again.
            sendCodeTv.setText(R.string.please_retry_get_verification_code);
            sendCodeTv.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: 59500 ms left with a 1000 ms interval displays 59.
            sendCodeTv.setText(getString(R.string.count_down_time, String.valueOf(millisUntilFinished/mInterval)));
        }
    }
}
