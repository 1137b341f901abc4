/*
 * Drives the font-management screen under Robolectric. Each test reaches the screen through the
 * Mine screen's entry and reads one of its two fragment lists: the user's own fonts or the
 * store's. setUp wipes state and sets Wi-Fi, and tearDown wipes again, because the download queue,
 * font folders, typeface cache and signed-in user are static and outlive a test. Tests tap rows
 * through StoreSupport, poll with waitUntil or stepUntil while downloads and list loads finish,
 * then check row icons, text, colour and layout, dialogs, toasts and the DownloadManager queue.
 * Rows are found by adapter position, so only laid-out rows can be read.
 */
package me.myfont.show.store;

import static me.myfont.show.AppTestSupport.nextStarted;
import static me.myfont.show.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Dialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.User;
import me.myfont.show.ui.login.LoginActivity;
import me.myfont.show.ui.store.FontStoreMainActivity;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.user.FontManageActivity;
import me.myfont.show.ui.user.FontManageFragment;
import me.myfont.show.ui.user.MineActivity;
import me.myfont.show.ui.user.MyFontFragment;
import me.myfont.show.util.TypefaceCache;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My fonts: the user's own fonts and the store's in two lists, their downloads, choice and removal. */
@RunWith(RobolectricTestRunner.class)
public class FontManageTest {

    @Before
    public void setUp() {
        // Behind the app-key check the stand-in always refuses (see StoreSupport.freshPhone).
        StoreSupport.freshPhone();
        // Wi-Fi is the default so a download does not stop for the mobile-data question; the
        // mobile-data test switches network after this runs.
        StoreSupport.onWifi();
    }

    @After
    public void tearDown() {
        // Wipes the statics and folders this test filled, so nothing it downloaded or signed in
        // reaches the next test in this JVM.
        StoreSupport.leaveNothing();
    }

    @Test
    public void myFontDownloadsWhileTheScreenIsAwayAndIsThenChosenInItsOwnFace() {
        StoreSupport.signIn();
        ActivityController<FontManageActivity> controller = openFromMine();
        FontManageActivity manage = controller.get();
        ListView mine = list(manage, MyFontFragment.class);
        // The adapter holds one row more than the fonts, so count - 1 == 2 waits for two of the
        // user's own fonts.
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() - 1 == 2);
        // Before any tap, row 1 shows the download icon, as a font not yet on the phone does.
        assertEquals(View.VISIBLE, row(mine, 1).findViewById(R.id.note_font_upload_icon).getVisibility());
        waitUntil(() -> showsWhole(mine, 1, R.id.note_font_pic));

        StoreSupport.tapRow(mine, 1);
        // stepUntil runs one main-thread message at a time so a passing progress text is caught;
        // the pattern takes 1% to 99%, so a row still at 0% or already done does not match.
        StoreSupport.stepUntil(() -> ((TextView) row(mine, 1).findViewById(R.id.note_font_upload_text))
                .getText().toString().matches("[1-9][0-9]?%"));
        // While the progress text shows, the picture must still be laid out with no visible icon
        // over it.
        waitUntil(() -> showsWhole(mine, 1, R.id.note_font_pic));
        // Pausing while the file is still being written checks that the download goes on with the
        // screen away.
        controller.pause();
        waitUntil(() -> new File(StoragePaths.fontDownloadDir, "109.ttf").isFile());
        controller.resume();
        // After resume the row must switch from the picture to the font's name, which shows only
        // accepts once the name text matches.
        waitUntil(() -> shows(mine, 1, "Serif Poster"));
        File poster = new File(StoragePaths.fontDownloadDir, "109.ttf");
        // The name's typeface must be the same cached instance held for the file's path, so the
        // row draws its name in its own face.
        assertNotNull(TypefaceCache.getCachedTypeface(poster.getPath()));
        assertEquals(TypefaceCache.getCachedTypeface(poster.getPath()), name(mine, 1).getTypeface());

        // The first tap started the download; a second tap inside 200 ms of it would be dropped by
        // the screen.
        sleepPastTheTapDebounce();
        StoreSupport.tapRow(mine, 1);
        AppTestSupport.runFor(Duration.ofMillis(100));
        // Choosing the font colours its row with the pink colour resource; the cast holds only
        // while the background is a plain colour.
        assertEquals(ContextCompat.getColor(manage, R.color.pink_fd777e),
                ((ColorDrawable) row(mine, 1).findViewById(R.id.note_font_bg).getBackground()).getColor());
        assertEquals(View.VISIBLE, row(mine, 1).findViewById(R.id.note_font_share_icon).getVisibility());
        assertEquals(View.GONE, row(mine, 1).findViewById(R.id.note_font_del_icon).getVisibility()); // one's own
        assertTrue(showsWhole(mine, 1, R.id.note_font_text));

