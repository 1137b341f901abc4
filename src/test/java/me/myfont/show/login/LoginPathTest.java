/*
 * Drives the login screens end to end under Robolectric, following the activities the app itself
 * starts. UserSteps taps, types, opens the next started activity and hands each finished screen's
 * result back to its parent. Registration and password reset read the SMS code back from SMSSDK.
 * QQ and WeChat sign-in run on test accounts set on Tencent and WXAPIFactory. Outcomes are checked
 * on the application's current user, on toasts and on result codes. Accounts a test needs
 * beforehand are registered through UserSteps.register with a fresh phone number, and closeAll
 * runs after each test.
 */
package me.myfont.show.login;

import static me.myfont.show.login.UserSteps.click;
import static me.myfont.show.login.UserSteps.open;
import static me.myfont.show.login.UserSteps.returnResult;
import static me.myfont.show.login.UserSteps.text;
import static me.myfont.show.login.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import cn.smssdk.SMSSDK;
import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.model.User;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.login.AgreementActivity;
import me.myfont.show.ui.login.LoginActivity;
import me.myfont.show.ui.login.MobileLoginActivity;
import me.myfont.show.ui.login.RegisterActivity;
import me.myfont.show.ui.login.RegisterPasswordActivity;
import me.myfont.show.ui.login.RetrievePasswordActivity;
import me.myfont.show.ui.user.MineActivity;
import me.myfont.show.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPathTest {

    /**
     * Runs after every test: destroys the screens the test opened, drops SMS handlers, logs the
     * user out, clears the QQ test account and marks WeChat as not installed, so the next test
     * starts from nothing.
     */
    @After
    public void closeAll() {
        UserSteps.closeAll();
    }

    /**
     * Shared start for several tests: opens the user centre, taps its content row and returns the
     * LoginActivity that tap starts, failing if a different activity is started.
     */
    private static LoginActivity loginFromTheUserCentre() {
        MineActivity mine = UserSteps.start(MineActivity.class, null);
        click(mine, R.id.mine_content_rl);
        return open(mine, LoginActivity.class);
    }

    @Test
    public void aNewUserRegistersWithAnSmsCodeFromTheUserCentre() {
        // newPhone increments a shared counter, so each test gets a number no earlier test
        // registered.
        String phone = UserSteps.newPhone();
        MainActivity main = UserSteps.start(MainActivity.class, null);
        main.findViewById(R.id.main_logo_ll).performClick();
        MineActivity mine = open(main, MineActivity.class);
        // Lets work the user centre posts while opening run before its login prompt is checked.
        AppTestSupport.runFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_login_tv).getVisibility());
        click(mine, R.id.mine_content_rl);
        LoginActivity login = open(mine, LoginActivity.class);
        click(login, R.id.register_tv);
        RegisterActivity register = open(login, RegisterActivity.class);

        // The agreement screen is only opened and checked; typing continues on the register
        // screen, which stays open underneath.
        click(register, R.id.tv_agreement);
        AgreementActivity agreement = open(register, AgreementActivity.class);
        assertEquals("方正字体平台协议",
                text(agreement, R.id.head_mine_title_rl));

        type(register, R.id.et_phonenumber, phone);
        click(register, R.id.btn_send_sms_verify);
        // Reads back the code the SMS step issued for this number, as a user would copy it from
        // the message.
        type(register, R.id.et_code, SMSSDK.lastCodeFor(phone));
        click(register, R.id.btn_next);
        RegisterPasswordActivity password = open(register, RegisterPasswordActivity.class);
        type(password, R.id.et_password, "abc123");
        click(password, R.id.btn_register);
        // Results are handed back innermost first, password to register to login to the user
        // centre, because each parent reacts to its child's result and nothing delivers them on
        // its own.
        returnResult(password, register);
        returnResult(register, login);
        returnResult(login, mine);

        User user = ShowApplication.getInstance().getCurrentUser();
        assertTrue(user.isLogin());
        assertEquals(phone, user.getMobileNumber());
        // The shown name is a fixed prefix plus the number from index 7 on. newPhone gives 11
        // digits, so 13900001234 shows its last four digits, 1234.
        assertEquals("用户" + phone.substring(7), text(mine, R.id.mine_name_tv));
        assertEquals(View.GONE, mine.findViewById(R.id.mine_login_tv).getVisibility());
    }

    @Test
    public void aRegisteredUserLogsInWithThePassword() {
        String phone = UserSteps.newPhone();
        // The account is made through the repository directly, so this test exercises only the
        // password login screens.
        UserSteps.register(phone, "abc123");
        MineActivity mine = UserSteps.start(MineActivity.class, null);
        click(mine, R.id.mine_content_rl);
        LoginActivity login = open(mine, LoginActivity.class);
        click(login, R.id.login_tv);
        MobileLoginActivity mobile = open(login, MobileLoginActivity.class);
        type(mobile, R.id.et_phonenumber, phone);
        type(mobile, R.id.et_password, "abc123");
        click(mobile, R.id.btn_login);
        returnResult(mobile, login);
        returnResult(login, mine);
        // Logging in starts a service; its type extra is compared with the value the app uses for
        // this refresh.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1004, refresh.getIntExtra("DataUpdateServiceType", 0));

        User user = ShowApplication.getInstance().getCurrentUser();
        assertTrue(user.isLogin());
        assertEquals(phone, user.getMobileNumber());
        assertEquals(user.getNick(), text(mine, R.id.mine_name_tv));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCodeAndThenLogsIn() {
        String phone = UserSteps.newPhone();
        UserSteps.register(phone, "abc123");
        LoginActivity login = loginFromTheUserCentre();
        click(login, R.id.login_tv);
        MobileLoginActivity mobile = open(login, MobileLoginActivity.class);
        type(mobile, R.id.et_phonenumber, phone);
        click(mobile, R.id.tv_forget_password);
        RetrievePasswordActivity retrieve = open(mobile, RetrievePasswordActivity.class);
        // The number typed on the login screen is carried over into the reset form.
        assertEquals(phone, text(retrieve, R.id.activity_retrieve_password_phone_number_et));
        // performClick directly skips the 320 ms spacing and the 50 ms run that click adds.
        retrieve.findViewById(R.id.activity_retrieve_password_verification_code_tv).performClick();
        type(retrieve, R.id.activity_retrieve_password_verification_code_et, SMSSDK.lastCodeFor(phone));
        type(retrieve, R.id.activity_retrieve_password_new_password_et, "xyz789");
        retrieve.findViewById(R.id.activity_retrieve_password_complete_tv).performClick();
        // The reset answers asynchronously, so the test polls until the dialog carries the success
        // message.
        AppTestSupport.waitUntil(() -> "密码修改成功，请重新登录".equals(dialogMessage()));
        UserSteps.tapInDialog(R.id.button1);
        // Returning from the reset fills the new password into the login field, so the next tap
        // logs in with it.
        returnResult(retrieve, mobile);
        assertEquals("xyz789", text(mobile, R.id.et_password));

        click(mobile, R.id.btn_login);
        // After a successful login the screen finishes by itself; its result code then tells the
        // caller it succeeded.
        AppTestSupport.waitUntil(mobile::isFinishing);
        assertEquals(MobileLoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(mobile).getResultCode());
        assertEquals(phone, ShowApplication.getInstance().getCurrentUser().getMobileNumber());
    }

    /**
     * Gives the text of the latest dialog's message view, or null when no dialog is shown or it
     * has no such view, so it can be polled before the dialog appears.
     */
    private static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void qqSignInLogsInTheQqAccount() {
        // Sets the account the QQ sign-in will return, so the login completes without the QQ app.
        Tencent.setTestAccount("qq-open-1", "qq-token-1", "QQ小林", "http://127.0.0.1/qq.png");
        LoginActivity login = loginFromTheUserCentre();
        click(login, R.id.login_qq_rl);
        AppTestSupport.waitUntil(login::isFinishing);

        // The user type saved differs by sign-in route: the QQ account is stored with type "2",
        // the WeChat one below with "1".
        assertEquals(LoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        User user = ShowApplication.getInstance().getCurrentUser();
        assertTrue(user.isLogin());
        assertEquals("2", user.getUserType());
        assertEquals("QQ小林", user.getNick());
    }

    @Test
    public void weixinSignInAnswersThroughTheWxEntryScreenAndLogsIn() {
        // WeChat must be reported installed before its sign-in button starts anything.
        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.setTestAccount("wx-open-1", "wx-union-1", "微信小林", "http://127.0.0.1/wx.png");
        LoginActivity login = loginFromTheUserCentre();
        click(login, R.id.login_weixin_rl);
        // The WeChat sign-in answers by starting WXEntryActivity; the test opens it with that
        // intent, as the system would, and the entry screen completes the login.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = UserSteps.start(WXEntryActivity.class, answer);
        AppTestSupport.waitUntil(login::isFinishing);

        assertTrue(entry.isFinishing());
        assertEquals(LoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        User user = ShowApplication.getInstance().getCurrentUser();
        assertEquals("1", user.getUserType());
        assertEquals("微信小林", user.getNick());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndNoAccountIsMade() {
        String phone = UserSteps.newPhone();
        LoginActivity login = loginFromTheUserCentre();
        click(login, R.id.register_tv);
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.et_phonenumber, phone);
        click(register, R.id.btn_send_sms_verify);
        // Chooses a code that differs from the one sent: "1111" if the sent code is "0000",
        // otherwise "0000".
        String wrong = SMSSDK.lastCodeFor(phone).equals("0000") ? "1111" : "0000";
        type(register, R.id.et_code, wrong);
        click(register, R.id.btn_next);

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code starts no password screen and empties the code field for a new try.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
        assertEquals("", text(register, R.id.et_code));
    }

    @Test
    public void theLoginRefusesAWrongPasswordAndEmptyFields() {
        String phone = UserSteps.newPhone();
        UserSteps.register(phone, "abc123");
        // Opened directly with no intent, since only this screen's checks are tested.
        MobileLoginActivity mobile = UserSteps.start(MobileLoginActivity.class, null);

        // Both fields empty: the phone number is checked first.
        click(mobile, R.id.btn_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        type(mobile, R.id.et_phonenumber, phone);
        type(mobile, R.id.et_password, "abc124");
        click(mobile, R.id.btn_login);
        AppTestSupport.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(mobile, R.id.et_password, "");
        // The expected toast equals the previous one, so the old toast is cleared first; otherwise
        // the wait would pass before the second attempt answers.
        ShadowToast.reset();
        click(mobile, R.id.btn_login);
        AppTestSupport.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!mobile.isFinishing());
        assertTrue(!ShowApplication.getInstance().getCurrentUser().isLogin());
    }

    @Test
    public void aNewPasswordMustBeSixToTwentyLettersOrDigits() {
        // The password screen reads the number to register from the "phonenumber" extra.
        Intent intent = new Intent().putExtra("phonenumber", UserSteps.newPhone());
        RegisterPasswordActivity password = UserSteps.start(RegisterPasswordActivity.class, intent);
        // Five characters fail the length rule before the character check runs.
        type(password, R.id.et_password, "abc12");
        click(password, R.id.btn_register);
        assertEquals("密码长度应为6-20位", ShadowToast.getTextOfLatestToast());
        // Six characters pass the length rule, but "!" fails the letters-and-digits rule.
        type(password, R.id.et_password, "abc12!");
        click(password, R.id.btn_register);
        assertEquals("密码只能由字母和数字组成", ShadowToast.getTextOfLatestToast());
        // Gives any delayed work time to run, to show the screen stays open after a refusal.
        AppTestSupport.runFor(java.time.Duration.ofMillis(500));
        assertTrue(!password.isFinishing());
    }
}
