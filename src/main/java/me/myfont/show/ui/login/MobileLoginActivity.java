/*
 * Phone-number and password login screen. Text watchers enable the login button and toggle the
 * clear and warning icons as the fields change. The button hides the keyboard, checks the phone
 * length and the network, shows a progress dialog and calls UserRepository.loginWithPassword. On
 * success the user is stored globally, a CodeEvent is posted, the user is returned with result 202
 * under "result", DataUpdateService is started and the screen finishes; on failure the server
 * message is shown and the screen stays. The forgot-password link opens RetrievePasswordActivity,
 * whose result can refill the fields.
 */
package me.myfont.show.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.UserRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.events.CodeEvent;
import me.myfont.show.model.User;
import me.myfont.show.service.DataUpdateService;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.KeyboardUtils;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 手机号登录
 */
@ContentView(R.layout.activity_mobile_login)
public class MobileLoginActivity extends BaseActivity {

    /**
     * Extra key carrying the typed phone number to the retrieve-password screen.
     */
    public static final String MOBILE_NUMBER_KEY = "mobile_number";
    /**
     * 202 equals LoginActivity.RESULT_QUICK_LOGIN, the code LoginActivity matches to relay this
     * login to its own caller.
     */
    public static final int RESULT_LOGIN_SUCCESS = 202;
    private static String TAG = "MobileLoginActivity";
    private static String LOCK = "synchronized";

    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;

    @ViewInject(R.id.et_phonenumber)
    private EditText phoneEdit;

    @ViewInject(R.id.et_password)
    private EditText passwordEdit;

    @ViewInject(R.id.btn_login)
    private Button loginButton;

    @ViewInject(R.id.tv_forget_password)
    private TextView forgetPasswordView;

    /**
     * 设置密码明文密文显示
     */
    @ViewInject(R.id.activity_quick_login_change_password_show_iv)
    private ImageView showPasswordIcon;

    @ViewInject(R.id.activity_quick_login_mobile_clear_iv)
    private ImageView clearPhoneIcon;

    @ViewInject(R.id.activity_quick_login_password_clear_iv)
    private ImageView clearPasswordIcon;

    /**
     * Shown when the password field gains focus while the phone field does not hold 11 characters;
     * hidden once it does.
     */
    @ViewInject(R.id.activity_quick_login_mobile_warn_iv)
    private ImageView phoneWarnIcon;

    private SystemInfo networkChecker;
    /**
     * Created on the first login attempt and reused afterwards.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initTitle also creates networkChecker, which doLogin needs before any login tap.
        initTitle();
        bindInputListeners();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MobileLoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MobileLoginActivity");
        MobclickAgent.onPause(this);
    }
    private void initTitle(){
        networkChecker = new SystemInfo(this);
        titleView.setText(R.string.mobile_num_login);
    }

    private void bindInputListeners(){
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The two watchers use different password rules: this one accepts any non-empty
                // password, while the password watcher needs at least 6 characters. Example: with
                // 11 phone characters and a 3-character password, a phone edit enables the button
                // and the next password edit disables it again.
                if (s.length() == 11 && passwordEdit.length() > 0 ) {
                    setLoginButtonState(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setLoginButtonState(false, getResources().getColor(R.color.white_cccccc));
                }
                // The warning is hidden at 11 characters but not shown again here when the length
                // drops; the password-field focus listener shows it.
                if (s.length() == 11 ) {
                    phoneWarnIcon.setVisibility(View.GONE);
                }
                clearPhoneIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6 && phoneEdit.length() == 11 ) {
                    setLoginButtonState(true, getResources().getColor(R.color.red_fd777e));
                } else {
                    setLoginButtonState(false, getResources().getColor(R.color.white_cccccc));
                }
                clearPasswordIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining password focus clears phone focus and shows the warning when the phone
                // length is not 11, for example at 10 characters.
                if (hasFocus) {
                    //move focus off from phone EditText
                    phoneEdit.clearFocus();
                    phoneWarnIcon.setVisibility(phoneEdit.length() != 11 ? View.VISIBLE : View.GONE);
                }
            }
        });

        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        // The phone field takes focus at once, and the soft keyboard is requested 300 ms later
        // from the Timer's own thread.
        phoneEdit.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard tied to the password field as the screen closes.
        KeyboardUtils.hideKeyboard(passwordEdit, this);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.head_mine_back_rl, R.id.activity_quick_login_mobile_clear_iv, R.id.activity_quick_login_password_clear_iv, R.id.activity_quick_login_change_password_show_iv, R.id.btn_login, R.id.tv_forget_password})
    private void onMineClick(View view) {
        switch (view.getId()) {
            case R.id.head_mine_back_rl:
                finish();
                break;
            case R.id.activity_quick_login_mobile_clear_iv:
                // Clearing fires the phone watcher, which also disables the login button; the icon
                // is hidden here as well.
                phoneEdit.setText("");
                clearPhoneIcon.setVisibility(View.GONE);
                break;
            case R.id.activity_quick_login_password_clear_iv:
                passwordEdit.setText("");
                clearPasswordIcon.setVisibility(View.GONE);
                break;
            case R.id.activity_quick_login_change_password_show_iv:
                // Compares with the shared PasswordTransformationMethod instance. Masked text is
                // unmasked and shows the open icon; anything else is masked again and shows the
                // closed icon.
                if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    showPasswordIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.open_password));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPasswordIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.close_password));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                moveCursorToEnd();
                break;
            case R.id.btn_login:
                //hide the keyboard immediately when clicking login button
                KeyboardUtils.hideKeyboard(passwordEdit, this);
                // Both fields are trimmed, but only the phone is validated here; the password is
                // not rechecked.
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (validatePhone(phone)) {
                    doLogin(phone, password);
                }
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(this, RetrievePasswordActivity.class);
                intent.putExtra(MOBILE_NUMBER_KEY, phoneEdit.getText().toString());
                // Request code 1 is the one onActivityResult checks for a returned phone number.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * After toggle password visibility, put cursor at end of input text
     */
    private void moveCursorToEnd() {
        Editable t = passwordEdit.getText();
        passwordEdit.setSelection(t.length());
    }

