/*
 * Runs the first registration step: the user enters an 11-character phone number, asks for an SMS
 * code and submits it for checking. SMSSDK reports each result through smsEventHandler. That
 * handler packs the result into a Message (event in arg1, result in arg2, payload in obj) and
 * posts it to uiHandler, so the screen is updated on the main thread. A successful check opens
 * RegisterPasswordActivity for a result, passing the phone number. When that step returns
 * RESULT_REGISTER_OK, the user object it sends back is passed on to this activity's caller under
 * RESULT_REGISTERED, and this screen finishes. The SDK handler is registered in onCreate and
 * unregistered in onDestroy.
 */
package me.myfont.show.ui.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册第一步：校验手机号和短信验证码。
 * 验证码校验成功后（回调EVENT_SUBMIT_VERIFICATION_CODE=3）进入设置密码页面。
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    /**
     * Serves both as the log tag and as the page name given to the analytics agent in onResume and
     * onPause.
     */
    private static final String TAG = "RegisterActivity";

    /**
     * 设置密码页面的RequestCode
     */
    public static final int REQUEST_CODE_PASSWORD = 102;
    /**
     * 注册完成
     */
    public static final int RESULT_REGISTERED = 204;

    /**
     * Length of the resend countdown: 60 000 ms, so the send button counts down from 60 before it
     * can be pressed again.
     */
    public static final int COUNTDOWN_MILLIS = 60 * 1000;

    /**
     * Tick period, and also the divisor that turns remaining milliseconds into whole seconds in
     * VerifyCodeTimer. For example, 60 000 / 1 000 gives the first label of 60.
     */
    public static final int COUNTDOWN_INTERVAL_MILLIS = 1 * 1000;

    /**
     * 默认使用中国区号"86"
     */
    public static final String COUNTRY_CODE = "86";

    /**
     * 标题
     */
    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;

    /**
     * 手机号输入框
     */
    @ViewInject(R.id.et_phonenumber)
    private EditText phoneEditText;

    /**
     * 验证码输入框
     */
    @ViewInject(R.id.et_code)
    private EditText codeEditText;

    /**
     * 发送短信验证码按钮（是一个TextView）
     */
    @ViewInject(R.id.btn_send_sms_verify)
    private TextView sendCodeButton;

    /**
     * 同意协议（是一个TextView）
     */
    @ViewInject(R.id.tv_agreement)
    private TextView agreementTextView;

    /**
     * 下一步按钮
     */
    @ViewInject(R.id.btn_next)
    private Button nextButton;

    /**
     * 手机清除按钮
     */
    @ViewInject(R.id.activity_register_mobile_clear_iv)
    private ImageView mobileClearIcon;

    /**
     * 验证码清除按钮
     */
    @ViewInject(R.id.activity_register_verification_clear_iv)
    private ImageView verificationClearIcon;

    /**
     * 手机号输入错误图标
     */
    @ViewInject(R.id.activity_register_mobile_warn_iv)
    private View mobileWarnIcon;

    /**
     * 验证码输入错误图标
     */
    @ViewInject(R.id.activity_register_verification_warn_iv)
    private View verificationWarnIcon;

    /**
     * 按钮倒计时，TextView不可点击；
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 手机号
     */
    private String phoneNumber = "";

    /**
     * 验证码
     */
    private String verificationCode = "";

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there.
     * It dispatches on the SDK event in arg1 and the result in arg2, and ignores any other event.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            int returnEvent = msg.arg1;
            int result = msg.arg2;
            // Outcome of submitVerificationCode, sent from the next button. Success moves to the
            // password step; failure clears the code field and shows the warning icon and a toast.
            if (returnEvent == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                Logger.info(TAG, "handler|EVENT_SUBMIT_VERIFICATION_CODE|phoneNumber|"+phoneNumber);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // 短信验证码验证成功!!!
                    Logger.info(TAG, "handler|EVENT_SUBMIT_VERIFICATION_CODE-RESULT_COMPLETE|phoneNumber|"+phoneNumber);
                    // The dialog is created lazily by showProgressDialog, so it is checked for
                    // null before it is dismissed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // 跳到注册密码第二步
                    goToPasswordStep();

                } else {
                    // 验证码验证失败
                    Logger.info(TAG, "handler|EVENT_SUBMIT_VERIFICATION_CODE-!RESULT_COMPLETE|phoneNumber|"+phoneNumber);
                    // 关闭进度条并恢复下一步按钮可用
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        nextButton.setEnabled(true);
                    }
                    // Clearing the text fires the code watcher. With length 0 it disables the next
                    // button and hides the clear icon, so the user must type a new code.
                    codeEditText.setText("");
                    codeEditText.requestFocus();
                    verificationWarnIcon.setVisibility(View.VISIBLE);
                    // Only logs the SDK error; the toast below is what the user sees.
                    showSmsError(msg.obj);
                    Toast.makeText(RegisterActivity.this,
                            R.string.verification_code_error, Toast.LENGTH_SHORT)
                            .show();
                }

            } else if (returnEvent == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                Logger.info(TAG, "handler|EVENT_GET_VERIFICATION_CODE|phoneNumber|"+phoneNumber);
                // A success toast only confirms that the send request completed.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Toast.makeText(RegisterActivity.this, R.string.send_success,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showSmsError(msg.obj);
                    Toast.makeText(RegisterActivity.this, R.string.send_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Bridges SDK callbacks to uiHandler. Message.obtain takes a pooled message instead of
     * allocating a new one for every event.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            Message msg = Message.obtain();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Passes the trimmed phone number under the key "phonenumber", which RegisterPasswordActivity
     * reads in initData. REQUEST_CODE_PASSWORD lets onActivityResult recognise the reply.
     */
    private void goToPasswordStep() {
        Intent intent = new Intent(RegisterActivity.this,
                RegisterPasswordActivity.class);
        intent.putExtra("phonenumber", phoneNumber);
        startActivityForResult(intent, REQUEST_CODE_PASSWORD);
    }

    /**
     * Expects the SDK payload to be a Throwable whose message is a JSON object. It logs "status"
     * (default -1) and "detail" (default empty). A message that is not JSON is caught and its
     * stack trace printed, and nothing is shown to the user.
     */
    private void showSmsError(Object data) {
        Throwable throwable = (Throwable) data;
        try {
            JSONObject object = new JSONObject(throwable.getMessage());
            int statusCode = object.optInt("status", -1);
            String detail = object.optString("detail", "");
            Logger.error(RetrievePasswordActivity.class.getSimpleName(), "SMSErrorMessage : " + throwable.getMessage() + "statusCode=" + statusCode + ",detail=" + detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Injection must come first, because the three setup calls that follow use the injected views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initSmsSdk();
        setAgreementText();
        setupTextWatchers();
    }

    /**
     * Page start and resume here pair with page end and pause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume|");
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause|");
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Cancelling the timer stops later ticks from writing to the button of a destroyed screen.
     * Unregistering stops the SDK from delivering events to this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * 返回时的提示弹框
     */
    private void showExitDialog() {
        // Builds a dialog from the notepaper_dialog layout with a prompt title and a warning
        // message. Both the cancel and the confirm buttons only dismiss it.
        View view = getLayoutInflater()
                .inflate(R.layout.notepaper_dialog, null);
        TextView titleTv = (TextView) view
                .findViewById(R.id.notepaper_dialog_title_tv);
        titleTv.setText(getString(R.string.prompt));

        TextView messageTv = (TextView) view
                .findViewById(R.id.notepaper_dialog_message_tv);
        messageTv.setText(getString(R.string.edit_back_warn));
        View cancelTextView = view
                .findViewById(R.id.notepaper_dialog_cancel_tv);

        View confirmTextView = view
                .findViewById(R.id.notepaper_dialog_confirm_tv);

        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.setContentView(view);
        // With cancelable off, the back key does not close the dialog; only its two buttons do.
        dialog.setCancelable(false);
        dialog.show();
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化短信息sdk
     */
    private void initSmsSdk() {
        // 注册短息监听器
        SMSSDK.registerEventHandler(smsEventHandler);
        // The screen title is set here, together with registering the SDK handler.
        titleView.setText(R.string.quick_register);
    }

    /**
     * 给同意协议的文字中的协议标题设置颜色
     */
    private void setAgreementText() {
        // Colours the first occurrence of the escaped literal inside the checkbox text. start is
        // the indexOf result and end adds the literal's length, so this assumes the string
        // resource contains the literal.
        String checkBoxText = getString(R.string.register_checkbox_txt);
        // 协议标题设置为主题色
        int start = checkBoxText.indexOf("\u300a\u65b9\u6b63\u5b57\u4f53\u5e73\u53f0\u534f\u8bae\u300b");
        int end = start + "\u300a\u65b9\u6b63\u5b57\u4f53\u5e73\u53f0\u534f\u8bae\u300b".length();
        SpannableStringBuilder style = new SpannableStringBuilder(checkBoxText);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the colour, and
        // text inserted at its start does not.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.colorPrimary)), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        agreementTextView.setText(style);
    }

    /**
     * The library binds these six view ids to this one method, which branches on the clicked
     * view's id.
     */
    @Event(value = {R.id.head_mine_back_rl, R.id.tv_agreement, R.id
            .btn_next, R.id.btn_send_sms_verify, R.id
            .activity_register_mobile_clear_iv, R.id
            .activity_register_verification_clear_iv}, type =
            View.OnClickListener.class)
    private void onMineClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                finish();
                break;
            case R.id.activity_register_mobile_clear_iv:
                phoneEditText.setText("");
                mobileClearIcon.setVisibility(View.GONE);
                break;
            case R.id.activity_register_verification_clear_iv:
                codeEditText.setText("");
                verificationClearIcon.setVisibility(View.GONE);
                break;
            case R.id.btn_send_sms_verify:
                // Validates before anything is sent. An invalid number leaves the button enabled
                // and points the user back to the phone field.
                String mobile = phoneEditText.getText().toString().trim();
                if (verifyPhone(mobile)) {
                    codeEditText.requestFocus();
                    moveCursorToEnd(codeEditText);
                    // The button stays disabled until VerifyCodeTimer.onFinish enables it again,
                    // which limits requests to one per countdown.
                    sendCodeButton.setEnabled(false);
                    countDownTimer = new VerifyCodeTimer(COUNTDOWN_MILLIS,
                            COUNTDOWN_INTERVAL_MILLIS);
                    countDownTimer.start();
                    // Sent to the "86" country code. The result arrives later in uiHandler as
                    // EVENT_GET_VERIFICATION_CODE.
                    SMSSDK.getVerificationCode(COUNTRY_CODE, mobile);
                } else {
                    phoneEditText.requestFocus();
                    moveCursorToEnd(phoneEditText);
                    mobileWarnIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.btn_next:
                Logger.info(TAG, "onClick|btn_next|");
                // Stored in fields because uiHandler logs phoneNumber and goToPasswordStep reads
                // it after the asynchronous check, so it must be set before the submit.
                phoneNumber = phoneEditText.getText().toString().trim();
                verificationCode = codeEditText.getText().toString().trim();
                if (!verifyPhone(phoneNumber)) {
                    phoneEditText.requestFocus();
                    moveCursorToEnd(phoneEditText);
                    mobileWarnIcon.setVisibility(View.VISIBLE);
                    Logger.info(TAG, "onClick|btn_next|!verifyPhone-return");
                    return;
                }
                // The code is only checked for being non-empty here; whether it is correct is
                // decided by the SDK's check.
                if (TextUtils.isEmpty(verificationCode)) {
                    Toast.makeText(this, R.string.register_wrong_code,
                            Toast.LENGTH_SHORT).show();
                    verificationWarnIcon.setVisibility(View.VISIBLE);
                    codeEditText.requestFocus();
                    moveCursorToEnd(codeEditText);
                    Logger.info(TAG, "onClick|btn_next|isEmpty-return");
                    return;
                }
                // 提交短信验证码
                Logger.info(TAG, "onClick|btn_next|phoneNumber|"+phoneNumber);
                // The dialog shown here is dismissed by uiHandler on both the success and the
                // failure outcome.
                showProgressDialog();
                SMSSDK.submitVerificationCode(COUNTRY_CODE, phoneNumber,
                        verificationCode);
                break;
        }
    }

    /**
     * Setting the selection to the text length puts the caret after the last character.
     */
    private void moveCursorToEnd(EditText editText) {
        Editable text = editText.getText();
        editText.setSelection(text.length());
    }

    /**
     * 打开平台协议
     */
    private void openAgreement() {
        Intent intent = new Intent(RegisterActivity.this, AgreementActivity
                .class);
        startActivity(intent);
    }

    /**
     * Accepts any non-empty string of exactly 11 characters, without checking that they are
     * digits. It also shows the matching toast as a side effect. For example, a 10-character entry
     * gets phone_number_error and returns false.
     */
    private boolean verifyPhone(String phone) {
        boolean flag = false;
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_number_empty,
                    Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(this, R.string.phone_number_error,
                    Toast.LENGTH_SHORT).show();
        } else
            flag = true;
        return flag;
    }

    /**
     * Sets the enabled state and the text colour of the send button together.
     */
    private void setSendButtonState(boolean enabled, int textColor) {
        sendCodeButton.setEnabled(enabled);
        sendCodeButton.setTextColor(textColor);
    }

    /**
     * Updates the send button's label once a second. CountDownTimer calls onTick and onFinish back
     * on the thread that created it, which is the main thread here.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        /**
         * Kept so onTick can turn remaining milliseconds into seconds.
         */
        private long interval;

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.interval = countDownInterval;
            // Writes the first label at once, so it shows before the first tick: 60 000 / 1 000 =
            // 60.
            sendCodeButton.setText(getString(R.string.count_down_time, ""
                    + millisInFuture / countDownInterval));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down; for example, 59 400 ms left shows 59.
            sendCodeButton.setText(getString(R.string.count_down_time, ""
                    + millisUntilFinished / interval));
        }

        @Override
        public void onFinish() {
            // After the countdown the label asks the user to retry, and the button is enabled
            // again.
            sendCodeButton
                    .setText(R.string.please_retry_get_verification_code);
            sendCodeButton.setEnabled(true);
        }
    }

    private void setupTextWatchers() {
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The next button is active only when both fields are non-empty. Each watcher
                // checks the other field, so the order of typing does not matter.
                if (s.length() > 0 && codeEditText.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(getResources()
                            .getColor(R.color.red_fd777e));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundColor(getResources()
                            .getColor(R.color.white_b7b7b7));
                }
                // Only exactly 11 characters hides the warning. The warning is shown by the click
                // handler, not by this watcher.
                if (s.length() == 11) {
                    mobileWarnIcon.setVisibility(View.GONE);
                }
                // The clear icon is shown only while there is text to clear.
                mobileClearIcon
                        .setVisibility(s.length() > 0 ? View.VISIBLE : View
                                .GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0 && phoneEditText.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(getResources()
                            .getColor(R.color.red_fd777e));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundColor(getResources()
                            .getColor(R.color.white_b7b7b7));
                }
                // The code warning is hidden from 4 characters on, without checking the content.
                if (s.length() >= 4) {
                    verificationWarnIcon.setVisibility(View.GONE);
                }
                verificationClearIcon
                        .setVisibility(s.length() > 0 ? View.VISIBLE : View
                                .GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneEditText.setFocusable(true);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();
        // Asks for the soft keyboard 300 ms after the focus request. The request runs on the
        // Timer's background thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditText, 0);
            }
        }, 300);
    }

    /**
     * Reuses one dialog for the life of the activity, and sets its message again on each call.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.doing_verify));
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the step result on only when the password step reports success. Its "result"
        // extra, the registered user, is copied into a new Intent for this activity's caller.
        if (requestCode == REQUEST_CODE_PASSWORD && resultCode ==
                RegisterPasswordActivity.RESULT_REGISTER_OK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", data.getSerializableExtra
                    ("result"));

            intent.putExtras(bundle);
            setResult(RESULT_REGISTERED, intent);
            finish();
        }
    }

}
