/*
 * Drives a password-reset screen: the user enters a phone number, asks for an SMS verification
 * code, types the code and a new password, and the code is checked before the new credentials are
 * sent through UserRepository. Text watchers and a focus listener keep the complete button, clear
 * buttons and warning icons in step with the three inputs. SMS SDK callbacks go through
 * smsEventHandler into messageHandler, where a successful code check leads to submitNewPassword.
 * The SMS handler is registered in onCreate and unregistered in onDestroy, which also stops the
 * countdown and any open progress dialog.
 */
package me.myfont.show.ui.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import me.myfont.show.view.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Countdown length and tick step for the code button; 60000 / 1000 gives a 60-second
     * countdown.
     */
    private static final int COUNTDOWN_TOTAL_MS = 60000;
    private static final int COUNTDOWN_INTERVAL_MS = 1000;
    /**
     * Country code passed with the phone number to both SMS SDK calls.
     */
    private static final String COUNTRY_CODE = "86";

    public static final int RESULT_CHANGED = 1;
    /**
     * Result code set together with the phone and password extras after a successful change.
     */
    public static final int RESULT_PASSWORD_CHANGED = 301;

    public static final String EXTRA_PHONE = "extraDataPhone";
    public static final String EXTRA_PASSWORD = "extraDataPsd";

    private EditText phoneInput;
    private EditText codeInput;
    private EditText newPasswordInput;
    private TextView codeButton;
    private TextView completeButton;
    private View phoneClearButton;
    private View codeClearButton;
    private View passwordClearButton;

    private View phoneWarnView;
    private View codeWarnView;
    private View passwordWarnView;

    private ImageView passwordToggleView;

    /**
     * Phone number passed in through the "mobile_number" intent extra, used to prefill the phone
     * input; may be null.
     */
    private String phoneNumber;

    private ProgressDialog progressDialog;

    /**
     * A new instance is made on each accepted code request; the code button stays disabled until
     * it finishes, so a second one cannot be started meanwhile.
     */
    private VerificationCountDown countDownTimer;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // A successful code check is the only path to submitNewPassword; a failed one clears
            // the code, refocuses it and shows its warning.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    submitNewPassword();
                } else {
                    codeInput.setText("");
                    codeInput.requestFocus();
                    codeWarnView.setVisibility(View.VISIBLE);

                    showSmsError(data);
                    Toast.makeText(RetrievePasswordActivity.this,
                            R.string.verification_code_error, Toast.LENGTH_SHORT).show();
                }
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Toast.makeText(RetrievePasswordActivity.this, R.string.send_success, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    showSmsError(data);
                    Toast.makeText(RetrievePasswordActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Copies event, result and data into a pooled Message so messageHandler can handle
            // them.
            Message msg = Message.obtain();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Treats data as a Throwable whose message is a JSON object, and logs its "status" and
     * "detail", falling back to -1 and "" when missing. A message that is not JSON ends in the
     * JSONException branch and is only printed.
     */
    private void showSmsError(Object data) {
        Throwable throwable = (Throwable) data;
        try {
            JSONObject object = new JSONObject(throwable.getMessage());
            int statusCode = object.optInt("status", -1);
            String detail = object.optString("detail", "");
            Logger.error(RetrievePasswordActivity.class.getSimpleName(),
                    "SMSErrorMessage : " + throwable.getMessage() +
                            "statusCode=" + statusCode + ",detail=" + detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews, because initViews reads phoneNumber to prefill the
        // phone input.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for analytics, ended under the same page name in onPause.
        MobclickAgent.onPageStart("RetrievePasswordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RetrievePasswordActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update codeButton after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Pairs with the registration in initData so the SDK stops calling this activity's
        // handler.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    private void initData() {
        phoneNumber = getIntent().getStringExtra("mobile_number");
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void initViews() {
        setContentView(R.layout.activity_retrieve_password);
        findViewById(R.id.head_mine_back_rl).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_mine_title_rl)).setText(R.string.retrieve_password);
        phoneInput = (EditText) findViewById(R.id.activity_retrieve_password_phone_number_et);
        codeInput = (EditText) findViewById(R.id.activity_retrieve_password_verification_code_et);
        codeButton = (TextView) findViewById(R.id.activity_retrieve_password_verification_code_tv);
        codeButton.setOnClickListener(this);
        newPasswordInput = (EditText) findViewById(R.id.activity_retrieve_password_new_password_et);
        completeButton = (TextView) findViewById(R.id.activity_retrieve_password_complete_tv);
        completeButton.setOnClickListener(this);

        phoneClearButton = findViewById(R.id.activity_retrieve_password_mobile_clear_iv);
        phoneClearButton.setOnClickListener(this);
        codeClearButton = findViewById(R.id.activity_retrieve_password_verification_clear_iv);
        codeClearButton.setOnClickListener(this);
        passwordClearButton = findViewById(R.id.activity_retrieve_password_new_password_clear_iv);
        passwordClearButton.setOnClickListener(this);

        phoneWarnView = findViewById(R.id.activity_retrieve_password_mobile_warn_iv);
        codeWarnView = findViewById(R.id.activity_retrieve_password_verification_warn_iv);
        passwordWarnView = findViewById(R.id.activity_retrieve_password_new_password_warn_iv);
        passwordToggleView = (ImageView) findViewById(R.id.activity_retrieve_password_change_password_show_iv);
        passwordToggleView.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Complete is enabled only while all three inputs hold text. Each watcher
                // re-checks this when its own field changes.
                if (s.length() > 0 && codeInput.length() > 0 && newPasswordInput.length() > 0) {
                    setCompleteEnabled(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setCompleteEnabled(false, getResources().getColor(R.color.white_cccccc));
                }
                // The phone warning is hidden once 11 characters are typed; it is never shown from
                // here.
                if (s.length() == 11) {
                    phoneWarnView.setVisibility(View.GONE);
                }
                phoneClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && phoneInput.length() > 0 && newPasswordInput.length() > 0) {
                    setCompleteEnabled(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setCompleteEnabled(false, getResources().getColor(R.color.white_b7b7b7));
                }
                // Four or more characters hide the code warning.
                if (s.length() >= 4) {
                    codeWarnView.setVisibility(View.GONE);
                }
                codeClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher also asks for at least 6 password characters before enabling
                // complete. Either way, the complete click validates every field again.
                if (s.length() >= 6 && phoneInput.length() > 0 && codeInput.length() > 0) {
                    setCompleteEnabled(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setCompleteEnabled(false, getResources().getColor(R.color.white_cccccc));
                }
                if (s.length() >= 6) {
                    passwordWarnView.setVisibility(View.GONE);
                }
                passwordClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On entering the password field, the phone warning shows unless the phone input holds
        // exactly 11 characters.
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInput.clearFocus();
                    phoneWarnView.setVisibility(phoneInput.length() == 11 ? View.GONE : View.VISIBLE);
                }
            }
        });

        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        // The password field starts out unmasked: if it is masked, it is switched to plain text
        // and the toggle shows the open icon.
        if (newPasswordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordToggleView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.open_password));
            newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        moveCursorToEnd(newPasswordInput);
        // Shows the soft keyboard for the phone input 300 ms later, from a java.util.Timer thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneInput, 0);
            }
        }, 300);
        // Prefilling fires the phone watcher, so the clear button and complete state update as if
        // the user had typed.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
            moveCursorToEnd(phoneInput);
        }
    }

    /**
     * Enabled state and background colour always change together.
     */
    private void setCompleteEnabled(boolean enabled, int color) {
        completeButton.setEnabled(enabled);
        completeButton.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                onBackPressed();
                break;
            case R.id.activity_retrieve_password_mobile_clear_iv:
                phoneInput.setText("");
                phoneClearButton.setVisibility(View.GONE);
                break;
            case R.id.activity_retrieve_password_verification_clear_iv:
                codeInput.setText("");
                codeClearButton.setVisibility(View.GONE);
                break;
            // A valid phone disables the button, starts the 60-second countdown and asks the SDK
            // to send a code. The outcome comes back through messageHandler as
            // EVENT_GET_VERIFICATION_CODE.
            case R.id.activity_retrieve_password_verification_code_tv:
                phoneInput.clearFocus();
                String phone = phoneInput.getText().toString();
                if (isPhoneValid(phone)) {
                    codeButton.setEnabled(false);
                    countDownTimer = new VerificationCountDown(COUNTDOWN_TOTAL_MS, COUNTDOWN_INTERVAL_MS);
                    countDownTimer.start();
                    SMSSDK.getVerificationCode(COUNTRY_CODE, phone);
                } else {
                    phoneInput.requestFocus();
                    moveCursorToEnd(phoneInput);
                    phoneWarnView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_retrieve_password_new_password_clear_iv:
                newPasswordInput.setText("");
                passwordClearButton.setVisibility(View.GONE);
                break;
            // Switches between masked and plain text, updates the icon to match, and keeps the
            // cursor at the end after the change.
            case R.id.activity_retrieve_password_change_password_show_iv:
                if (newPasswordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    passwordToggleView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.open_password));
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordToggleView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.close_password));
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                moveCursorToEnd(newPasswordInput);
                break;
            // Validates in order: phone, then code, then password. It stops at the first failure
            // and focuses that field. Only when all pass is the code sent for checking; the new
            // password is submitted later from messageHandler.
            case R.id.activity_retrieve_password_complete_tv:
                phoneInput.clearFocus();
                // check phone number
                String phoneNumber = phoneInput.getText().toString();
                if (!isPhoneValid(phoneNumber)) {
                    phoneInput.requestFocus();
                    moveCursorToEnd(phoneInput);
                    phoneWarnView.setVisibility(View.VISIBLE);
                    return;
                }
                // check verify code
                codeInput.clearFocus();
                // The code is trimmed, so input made of spaces counts as empty.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.register_wrong_code, Toast.LENGTH_SHORT)
                            .show();
                    codeWarnView.setVisibility(View.VISIBLE);
                    codeInput.requestFocus();
                    moveCursorToEnd(codeInput);
                    return;
                }

                newPasswordInput.clearFocus();
                String password = newPasswordInput.getText().toString();
                if (isPasswordValid(password)) {
                    SMSSDK.submitVerificationCode(COUNTRY_CODE, phoneNumber, code);
                } else {
                    newPasswordInput.requestFocus();
                    moveCursorToEnd(newPasswordInput);
                    passwordWarnView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the cursor after the last character of the given input.
     */
    private void moveCursorToEnd(EditText newPasswordEditText) {
        newPasswordEditText.setSelection(newPasswordEditText.getText().length());
    }

    private void submitNewPassword() {
        // One dialog is made lazily and reused by later submissions.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so it stays up until the repository callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.editing));
        progressDialog.show();

        // Read now and captured as finals so the success dialog returns the same values even if
        // the inputs change meanwhile.
        final String phone = phoneInput.getText().toString();
        final String password = newPasswordInput.getText().toString();
        UserRepository.getInstance().loginWithMobile(phone, password, new UserRepository.MobileLoginCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                final ConfirmDialog confirmDialog = ConfirmDialog.create(RetrievePasswordActivity.this);
                confirmDialog.setTitle(getString(R.string.prompt));
                confirmDialog.setMessage(getString(R.string.password_change_success));
                confirmDialog.setCancelable(false);
                // The positive button returns RESULT_PASSWORD_CHANGED with phone and password
                // extras, then leaves through onBackPressed. The dialog cannot be cancelled, so
                // this button is the way out.
                confirmDialog.setPositiveButton(getString(R.string.go_to_login), null,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onClick(View view, DialogInterface dialog) {
                                confirmDialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_PHONE, phone);
                                intent.putExtra(EXTRA_PASSWORD, password);
                                setResult(RESULT_PASSWORD_CHANGED, intent);
                                onBackPressed();
                            }
                        });
                // build must run after the title, message and button are set and before show.
                confirmDialog.build();
                confirmDialog.show();
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                // The repository's error text is shown as given.
                Toast.makeText(RetrievePasswordActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows one toast for the first failing rule and returns false; true only for a non-empty
     * string of exactly 11 characters. For example, "1380013800" has 10 characters and gets the
     * phone_number_error toast.
     */
    private boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_number_empty, Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(this, R.string.phone_number_error, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Rules are checked in order, each with its own toast: empty, then length 6 to 20, then
     * letters and digits only. "abc12" fails on length; "abc 123" passes the length check but
     * fails the pattern; "abc123" passes.
     */
    private boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^[0-9a-zA-Z]{6,20}$", password)) {
            Toast.makeText(this, R.string.password_regex_error, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Shows the whole seconds left on the code button and re-enables it when time runs out.
     */
    private class VerificationCountDown extends CountDownTimer {
        /**
         * Kept so onTick can turn the remaining milliseconds into seconds.
         */
        private long intervalMs;

        public VerificationCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.intervalMs = countDownInterval;
            // Sets the first label at once (60000 / 1000 = 60) instead of waiting for the first
            // tick.
            codeButton.setText(getString(R.string.count_down_time, millisInFuture / countDownInterval + ""));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 59400 ms left shows 59.
            codeButton.setText(getString(R.string.count_down_time, millisUntilFinished / intervalMs + ""));
        }

        @Override
        public void onFinish() {
            // Re-enables the button with a retry prompt; nothing is reset if the activity was
            // already destroyed, since onDestroy cancels the timer.
            codeButton.setText(R.string.please_retry_get_verification_code);
            codeButton.setEnabled(true);
        }
    }
}
