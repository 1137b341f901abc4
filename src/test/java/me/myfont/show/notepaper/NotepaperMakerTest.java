/*
 * Tests the notepaper maker under Robolectric: picking a background from the server list, typing
 * text and marking highlighted characters, downloading and applying fonts, changing sizes,
 * alignment and colours, and the refusals for empty text, emoji and out-of-range sizes. The helper
 * type walks the edit and highlight screens the note starts, then passes their results back
 * through parcelled intents, innermost first. Checks read the TextView's spans, gravity and
 * colours, and in one test drawn pixels. Font rows are located by name and tapped after a pause;
 * downloads are awaited until the font is local. The background list address is static, so a test
 * may point it elsewhere and it is restored after each test.
 */
package me.myfont.show.notepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.User;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.notepaper.NotepaperActivity;
import me.myfont.show.ui.notepaper.NotepaperTextEditActivity;
import me.myfont.show.ui.notepaper.NotepaperTextLightActivity;
import me.myfont.show.util.ShowConfig;
import me.myfont.show.util.TypefaceCache;
import me.myfont.show.view.LineColorPicker.LineColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The notepaper maker: background, text and highlights, font, style and effect. */
@RunWith(RobolectricTestRunner.class)
public class NotepaperMakerTest {

    /**
     * Captured when the test instance is built, before any test body changes the static address,
     * so it holds the real list address.
     */
    private final String listUrl = ServerUrls.notepaperBgUrl;

    /**
     * Puts the static address back after each test, so a test that points it at a missing path
     * leaves later tests loading the real list.
     */
    @After
    public void restoreListAddress() {
        ServerUrls.notepaperBgUrl = listUrl;
    }

