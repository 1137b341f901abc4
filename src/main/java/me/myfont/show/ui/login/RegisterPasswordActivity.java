/*
 * Runs the second registration step: it takes the phone number passed under "phonenumber", lets
 * the user set a password of 6 to 20 letters and digits, and registers both through
 * UserRepository. The isRegistering flag blocks a second submission while a request is pending.
 * doRegister clears the flag on each early return and in both callbacks. On success the returned
 * User is marked logged in, stored on ShowApplication and sent back with RESULT_REGISTER_OK under
 * "result". On failure the error text is shown as a toast and the screen stays open. A progress
 * dialog covers the network call; it is created on demand and discarded when dismissed.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.UserRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.model.User;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册第二步：注册服务器
 * 输入密码
 *
 */
@ContentView(R.layout.activity_register_password)
public class RegisterPasswordActivity extends BaseActivity {

    /**
     * RegisterActivity.onActivityResult checks for this code before it passes the user on.
     */
    public static final int RESULT_REGISTER_OK = 203;

    private static String LOG_TAG = RegisterPasswordActivity.class
            .getSimpleName();

    /**
     * 密码编辑框
     */
    @ViewInject(R.id.et_password)
    private EditText passwordEditText;

    /**
     * 密码显示按钮
     */
    @ViewInject(R.id.activity_register_password_change_password_show_iv)
    private ImageView showPasswordIcon;

    /**
     * 密码清空按钮
     */
    @ViewInject(R.id.activity_register_password_new_password_clear_iv)
    private View clearIcon;

    /**
     * 密码不合法提示
     */
    @ViewInject(R.id.activity_register_password_new_password_warn_iv)
    private View warnIcon;

    /**
     * 确定按钮
     */
    @ViewInject(R.id.btn_register)
    private View registerButton;

    /**
     * 手机号
     */
    private String phoneNumber;
    /**
     * 密码
     */
    private String password;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 网络检查
     */
    private SystemInfo networkChecker;

    /**
     * 服务器交互
     */
    private UserRepository userService;
    /**
     * Holds this activity for the callbacks, which use it to build the progress dialog and show
     * toasts.
     */
    private Context context;

    /**
     * 标题
     */
    @ViewInject(R.id.head_mine_title_rl)
    private TextView titleView;

    /**
     * Set just before doRegister runs and cleared on every path out of it, so repeated taps on the
     * register button send only one request.
     */
    private boolean isRegistering = false;

    /**
     * Injection must come before initData and initViews, because initViews uses the injected
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;

        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterPasswordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterPasswordActivity");
        MobclickAgent.onPause(this);
    }


    /**
     * phoneNumber is null if the extra is missing; doRegister then returns without a request.
     */
    private void initData() {
        phoneNumber = getIntent().getStringExtra("phonenumber");
        isRegistering = false;
        networkChecker = new SystemInfo(this);
        userService = UserRepository.getInstance();
    }

