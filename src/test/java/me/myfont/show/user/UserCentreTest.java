/*
 * Runs MineActivity's user centre flows under Robolectric with the UserSteps helpers. The flows
 * are: changing the nickname, where an all-space name is refused, and logging out; binding a phone
 * to a third-party account and changing it; saving chosen labels; the feedback and about pages;
 * and the host switch. Each flow clicks through to the next screen, obtains it with open, drives
 * its views, and hands the result back with returnResult. Server-side effects are checked by a new
 * password login or a URL fetch through UserRepository, waiting on a UserSteps.Answer.
 */
package me.myfont.show.user;

import static me.myfont.show.login.UserSteps.click;
import static me.myfont.show.login.UserSteps.open;
import static me.myfont.show.login.UserSteps.returnResult;
import static me.myfont.show.login.UserSteps.text;
import static me.myfont.show.login.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import cn.smssdk.SMSSDK;
import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.UserRepository;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.login.UserSteps;
import me.myfont.show.model.User;
import me.myfont.show.ui.user.AboutActivity;
import me.myfont.show.ui.user.ActivityChangeNickName;
import me.myfont.show.ui.user.FeedbackActivity;
import me.myfont.show.ui.user.MineActivity;
import me.myfont.show.ui.user.PhoneBindActivity;
import me.myfont.show.ui.user.PhoneBindChangeActivity;
import me.myfont.show.ui.user.UserLabelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @After
    public void closeAll() {
        UserSteps.closeAll();
    }

    /**
     * Starts the user screen with no intent and lets 100 ms of posted work run, so values filled
     * in after start-up are on screen before any assertion.
     */
    private static MineActivity mine() {
        MineActivity mine = UserSteps.start(MineActivity.class, null);
        AppTestSupport.runFor(Duration.ofMillis(100));
        return mine;
    }

    /** The user the server answers a password login with. */
    private static User fromServer(String phone) {
        // Logs in again by password and waits for the answer. It only works for accounts whose
        // password is abc123, such as the one the bind test sets.
        UserSteps.Answer<User> answer = new UserSteps.Answer<>();
        UserRepository.getInstance().loginWithPassword(phone, "abc123", answer);
        return answer.await();
    }

    @Test
    public void theNicknameIsChangedAnEmptyOneRefusedAndLogoutClearsTheUser() {
        String phone = UserSteps.newPhone();
        User user = UserSteps.loggedIn(phone);
        MineActivity mine = mine();
        assertEquals(user.getNick(), text(mine, R.id.mine_name_tv));
        click(mine, R.id.mine_name_iv);
        ActivityChangeNickName change = open(mine, ActivityChangeNickName.class);
        assertEquals(user.getNick(), text(change, R.id.edit_settings_change_nickname));

        // Two spaces must count as empty: the screen shows the toast and stays open.
        type(change, R.id.edit_settings_change_nickname, "  ");
        click(change, R.id.btn_settings_change_nickname);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Runs 300 ms before the finishing check so that a delayed finish would have shown up.
        AppTestSupport.runFor(Duration.ofMillis(300));
        assertFalse(change.isFinishing());

        type(change, R.id.edit_settings_change_nickname, "小林");
        click(change, R.id.btn_settings_change_nickname);
        returnResult(change, mine);
        // The current user is updated asynchronously after the result arrives, hence the wait
        // before the screen's text is read.
        AppTestSupport.waitUntil(() -> "小林".equals(ShowApplication.getInstance().getCurrentUser().getNick()));
        assertEquals("小林", text(mine, R.id.mine_name_tv));
        // A fresh password login reads the nickname back from the server, not from the app's
        // memory.
        assertEquals("小林", fromServer(phone).getNick());

        click(mine, R.id.mine_logout_tv);
        UserSteps.tapInDialog(R.id.button1);
        // After the confirmation, the current user stays non-null but is logged out and has no
        // user id.
        assertFalse(ShowApplication.getInstance().getCurrentUser().isLogin());
        assertEquals(null, ShowApplication.getInstance().getCurrentUser().getUserId());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_login_tv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_logout_tv).getVisibility());
    }

    @Test
    public void aSignInAccountBindsAPhoneAndThenChangesIt() {
        UserSteps.Answer<User> answer = new UserSteps.Answer<>();
        // System.nanoTime makes the third-party id unique, so every run signs in a new account
        // with no phone bound.
        UserRepository.getInstance().loginWithThirdParty("qq-bind-" + System.nanoTime(), "", "QQ绑定", "1", "2", "",
                answer);
        User qq = answer.await();
        qq.setLogin(true);
        ShowApplication.getInstance().setUser(qq);
        MineActivity mine = mine();
        assertEquals(View.GONE, mine.findViewById(R.id.activity_mine_phone_bind_number_tv).getVisibility());

        String phone = UserSteps.newPhone();
        click(mine, R.id.activity_mine_phone_bind_rl);
        PhoneBindActivity bind = open(mine, PhoneBindActivity.class);
        type(bind, R.id.activity_phone_bind_phone_number_et, phone);
        bind.findViewById(R.id.activity_phone_bind_verification_code_tv).performClick();
        // The code is read back with SMSSDK.lastCodeFor after the code button was tapped for this
        // number.
        type(bind, R.id.activity_phone_bind_verification_code_et, SMSSDK.lastCodeFor(phone));
        type(bind, R.id.activity_phone_bind_new_password_et, "abc123");
        bind.findViewById(R.id.activity_phone_bind_complete_tv).performClick();
        returnResult(bind, mine);
        // The shown number is masked, keeping the first three characters and everything from index
        // 7: for 13812345678 it must read 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                text(mine, R.id.activity_mine_phone_bind_number_tv));
        // The same user id behind a password login with the new phone shows the phone was bound to
        // the third-party account, not to a new one.
        assertEquals(qq.getUserId(), fromServer(phone).getUserId());

        String next = UserSteps.newPhone();
        click(mine, R.id.activity_mine_phone_bind_rl);
        PhoneBindChangeActivity change = open(mine, PhoneBindChangeActivity.class);
        type(change, R.id.activity_phone_bind_change_phone_number_et, next);
        change.findViewById(R.id.activity_phone_bind_change_verification_code_tv).performClick();
        type(change, R.id.activity_phone_bind_change_verification_code_et, SMSSDK.lastCodeFor(next));
        change.findViewById(R.id.activity_phone_bind_change_complete_tv).performClick();
        returnResult(change, mine);
        assertEquals(next, ShowApplication.getInstance().getCurrentUser().getMobileNumber());
        assertEquals(next.substring(0, 3) + "****" + next.substring(7),
                text(mine, R.id.activity_mine_phone_bind_number_tv));
        assertEquals(qq.getUserId(), fromServer(next).getUserId());
    }

    @Test
    public void chosenLabelsAreSavedAtTheServer() {
        User user = UserSteps.loggedIn(UserSteps.newPhone());
        MineActivity mine = mine();
        click(mine, R.id.mine_userlabel_rl);
        UserLabelActivity labels = open(mine, UserLabelActivity.class);
        RecyclerView list = labels.findViewById(R.id.userlabel_recyclerlist);
        // Waits for all nine labels and more than three laid-out rows.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and
        // positions up to 3 are tapped below.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9
                && list.getChildCount() > 3);
        for (int position : new int[] {0, 2, 3}) {
            list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.item_userlabel_frame_rl).performClick();
            AppTestSupport.runFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.item_userlabel_select_tv).getVisibility());
        click(labels, R.id.head_mine_title_right_tv);
        returnResult(labels, mine);

        UserSteps.Answer<String> answer = new UserSteps.Answer<>();
        UserRepository.getInstance().fetchUrl(ServerUrls.getLabelUrl + "?userId=" + user.getUserId(), answer);
        String saved = answer.await();
        // Counts selected entries by splitting on the marker: a response holding it three times in
        // the middle splits into four pieces, and 4 minus 1 gives 3.
        assertEquals(3, saved.split("\"selected\":true").length - 1);
        // Matches the raw JSON text, so key order and the absence of spaces are part of the check.
        assertTrue(saved.contains("\"labelId\":\"3\",\"labelName\":\"动漫\""));
    }

    @Test
    public void feedbackNeedsContentAndAboutShowsTheVersion() {
        MineActivity mine = mine();
        assertEquals("v1.0", text(mine, R.id.mine_version_current_tv));
        click(mine, R.id.mine_feedback_rl);
        FeedbackActivity feedback = open(mine, FeedbackActivity.class);
        click(feedback, R.id.commit_feedback_tv);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        click(mine, R.id.mine_about_rl);
        AboutActivity about = open(mine, AboutActivity.class);
        assertEquals("file:///android_asset/about.html",
                shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theHostChoiceSetsTheServerAddress() {
        MineActivity mine = mine();
        // The choice changes static URLs and the storage state. The finally block therefore puts
        // back the base URL from the show.baseUrl system property and state 0, even when an
        // assertion fails, keeping later tests on the usual host.
        try {
            click(mine, R.id.switch_host);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Picks the second entry of the host list, then confirms with the positive button.
            shadowOf(dialog).clickOnItem(1);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.runFor(Duration.ofMillis(50));
            assertEquals("http://localhost:8780/show/user/enroll", ServerUrls.enrollUserUrl);
            assertEquals("http://localhost:8780/show/label/list", ServerUrls.getLabelUrl);
            assertEquals(1, StoragePaths.defaultState);
        } finally {
            ServerUrls.setBaseUrl(System.getProperty("show.baseUrl"));
            StoragePaths.defaultState = 0;
        }
    }
}