    /**
     * Native graphics mode makes views actually draw, so pixels can be read. The fixed 360x640 dp
     * screen gives the layout checks a known size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void aBackgroundPickedFromTheListDressesTheNote() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mode chosen on the main screen is given time to switch before the start button is
        // tapped.
        AppTestSupport.tap(main.findViewById(R.id.letter_paper_button));
        AppTestSupport.runFor(Duration.ofMillis(400));
        main.findViewById(R.id.activity_main_start_make_fl).performClick();
        Intent intent = AppTestSupport.nextStarted(main);
        assertEquals(NotepaperActivity.class.getName(), intent.getComponent().getClassName());
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class, intent).setup().get();
        RecyclerView list = waitForBackgrounds(note);
        // The list served holds eight backgrounds.
        assertEquals(8, list.getAdapter().getItemCount());

        // Child 1 is the second background in the list.
        View sky = list.getChildAt(1);
        ImageView thumb = sky.findViewById(R.id.notepaper_bg_item_iv);
        // Reference colour: the pixel at (3, 3) of the thumbnail image in the test resources.
        int thumbPaper = pixelOf("/images/notepaper/paper_2_thumb.png");
        // Waits for layout and the asynchronous image load; the width check also keeps drawn from
        // making a zero-sized bitmap.
        AppTestSupport.waitUntil(() -> thumb.getWidth() > 0 && near(thumbPaper, drawn(thumb).getPixel(thumb.getWidth() / 2, 10)));
        assertEquals("天空", ((TextView) sky.findViewById(R.id.notepaper_bg_item_tv)).getText().toString());
        // The panel keeps the thumbnails' names whole, and the link under the note shows.
        assertTrue(AppTestSupport.bottomInWindow(sky.findViewById(R.id.notepaper_bg_item_tv))
                <= AppTestSupport.bottomInWindow(list) - list.getPaddingBottom());
        assertTrue(note.findViewById(R.id.activity_notepaper_edit_button_tv).getHeight() > 0);
        // Picking a background changes both the note's drawn paper and its text colour.
        sky.performClick();
        TextView text = note.findViewById(R.id.activity_notepaper_tv);
        int paper = pixelOf("/images/notepaper/paper_2.png");
        // The top-left of the note is compared against the full-size paper image's pixel.
        AppTestSupport.waitUntil(() -> near(paper, drawn(text).getPixel(3, 3)));
        assertEquals(Color.parseColor("#2c3e50"), text.getCurrentTextColor());
        // The colour is checked both as the view's text colour and as the span on the first
        // character, since the note's text is styled with spans.
        assertEquals(Color.parseColor("#2c3e50"), colourAt((Spanned) text.getText(), 0));
    }

    @Test
    public void typedTextWithHighlightedWordsShowsOnTheNote() {
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        waitForBackgrounds(note);
        // Indexes 6 and 7 are the two CJK characters, each one child in the highlight screen.
        type(note, "Hello 世界", 6, 7);

        TextView text = note.findViewById(R.id.activity_notepaper_tv);
        assertEquals("Hello 世界", text.getText().toString());
        Spanned spans = (Spanned) text.getText();
        // A highlighted character gets its own colour and size; the normal text keeps the
        // defaults, 16 for size against 20 for highlights.
        assertEquals(Color.parseColor("#c0392b"), colourAt(spans, 6));
        assertEquals(Color.parseColor("#5a4630"), colourAt(spans, 0));
        assertEquals(20, spans.getSpans(7, 8, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(16, spans.getSpans(1, 2, AbsoluteSizeSpan.class)[0].getSize());
        // Editing again starts from the text on the note.
        note.findViewById(R.id.activity_notepaper_tv).performClick();
        assertEquals("Hello 世界", AppTestSupport.nextStarted(note).getStringExtra("extra_data_text"));
    }

    @Test
    public void aFontDownloadedFromTheListThenStyleAndEffectChangeTheNote() {
        // The store's stand-in refuses the SDK's app-key check (a licence check): begin behind it.
        AppTestSupport.behindTheAppKeyCheck();
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        // A connected Wi-Fi network lets the download start without the mobile data question
        // tested below.
        ConnectivityManager network = (ConnectivityManager) note.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitForBackgrounds(note);
        // Highlights index 1, so "a" is normal and "b" highlighted.
        type(note, "ab", 1);
        TextView text = note.findViewById(R.id.activity_notepaper_tv);

        note.findViewById(R.id.bt_font_ll).performClick();
        // The pull-to-refresh wrapper holds the ListView whose adapter carries the font rows.
        ListView fonts = ((PullToRefreshPinnedSectionListView) note.findViewById(R.id.list)).getRefreshableView();
        // rowOf gives -1 until the list has loaded the font, so this waits for the list.
        AppTestSupport.waitUntil(() -> rowOf(fonts, "Mono Oblique") > 0);
        // The first tap on a font not on the phone starts its download; a tap on a downloaded font
        // applies it, as at the second tap below.
        tapRow(fonts, "Mono Oblique");
        Font font = waitForDownload(fonts, "Mono Oblique");
        assertTrue(new File(font.getFontLocalPath()).length() > 0);
        assertTrue(font.getFontLocalPath().startsWith(StoragePaths.fontDownloadDir));
        tapRow(fonts, "Mono Oblique");
        assertNotNull(text.getTypeface());
        // The note's typeface is the very instance cached for the downloaded file's path.
        assertSame(TypefaceCache.getCachedTypeface(font.getFontLocalPath()), text.getTypeface());

        note.findViewById(R.id.bt_style_ll).performClick();
        // Each size tap moves by 2: normal 16 becomes 18 and highlighted 20 becomes 22.
        note.findViewById(R.id.activity_notepaper_edit_normal_increase).performClick();
        note.findViewById(R.id.activity_notepaper_edit_highlight_increase).performClick();
        note.findViewById(R.id.activity_notepaper_edit_rightalign).performClick();
        Spanned spans = (Spanned) text.getText();
        assertEquals(18, spans.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(22, spans.getSpans(1, 2, AbsoluteSizeSpan.class)[0].getSize());
        // Only the horizontal bits of the gravity are compared, so vertical gravity does not
        // matter.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        note.findViewById(R.id.bt_effect_ll).performClick();
        // Lets the effect tab lay out its pickers, since pick needs their width and height.
        AppTestSupport.runFor(Duration.ofMillis(100));
        // Cell 6 of the normal-text picker and cell 2 of the highlight picker set the two colours
        // checked below.
        pick(note.findViewById(R.id.normal_picker), 6);
        pick(note.findViewById(R.id.high_light_picker), 2);
        spans = (Spanned) text.getText();
        assertEquals(0xff3ab0e2, colourAt(spans, 0));
        assertEquals(0xfffd777e, colourAt(spans, 1));
        // Changing colours leaves the sizes set earlier in place.
        assertEquals(18, spans.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void aDownloadedFontOfOnesOwnIsListedAsOnThePhoneNextTime() {
        // The store's stand-in refuses the SDK's app-key check (a licence check): begin behind it.
        AppTestSupport.behindTheAppKeyCheck();
        // A logged-in owner, so the font downloaded is recorded as belonging to this user.
        User owner = new User();
        owner.setUserId("u7");
        owner.setMobileNumber("13800138000");
        owner.setLogin(true);
        ShowApplication.getInstance().setUser(owner);
        // No screen exists yet, so the network is set through the application's
        // ConnectivityManager.
        ConnectivityManager network = (ConnectivityManager) ShowApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        note.findViewById(R.id.bt_font_ll).performClick();
        ListView fonts = ((PullToRefreshPinnedSectionListView) note.findViewById(R.id.list)).getRefreshableView();
        AppTestSupport.waitUntil(() -> rowOf(fonts, "Serif Poster") > 0);
        tapRow(fonts, "Serif Poster");
        waitForDownload(fonts, "Serif Poster");

        // A fresh screen builds its font list again; the downloaded font's row must now carry
        // state 2.
        NotepaperActivity again = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        again.findViewById(R.id.bt_font_ll).performClick();
        ListView listed = ((PullToRefreshPinnedSectionListView) again.findViewById(R.id.list)).getRefreshableView();
        AppTestSupport.waitUntil(() -> rowOf(listed, "Serif Poster") > 0);
        assertEquals(2, ((NoteFontItem) listed.getAdapter().getItem(rowOf(listed, "Serif Poster"))).getFontState());
        // Logs the owner out again so the user set here does not reach later tests.
        ShowApplication.getInstance().clearUser();
    }

    @Test
    public void onMobileDataTheFirstDownloadAsksAndTheAnswerIsKept() {
        // The store's stand-in refuses the SDK's app-key check (a licence check): begin behind it.
        AppTestSupport.behindTheAppKeyCheck();
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) note.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On mobile data the first download asks the user before it starts.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        note.findViewById(R.id.bt_font_ll).performClick();
        ListView fonts = ((PullToRefreshPinnedSectionListView) note.findViewById(R.id.list)).getRefreshableView();
        AppTestSupport.waitUntil(() -> rowOf(fonts, "Mono Bold") > 0);

        tapRow(fonts, "Mono Bold");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the question is open, nothing has been downloaded.
        assertFalse(fontAt(fonts, rowOf(fonts, "Mono Bold")).isLocal());
        // Answering through button2 starts the download and stores the answer in ShowConfig.
        ask.findViewById(R.id.button2).performClick();
        waitForDownload(fonts, "Mono Bold");
        assertTrue(new ShowConfig(note).isNeed4GDownload());

        tapRow(fonts, "Serif Headline");
        // The same dialog is still the latest, so the kept answer let the second download start
        // without asking.
        assertSame(ask, ShadowDialog.getLatestDialog());
        waitForDownload(fonts, "Serif Headline");

        // With no active network a tap only shows the no-network toast.
        shadowOf(network).setActiveNetworkInfo(null);
        tapRow(fonts, "Serif Poster");
        assertEquals("网络不给力啊", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyTextIsRefusedAndAnEmptyNoteIsNotShared() {
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        // Sharing while the note shows no typed text is refused and opens nothing.
        note.findViewById(R.id.title_right_rl).performClick();
        assertEquals(note.getString(R.string.do_not_share_warn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(note).getNextStartedActivity());

        note.findViewById(R.id.activity_notepaper_edit_button_tv).performClick();
        NotepaperTextEditActivity edit = Robolectric.buildActivity(NotepaperTextEditActivity.class,
                AppTestSupport.nextStarted(note)).setup().get();
        ((EditText) edit.findViewById(R.id.notepaper_text_edit_et)).setText("  \n ");
        edit.findViewById(R.id.title_right_rl).performClick();
        assertEquals(edit.getString(R.string.edit_text_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Going back with something typed asks first; with nothing typed it asks nothing.
        ((EditText) edit.findViewById(R.id.notepaper_text_edit_et)).setText("x");
        // With text typed, going back shows a dialog and keeps the editor open.
        edit.findViewById(R.id.title_back_rl).performClick();
        assertFalse(edit.isFinishing());
        // The dialog is answered through button2 before the text is cleared and back is tried
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ((EditText) edit.findViewById(R.id.notepaper_text_edit_et)).setText("");
        edit.findViewById(R.id.title_back_rl).performClick();
        assertTrue(edit.isFinishing());
        // Leaving without confirming leaves the note's placeholder text unchanged.
        assertEquals(note.getString(R.string.click_input_text), ((TextView) note.findViewById(R.id.activity_notepaper_tv)).getText().toString());
    }

    @Test
    public void anEmojiStaysWholeAndIsNeverHighlighted() {
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        waitForBackgrounds(note);
        // Each emoji here is one surrogate pair, two chars in Java; the text is "a", emoji, "b",
        // emoji.
        Intent light = new Intent(note, NotepaperTextLightActivity.class).putExtra("extra_data_text", "a\uD83D\uDE00b\uD83C\uDF38");
        NotepaperTextLightActivity words = Robolectric.buildActivity(NotepaperTextLightActivity.class, light).setup().get();
        ViewGroup wrap = words.findViewById(R.id.notepaper_text_light_ll);
        // Four views for six chars: each emoji stays one view rather than being split into its
        // halves.
        assertEquals(4, wrap.getChildCount());
        assertEquals("\uD83D\uDE00", ((TextView) wrap.getChildAt(1)).getText().toString());
        assertEquals("b", ((TextView) wrap.getChildAt(2)).getText().toString());
        assertEquals("\uD83C\uDF38", ((TextView) wrap.getChildAt(3)).getText().toString());
        // Tapping an emoji is refused with a toast instead of highlighting it.
        wrap.getChildAt(1).performClick();
        assertEquals("表情不能高亮", ShadowToast.getTextOfLatestToast());

        // With the emoji last, the note's style tab says emoji can't be styled but still goes on.
        type(note, "b\uD83D\uDE00");
        TextView text = note.findViewById(R.id.activity_notepaper_tv);
        assertEquals("b\uD83D\uDE00", text.getText().toString());
        note.findViewById(R.id.bt_style_ll).performClick();
        note.findViewById(R.id.activity_notepaper_edit_normal_increase).performClick();
        assertEquals("表情不支持哟", ShadowToast.getTextOfLatestToast());
        // The normal size still goes from 16 to 18 after the emoji warning.
        assertEquals(18, ((Spanned) text.getText()).getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void highlightStylesNeedAHighlightAndSizesStayWithinTheirRange() {
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        waitForBackgrounds(note);
        type(note, "ab");
        note.findViewById(R.id.bt_style_ll).performClick();
        View bigger = note.findViewById(R.id.activity_notepaper_edit_normal_increase);
        // A highlight style with nothing highlighted is refused with a toast.
        note.findViewById(R.id.activity_notepaper_edit_highlight_bold).performClick();
        assertEquals(note.getString(R.string.toast_set_highlight_word), ShadowToast.getTextOfLatestToast());
        // Twenty taps exceed the range: at 2 per tap from 16 the size reaches 40 after 12 taps,
        // the rest are ignored and the button is disabled.
        for (int i = 0; i < 20; i++) {
            bigger.performClick();
        }
        TextView text = note.findViewById(R.id.activity_notepaper_tv);
        assertEquals(40, ((Spanned) text.getText()).getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
        assertFalse(bigger.isEnabled());
        // Twenty decreases end at 20, the lowest the normal size goes here, and increasing is
        // allowed again.
        for (int i = 0; i < 20; i++) {
            note.findViewById(R.id.activity_notepaper_edit_normal_decrease).performClick();
        }
        assertEquals(20, ((Spanned) text.getText()).getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
        assertTrue(bigger.isEnabled());

        // All highlighted: the normal text can't be styled any more.
        type(note, "ab", 0, 1);
        note.findViewById(R.id.activity_notepaper_edit_normal_bold).performClick();
        assertEquals(note.getString(R.string.toast_set_highlight_word_all), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListThatCannotBeLoadedShowsTheErrorViewWhichLoadsItAgain() {
        // A missing path makes the list fail to load.
        ServerUrls.notepaperBgUrl = listUrl + "/missing";
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        View error = note.findViewById(R.id.net_error);
        AppTestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(note.getString(R.string.get_network_data_fail), ShadowToast.getTextOfLatestToast());

        ServerUrls.notepaperBgUrl = listUrl;
        // Tapping the error view loads the list again from the restored address.
        error.performClick();
        RecyclerView list = waitForBackgrounds(note);
        assertEquals(8, list.getAdapter().getItemCount());

        // Once loaded, the list is kept: a later screen falls back on it when the server fails.
        ServerUrls.notepaperBgUrl = listUrl + "/missing";
        NotepaperActivity again = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        RecyclerView kept = waitForBackgrounds(again);
        assertEquals(8, kept.getAdapter().getItemCount());
        // The fallback screen also keeps the default text colour.
        assertEquals(Color.parseColor("#5a4630"), ((TextView) again.findViewById(R.id.activity_notepaper_tv)).getCurrentTextColor());
    }

    /**
     * Waits until the adapter has items and the RecyclerView has laid out child views, so tests
     * can read or tap children.
     */
    static RecyclerView waitForBackgrounds(NotepaperActivity note) {
        RecyclerView list = note.findViewById(R.id.fragment_note_bg_rv);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** Types the text in the editor the note opens, highlights the characters at the given indexes, and comes back. */
    static void type(NotepaperActivity note, String words, int... highlighted) {
        // Each screen is built from the intent its parent started, as the system would.
        note.findViewById(R.id.activity_notepaper_edit_button_tv).performClick();
        Intent editIntent = AppTestSupport.nextStarted(note);
        NotepaperTextEditActivity edit = Robolectric.buildActivity(NotepaperTextEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.notepaper_text_edit_et)).setText(words);
        // Confirming the text opens the highlight screen, with one child view per character,
        // indexed as in highlighted.
        edit.findViewById(R.id.title_right_rl).performClick();
        Intent lightIntent = AppTestSupport.nextStarted(edit);
        NotepaperTextLightActivity light = Robolectric.buildActivity(NotepaperTextLightActivity.class, lightIntent).setup().get();
        ViewGroup wrap = light.findViewById(R.id.notepaper_text_light_ll);
        for (int i : highlighted) {
            wrap.getChildAt(i).performClick();
        }
        light.findViewById(R.id.title_right_rl).performClick();
        // Results are handed back innermost first: the highlight screen's result to the editor,
        // which then finishes, then the editor's to the note.
        shadowOf(edit).receiveResult(lightIntent, shadowOf(light).getResultCode(), parcelled(shadowOf(light).getResultIntent()));
        assertTrue(edit.isFinishing());
        shadowOf(note).receiveResult(editIntent, shadowOf(edit).getResultCode(), parcelled(shadowOf(edit).getResultIntent()));
        // Lets the note apply the returned text before callers read it.
        AppTestSupport.runFor(Duration.ofMillis(100));
    }