    private void initViews() {
        titleView.setText(R.string.set_password);
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button is enabled from 6 characters on. The 20-character limit and the
                // character set are checked only on submit, by verifyPassword. For example, a
                // 5-character entry keeps the button disabled.
                if (s.length() >= 6) {
                    setRegisterButtonState(
                            true,
                            getResources().getColor(
                                    R.color.red_fd777e));
                } else {
                    setRegisterButtonState(
                            false,
                            getResources().getColor(
                                    R.color.white_cccccc));
                }
                // Hides the warning once the length is long enough, but never shows it.
                if (s.length() >= 6) {
                    warnIcon.setVisibility(View.GONE);
                }
                clearIcon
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

        // 设置EditText获取焦点，并弹出键盘
        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();

        // If the field currently masks its input, it is switched to plain text with the open icon,
        // so the password starts out visible.
        if (passwordEditText.getTransformationMethod() == PasswordTransformationMethod
                .getInstance()) {
            showPasswordIcon.setBackgroundDrawable(getResources()
                    .getDrawable(R.mipmap.open_password));
            passwordEditText
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
        }

        moveCursorToEnd(passwordEditText);

        // Asks for the soft keyboard 300 ms after the focus request, from the Timer's background
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) passwordEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordEditText, 0);
            }
        }, 300);
    }

    /**
     * Sets the enabled state and the background colour together, so the button's look matches
     * whether it can be pressed.
     */
    private void setRegisterButtonState(boolean enabled, int backgroundColor) {
        registerButton.setEnabled(enabled);
        registerButton.setBackgroundColor(backgroundColor);
    }

    /**
     * The library binds these four view ids to this one method, which branches on the id.
     */
    @Event(value = {R.id.head_mine_back_rl, R.id
            .activity_register_password_new_password_clear_iv,
            R.id.activity_register_password_change_password_show_iv, R.id
            .btn_register}, type = View.OnClickListener.class)
    private void onMineClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                finish();
                break;
            case R.id.activity_register_password_new_password_clear_iv:
                passwordEditText.setText("");
                clearIcon.setVisibility(View.GONE);
                break;
            case R.id.activity_register_password_change_password_show_iv:

                // Toggles between the masked and the plain transformation methods, and swaps the
                // eye icon to match.
                if (passwordEditText.getTransformationMethod() ==
                        PasswordTransformationMethod
                                .getInstance()) {
                    showPasswordIcon
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(R.mipmap.open_password));
                    passwordEditText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                } else {
                    showPasswordIcon.setBackgroundDrawable(getResources()
                            .getDrawable(R.mipmap.close_password));
                    passwordEditText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());

                }
                // Keeps the caret after the last character after the display mode changes.
                moveCursorToEnd(passwordEditText);
                break;
            case R.id.btn_register:
                password = passwordEditText.getText().toString().trim();
                // verifyPassword runs first and shows its own toast. While a request is pending,
                // taps are ignored without any message.
                if (!verifyPassword(password) || isRegistering) {
                    return;
                }
                isRegistering = true;
                doRegister(phoneNumber, password);
                break;
        }
    }


    /**
     * Re-checks its inputs and network access before sending. Every early return clears
     * isRegistering, so the button works again.
     */
    private void doRegister(String phoneNumber, String password) {
        Logger.info(LOG_TAG, "doRegister|phoneNumber|"+ phoneNumber);
        if (TextUtils.isEmpty(phoneNumber)) {
            isRegistering = false;
            return;
        }

        if (TextUtils.isEmpty(password)) {
            isRegistering = false;
            return;
        }
        // 检查网络
        boolean isConnected = networkChecker.isNetworkAvailable(false);
        if (!isConnected) {
            Toast.makeText(this,
                    getResources().getString(R.string.toast_network_failed),
                    Toast.LENGTH_SHORT).show();
            isRegistering = false;
            return;
        }
        showProgressDialog(context);
        // The callback's two methods are the only places that clear the flag and the dialog after
        // a request has been sent.
        userService.register(phoneNumber, password, new
                UserRepository.RegisterCallback() {
                    @Override
                    public void onSuccess(User
                                                                 user) {
                        // Records the sign-in with the analytics agent and sets the global
                        // logged-in flag before the user is stored.
                        MobclickAgent.onProfileSignIn(user.getUserId());
                        AppConstants.isLoggedIn = true;
                        // 设置登录标记
                        user.setLogin(true);
                        user.setUserType(String.valueOf(0));
                        // 保存用户信息
                        ShowApplication.getInstance().setUser(user);
                        Logger.info(LOG_TAG, "doRegister|onSuccess|");
                        // The flag and the dialog are cleared before the result is set and the
                        // screen finishes.
                        isRegistering = false;
                        dismissProgressDialog();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", user);
                        intent.putExtras(bundle);
                        setResult(RESULT_REGISTER_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        isRegistering = false;
                        dismissProgressDialog();
                        Logger.info(LOG_TAG, "doRegister|context|"+String
                                .valueOf(context)+"|error|" + error);
                        // Concatenating with "" always passes a non-null String, even when error
                        // is null.
                        ToastUtils.show(context, error + "");
                    }
                });

    }

    private void moveCursorToEnd(EditText editText) {
        Editable text = editText.getText();
        editText.setSelection(text.length());
    }

    /**
     * Checks the password in order: empty, then length from 6 to 20, then letters and digits only,
     * with a separate toast for each failure. For example, "abc 1234" passes the length check but
     * fails the pattern and gets password_regex_error.
     */
    private boolean verifyPassword(String newPassword) {
        boolean isVaild = false;
        // 验证密码是否合法
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT)
                    .show();
        } else if (newPassword.length() < 6 ||
                newPassword.length() > 20) {
            Toast.makeText(this, R.string.password_length_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            String pattern = "^[0-9a-zA-Z]{6,20}$";
            boolean isMatch = Pattern.matches(pattern, newPassword);
            if (!isMatch) {
                Toast.makeText(this, R.string.password_regex_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                isVaild = true;
            }
        }
        return isVaild;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(LOG_TAG, "onActivityResult|requestCode|"+requestCode+
                "|resultCode|"+resultCode+"|data|"+data);
        // Whenever the result code equals 223, whatever the request code, the current user from
        // ShowApplication is sent back as a successful registration.
        if (resultCode == 223) {
            User user = ShowApplication.getInstance().getCurrentUser();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", user);
            intent.putExtras(bundle);
            setResult(RESULT_REGISTER_OK, intent);
            finish();
        }
    }

    /**
     * Locks on a string literal. Literals are interned, so every block locking this same literal
     * shares one monitor. Any exception from creating or showing the dialog is caught and printed.
     */
    private void showProgressDialog(Context context) {
        try {
            synchronized ("synchronizeds") {
                // The first call builds a non-cancelable dialog with the registering message;
                // later calls only show it again if it is hidden.
                boolean state = progressDialog == null;
                if (state) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(context.getResources().getString(
                            R.string.doing_register));
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field after dismissal makes the next showProgressDialog build a new dialog.
     */
    private void dismissProgressDialog() {
        try {
            synchronized ("synchronizeds") {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