        manage.findViewById(R.id.font_manage_rc).performClick();
        ListView store = list(manage, FontManageFragment.class);
        // Signed in, the store list holds 10 fonts, while the signed-out tests below see 12, so
        // the count depends on the user.
        waitUntil(() -> store.getAdapter() != null && store.getAdapter().getCount() - 1 == 10);
        manage.findViewById(R.id.jump_store).performClick();
        assertEquals(FontStoreMainActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
    }

    @Test
    public void theChosenStoreFontCanBeDeletedAfterAsking() {
        FontManageActivity manage = openFromMine().get();
        manage.findViewById(R.id.font_manage_rc).performClick();
        ListView store = list(manage, FontManageFragment.class);
        waitUntil(() -> store.getAdapter() != null && store.getAdapter().getCount() - 1 == 12);
        // The first tap downloads the font; shows turns true once the row's name text reads Mono
        // Oblique.
        StoreSupport.tapRow(store, 1);
        waitUntil(() -> shows(store, 1, "Mono Oblique"));
        sleepPastTheTapDebounce();
        // The second tap chooses the downloaded font before its delete icon is used.
        StoreSupport.tapRow(store, 1);
        AppTestSupport.runFor(Duration.ofMillis(100));
        row(store, 1).findViewById(R.id.note_font_del_icon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog's message must name the font the row holds.
        assertEquals("确定删除Mono Oblique字体吗？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.button1).performClick();
        AppTestSupport.runFor(Duration.ofMillis(100));
        // After deletion the list goes from 12 fonts to 11, and the font that was row 2 moves up
        // to row 1.
        assertEquals(11, store.getAdapter().getCount() - 1);
        assertEquals("Mono Bold Oblique", ((NoteFontItem) store.getAdapter().getItem(1)).getFont().getFontName());

        // A new screen opened from Mine must also list 11, so the removal outlives this activity's
        // adapter.
        FontManageActivity later = openFromMine().get();
        later.findViewById(R.id.font_manage_rc).performClick();
        ListView again = list(later, FontManageFragment.class);
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() - 1 == 11);
    }

    @Test
    public void onMobileDataADownloadWaitsForAYesThatIsThenKept() {
        // Mobile data replaces setUp's Wi-Fi for this test only.
        StoreSupport.onMobileData();
        FontManageActivity manage = openFromMine().get();
        manage.findViewById(R.id.font_manage_rc).performClick();
        ListView store = list(manage, FontManageFragment.class);
        waitUntil(() -> store.getAdapter() != null && store.getAdapter().getCount() - 1 == 12);
        StoreSupport.tapRow(store, 3);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(manage.getString(R.string.picture_edit_back_warn2), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // The tap only asks; nothing is queued until the question is answered.
        assertTrue(DownloadManager.getDownloadTasks().isEmpty());
        ask.findViewById(R.id.button2).performClick(); // 确定
        assertEquals(1, DownloadManager.getDownloadTasks().size());
        // Agreeing is saved in ShowConfig, which is why the tap on row 4 below opens no new
        // dialog.
        assertTrue(new ShowConfig(manage).isNeed4GDownload());

        sleepPastTheTapDebounce();
        StoreSupport.tapRow(store, 4);
        waitUntil(() -> ShadowToast.showedToast("Serif Condensed Bold下载完成"));
        assertEquals(ask, ShadowDialog.getLatestDialog()); // not asked again
        // The queue empties once both downloads end, so no task is left running when tearDown
        // clears it.
        waitUntil(() -> DownloadManager.getDownloadTasks().isEmpty());
    }

    @Test
    public void aDownloadThatFailsIsSaidSoAndTheFontStaysToDownload() throws Exception {
        File blocked = new File(StoragePaths.fontDownloadDir, "102"); // where its package would unpack
        blocked.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, which would mean the folder was
        // not emptied by setUp.
        assertTrue(blocked.createNewFile());
        FontManageActivity manage = openFromMine().get();
        manage.findViewById(R.id.font_manage_rc).performClick();
        ListView store = list(manage, FontManageFragment.class);
        waitUntil(() -> store.getAdapter() != null && store.getAdapter().getCount() - 1 == 12);
        StoreSupport.tapRow(store, 2);
        waitUntil(() -> ShadowToast.showedToast("Mono Bold Oblique下载失败"));
        // Runs the main thread 200 ms more so the failed task can leave the queue and the row be
        // redrawn.
        AppTestSupport.runFor(Duration.ofMillis(200));
        assertTrue(DownloadManager.getDownloadTasks().isEmpty());
        // The row shows the download icon again, so the font can be tapped to retry.
        assertEquals(View.VISIBLE, row(store, 2).findViewById(R.id.note_font_upload_icon).getVisibility());
    }

    @Test
    public void aFontWaitingToDownloadStartsWhenTheRunningDownloadsAreCancelled() {
        List<Button> actions = new ArrayList<>();
        for (String fontId : new String[]{"101", "103", "106", "108"}) {
            // Each font opens on its own detail screen; the buttons are collected first so the
            // four clicks follow one another with nothing run in between.
            actions.add(FontDetailTest.open(fontId).get().findViewById(R.id.load_bt));
        }
        for (Button action : actions) {
            action.performClick(); // 下载
        }
        assertEquals(4, DownloadManager.getDownloadTasks().get("108").getFontState()); // three download at a time
        for (Button action : actions.subList(0, 3)) {
            action.performClick(); // 取消下载
        }
        // With the three running downloads cancelled, the fourth font downloads by itself until
        // its button shows the in-use label.
        waitUntil(() -> "使用中".equals(actions.get(3).getText().toString()));
    }

    @Test
    public void signedOutMyFontsAskForALoginAndListTheFontsOnReturn() {
        ActivityController<FontManageActivity> controller = openFromMine();
        // With setUp's signed-out user, the login image shows in place of the list.
        View login = controller.get().findViewById(R.id.no_login_img);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());

        StoreSupport.signIn();
        // Pause then resume lets the screen see the sign-in made meanwhile and load the user's
        // list.
        controller.pause().resume();
        ListView mine = list(controller.get(), MyFontFragment.class);
        waitUntil(() -> mine.getAdapter().getCount() - 1 == 2);
        // The same view, held from before the sign-in, must now be hidden.
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void aUserWithNoFontsOfTheirOwnSeesTheEmptyPage() {
        User other = new User();
        // A signed-in user with a number other than StoreSupport.OWNER_PHONE, which signIn uses.
        other.setMobileNumber("13900000000");
        other.setLogin(true);
        ShowApplication.getInstance().setUser(other);
        FontManageActivity manage = openFromMine().get();
        View empty = manage.findViewById(R.id.no_font_data_img1);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The empty image replaces the list, which is hidden.
        assertEquals(View.GONE, manage.findViewById(R.id.list_my).getVisibility());
    }

    /** Taps on a list less than 200 ms (by the wall clock) after the last are dropped by the screen. */
    private static void sleepPastTheTapDebounce() {
        try {
            // 250 ms clears the 200 ms window with some margin; a real sleep is needed because the
            // screen measures wall-clock time.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens Mine, clicks its font-manager entry and builds the screen from the intent Mine
     * started, so it gets the same extras a real tap would give; the controller is returned so a
     * test can pause and resume the screen.
     */
    static ActivityController<FontManageActivity> openFromMine() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        StoreSupport.clickBoundView(mine.findViewById(R.id.mine_font_manager_rl));
        return Robolectric.buildActivity(FontManageActivity.class, nextStarted(mine)).setup();
    }

    static ListView list(FontManageActivity manage, Class<? extends Fragment> page) {
        // Returns the inner ListView of the first attached fragment of the given class, looking up
        // list_my for MyFontFragment and list_rc for any other page; fails with AssertionError
        // when none is attached.
        for (Fragment fragment : manage.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return ((PullToRefreshPinnedSectionListView) fragment.getView()
                        .findViewById(page == MyFontFragment.class ? R.id.list_my : R.id.list_rc)).getRefreshableView();
            }
        }
        throw new AssertionError(page + " not shown");
    }

    static View row(ListView list, int position) {
        // Turns an adapter position into a child index; for example, with position 0 first on
        // screen, position 3 is child 3. Gives null when that row is not laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Whether the row, once laid out, shows the name (as it does for a font on the phone). */
    static boolean shows(ListView list, int position, String fontName) {
        // The row is checked first because name would throw on a row that is not laid out.
        return row(list, position) != null && fontName.equals(name(list, position).getText().toString());
    }

    /** Whether the row shows the font's picture or name with its width, and each icon it shows after it. */
    static boolean showsWhole(ListView list, int position, int pictureOrName) {
        View row = row(list, position);
        View shown = row == null ? null : row.findViewById(pictureOrName);
        // A zero width means the view is not laid out yet, so false lets waitUntil keep polling.
        if (shown == null || shown.getVisibility() != View.VISIBLE || shown.getWidth() == 0) {
            return false;
        }
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // The right edge in window coordinates: a picture at x 20 and 300 wide ends at 320, and
        // any visible icon starting left of 320 overlaps it.
        int shownRight = at[0] + shown.getWidth();
        for (int id : new int[]{R.id.note_font_upload_icon, R.id.note_font_upload_text, R.id.note_font_share_icon,
                R.id.note_font_del_icon, R.id.font_manage_s}) {
            View icon = row.findViewById(id);
            icon.getLocationInWindow(at);
            // Hidden icons are skipped whatever their position; only a visible icon that starts
            // before the right edge fails the check.
            if (icon.getVisibility() == View.VISIBLE && at[0] < shownRight) {
                return false;
            }
        }
        return true;
    }

    static TextView name(ListView list, int position) {
        // Throws NullPointerException when the row is not laid out; callers wait on shows first.
        return row(list, position).findViewById(R.id.note_font_text);
    }
}