    /** The intent as another activity receives it: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The parcel must be rewound to its start before the intent is read back; the finally
            // block recycles it even if reading fails.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the last of the colour spans getSpans gives over the character; a character with no
     * colour span throws.
     */
    private static int colourAt(Spanned text, int index) {
        ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    /**
     * Linear scan for the font's position, skipping rows that are not font items or have no font;
     * -1 when the name is not listed.
     */
    private static int rowOf(ListView list, String fontName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NoteFontItem && ((NoteFontItem) item).getFont() != null
                    && fontName.equals(((NoteFontItem) item).getFont().getFontName())) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the font's row, after the 200 ms in which the list ignores another tap. */
    private static void tapRow(ListView fonts, String fontName) {
        try {
            // 250 ms clears the 200 ms in which the list ignores another tap; an interruption is
            // passed on by restoring the flag.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // No item view is passed, only the position and an id of 0.
        fonts.performItemClick(null, rowOf(fonts, fontName), 0);
    }

    /**
     * Waits until the font is listed and its file is on the phone, then returns the font from the
     * list.
     */
    private static Font waitForDownload(ListView fonts, String fontName) {
        AppTestSupport.waitUntil(() -> rowOf(fonts, fontName) > 0 && fontAt(fonts, rowOf(fonts, fontName)).isLocal());
        return fontAt(fonts, rowOf(fonts, fontName));
    }

    private static Font fontAt(ListView list, int row) {
        return ((NoteFontItem) list.getAdapter().getItem(row)).getFont();
    }

    /** A finger's tap on the colour cell at the given index. */
    private static void pick(LineColorPicker picker, int cell) {
        // Centre of the cell: with a 360 px wide picker of 9 colours, cell 6 gives x = 360 * 6.5 /
        // 9 = 260.
        float x = picker.getWidth() * (cell + 0.5f) / picker.getColors().length;
        float y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down then up at the same point, 50 ms apart, as a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the view into a bitmap of its size; the view must already be laid out, because a zero
     * width or height cannot make a bitmap.
     */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads an image from the test classpath and returns its pixel at (3, 3).
     */
    private static int pixelOf(String resource) throws Exception {
        try (InputStream in = NotepaperMakerTest.class.getResourceAsStream(resource)) {
            return BitmapFactory.decodeStream(in).getPixel(3, 3);
        }
    }

    /**
     * Compares red, green and blue only, each allowed to differ by at most 7; alpha is ignored.
     * For example 0xff808080 and 0xff878080 match, 0xff888080 does not.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }
}