    private void doLogin(String phone, String password) {
        // Being offline stops here with a toast, before any dialog is shown.
        if (!networkChecker.isNetworkAvailable(false)) {
            Toast.makeText(this, getResources().getString(R.string.toast_network_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoginProgress();
        UserRepository.getInstance().loginWithPassword(phone, password, new UserRepository.UserCallback() {
            @Override
            public void onSuccess(User user) {
                // Success marks the user logged in, stores it in ShowApplication and posts
                // CodeEvent. It then sets result 202 with the user under "result" before
                // finishing, so the caller gets it.
                MobclickAgent.onProfileSignIn(user.getUserId());
                AppConstants.isLoggedIn = true;
                user.setLogin(true);
                ShowApplication.getInstance().setUser(user);
                EventBus.getDefault().post(new CodeEvent("firstlogin"));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", user);
                intent.putExtras(bundle);
                setResult(RESULT_LOGIN_SUCCESS, intent);
                progressDialog.dismiss();

                Intent startintent = new Intent(MobileLoginActivity.this, DataUpdateService.class);
                startintent.putExtra("DataUpdateServiceType", 1004);  //调数据更新
                startService(startintent);

                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failure keeps the screen open for another try, showing the server's message and
                // returning focus to the phone field.
                progressDialog.dismiss();
                Toast.makeText(MobileLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                phoneEdit.requestFocus();
            }
        });
    }

    /**
     * Checks only emptiness and length, not digits. Example: "12345" has length 5, so the error
     * toast shows and false is returned; an empty string gets the empty-number toast instead.
     */
    private boolean validatePhone(String phoneNumber) {
        boolean flag = false;
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.phone_number_empty, Toast.LENGTH_SHORT).show();
        } else if (phoneNumber.length() != 11) {
            Toast.makeText(this, R.string.phone_number_error, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the retrieve-password screen (request 1) with RESULT_OK, a non-empty
        // "extraDataPhone" replaces the phone field.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String phone = data.getStringExtra("extraDataPhone");
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // This switch looks at the result code alone, whatever the request. Code 301 refills both
        // phone and password from the extras, and a null intent is skipped.
        switch (resultCode) {
            case 301:

                Logger.info(TAG, "RESULT_CODE_PHONE_PASSWORD|");
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String phone = bundle.getString("extraDataPhone");
                    String newPassword = bundle.getString("extraDataPsd");
                    Logger.info(TAG, "onActivityResult LOGIN_RESULTCODE_USERINFO|phone|" + phone);

                    phoneEdit.setText(phone);
                    passwordEdit.setText(newPassword);
                }
                break;
            default:
                break;
        }
    }

    private void showLoginProgress() {
        // The dialog is reused across attempts. Its message and non-cancelable setting are
        // reapplied each time, so back cannot dismiss it while the request runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.doing_login));
        progressDialog.show();
    }

    /**
     * Enabled state and background colour change together; the watchers pass the colour for each
     * state.
     */
    private void setLoginButtonState(boolean enabled, int color) {
        loginButton.setEnabled(enabled);
        loginButton.setBackgroundColor(color);
    }
}
