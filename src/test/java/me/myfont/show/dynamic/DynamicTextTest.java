/*
 * Tests each job of the animated-text maker on DynamicActivity at a 360 × 640 dp mdpi screen:
 * typing a text, the effect strip, font, colour, background and layout choices, the GIF export and
 * its share page, and the letter screen. DynamicScreens opens screens, drives the editor, picks
 * effects and waits for the share intent, while AppTestSupport taps views and moves the clock.
 * @Before pauses the choreographer, and @After takes down whatever screen `screen` holds. The
 * private helpers read the scroll's current X offset, count pixels of an exact colour in a drawn
 * view, and find fonts in the font list by name.
 */
package me.myfont.show.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.gifdecoder.GifHeader;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.dynamic.DynamicActivity;
import me.myfont.show.ui.dynamic.DynamicTextEditActivity;
import me.myfont.show.ui.letter.LetterActivity;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.util.TypefaceCache;
import me.myfont.show.view.animatetext.HTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

/** The animated-text maker, one test per job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DynamicTextTest {

    /**
     * Five characters, used both as the typed text and as the expected end state of every effect.
     */
    private static final String POEM = "春眠不觉晓";

    private ActivityController<DynamicActivity> screen;

    @Before
    public void setUp() {
        DynamicScreens.framesOnTheClock();
    }

    @After
    public void closeTheScreen() {
        // Ends the effect threads the screen runs.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theTypedTextIsShownAndAnEmptyOneIsRefused() {
        // Reaches the screen the way a person does from the main screen: the dynamic button, then
        // the start-make button; nextStarted supplies the intent that was started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.tap(main.findViewById(R.id.dynamic_button));
        AppTestSupport.runFor(Duration.ofMillis(400));
        main.findViewById(R.id.activity_main_start_make_fl).performClick();
        screen = DynamicScreens.open(AppTestSupport.nextStarted(main));
        DynamicActivity dynamic = screen.get();

        Intent edit = DynamicScreens.openEditor(dynamic);
        // The first opening sends the editor no text; a later one sends the shown text.
        assertNull(edit.getStringExtra(DynamicTextEditActivity.EXTRA_DATA_TEXT));
        DynamicTextEditActivity editor = Robolectric.buildActivity(DynamicTextEditActivity.class, edit).setup().get();
        EditText field = editor.findViewById(R.id.dynamic_text_edit_et);
        // Whitespace only counts as empty: a toast appears and the editor stays open.
        field.setText("   ");
        AppTestSupport.tap(editor.findViewById(R.id.title_right_rl));
        AppTestSupport.runFor(Duration.ofMillis(200));
        assertEquals(editor.getString(R.string.edit_text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        field.setText(POEM);
        AppTestSupport.tap(editor.findViewById(R.id.title_right_rl));
        AppTestSupport.runFor(Duration.ofMillis(200));
        assertTrue(editor.isFinishing());
        // Robolectric does not pass a result from one built activity to another, so the editor's
        // code and data are handed over here.
        shadowOf(dynamic).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppTestSupport.runFor(Duration.ofMillis(300));
        assertEquals(POEM, DynamicScreens.text(dynamic).getText().toString());
        // Editing again starts from the shown text.
        assertEquals(POEM, DynamicScreens.openEditor(dynamic).getStringExtra(DynamicTextEditActivity.EXTRA_DATA_TEXT));
    }

    @Test
    public void eachAnimationOfTheStripRunsOnTheText() {
        screen = DynamicScreens.open(new Intent());
        DynamicActivity dynamic = screen.get();
        DynamicScreens.enterText(dynamic, POEM);
        HTextView text = DynamicScreens.text(dynamic);
        RecyclerView strip = dynamic.findViewById(R.id.fragment_dynamic_anim_rv);
        // The strip has three entries, read by place: 0 scroll, 1 typing, 2 flash.
        assertEquals(3, strip.getChildCount());
        assertEquals("排字机", ((TextView) strip.getChildAt(1).findViewById(R.id.dynamic_anim_item_tv)).getText());

        // Scrolling, the effect the screen opens with: the text moves leftwards as the clock runs.
        Animation scroll = text.getAnimation();
        assertTrue(scroll instanceof TranslateAnimation);
        // The scroll starts with the text to the right of its origin; half a second later its
        // offset is smaller, so it moved left.
        AppTestSupport.waitUntil(() -> offsetNow(scroll) > 0);
        float before = offsetNow(scroll);
        AppTestSupport.runFor(Duration.ofMillis(500));
        assertTrue(offsetNow(scroll) < before);

        // Typing: the text comes back a character at a time.
        DynamicScreens.chooseAnimation(dynamic, 1);
        // Choosing typing removes the view animation that scrolling had set.
        assertNull(text.getAnimation());
        List<String> shown = new ArrayList<>();
        // Each distinct text seen is recorded once; waiting ends when at least 3 states were seen
        // and the last is the full text.
        AppTestSupport.waitUntil(() -> {
            String now = text.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
                shown.add(now);
            }
            return shown.size() >= 3 && now.equals(POEM);
        });
        // Each state must be a prefix of the text and strictly longer than the one before, for
        // example one, then two, then three characters.
        for (int i = 0; i < shown.size(); i++) {
            assertTrue(shown.toString(), POEM.startsWith(shown.get(i)));
            assertTrue(shown.toString(), i == 0 || shown.get(i).length() > shown.get(i - 1).length());
        }

        // Flash: random characters of the same length settle into the text.
        DynamicScreens.chooseAnimation(dynamic, 2);
        // Flash first shows some other text, of the same length, then settles on the text itself.
        AppTestSupport.waitUntil(() -> !text.getText().toString().equals(POEM));
        assertEquals(POEM.length(), text.getText().length());
        AppTestSupport.waitUntil(() -> text.getText().toString().equals(POEM));
    }

    @Test
    public void theFontColourBackgroundAndLayoutChosenChangeTheText() {
        // The store's stand-in refuses the SDK's app-key check (a licence check): begin behind it,
        // after this test's own refusal (an earlier test's leaves the flag down too).
        me.myfont.fontsdk.config.SdkConfig.fontCacheEnabled = true;
        AppTestSupport.behindTheAppKeyCheck();
        screen = DynamicScreens.open(new Intent());
        DynamicActivity dynamic = screen.get();
        HTextView text = DynamicScreens.text(dynamic);

        AppTestSupport.tap(dynamic.findViewById(R.id.activity_dynamic_bt_effect_ll));
        AppTestSupport.runFor(Duration.ofMillis(300));
        DynamicScreens.pick(dynamic.findViewById(R.id.normal_picker), 2);
        // Cell 2 of the normal picker gives the colour 0xfffd777e.
        assertEquals(0xfffd777e, text.getCurrentTextColor());
        // Pure black shows as dark grey.
        DynamicScreens.pick(dynamic.findViewById(R.id.normal_picker), 0);
        // Cell 0 is shown as rgb(20, 20, 20) rather than pure black.
        assertEquals(Color.rgb(20, 20, 20), text.getCurrentTextColor());
        DynamicScreens.pick(dynamic.findViewById(R.id.stroke_picker), 6);
        // The stroke colour from cell 6 must cover more than 20 pixels of the drawn text, matched
        // exactly.
        assertTrue(drawnPixels(text, 0xff3ab0e2) > 20);
        AppTestSupport.tap(dynamic.findViewById(R.id.dynamic_bg3));
        AppTestSupport.runFor(Duration.ofMillis(200));
        ImageView background = dynamic.findViewById(R.id.activity_dynamic_show_text_bg_iv);
        // The background view's tag carries the resource id of the picture it shows, so a choice
        // can be checked without comparing images.
        assertEquals(R.mipmap.dynamic_bg_big_2, background.getTag());
        assertTrue(ShowApplication.isFirstLaunch);

        AppTestSupport.tap(dynamic.findViewById(R.id.activity_dynamic_bt_font_ll));
        ConnectivityManager network = (ConnectivityManager) dynamic.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before the font list is waited on.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ListView fonts = dynamic.findViewById(android.R.id.list);
        // Requiring a row above 0 also passes over a match in row 0; fontRow gives -1 when the
        // name is missing.
        AppTestSupport.waitUntil(() -> fontRow(fonts, "Mono Oblique") > 0);
        // The first tap on a remote font makes it local; only the second tap, once isLocal holds,
        // applies it.
        tapFont(fonts, "Mono Oblique");
        AppTestSupport.waitUntil(() -> fontRow(fonts, "Mono Oblique") > 0
                && fontAt(fonts, "Mono Oblique").isLocal());
        tapFont(fonts, "Mono Oblique");
        // assertSame: the screen must use the very Typeface object cached for the font's local
        // file.
        Typeface font = TypefaceCache.getCachedTypeface(fontAt(fonts, "Mono Oblique").getFontLocalPath());
        assertSame(font, text.getTypeface());

        AppTestSupport.tap(dynamic.findViewById(R.id.activity_dynamic_bt_style_ll));
        AppTestSupport.runFor(Duration.ofMillis(200));
        DynamicScreens.press(dynamic.findViewById(R.id.activity_notepaper_edit_normal_bold));
        DynamicScreens.press(dynamic.findViewById(R.id.activity_notepaper_edit_normal_italic));
        // Bold and italic are drawn from the chosen font: its own styles or the paint's faked ones.
        assertTrue(text.getTypeface().isBold() || text.getPaint().isFakeBoldText());
        assertTrue(text.getTypeface().isItalic() || text.getPaint().getTextSkewX() != 0);
        DynamicScreens.press(dynamic.findViewById(R.id.activity_notepaper_edit_rightalign));
        // The mask keeps only the horizontal part of the gravity, so vertical flags do not affect
        // the comparison.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Choosing right alignment also unselects the middle button, as one choice of a group.
        assertTrue(dynamic.findViewById(R.id.activity_notepaper_edit_rightalign).isSelected());
        assertFalse(dynamic.findViewById(R.id.activity_notepaper_edit_middle).isSelected());
    }

    @Test
    public void theScrollingTextIsExportedAsAGifToTheSharePage() throws Exception {
        screen = DynamicScreens.open(new Intent());
        DynamicActivity dynamic = screen.get();
        DynamicScreens.enterText(dynamic, POEM);

        Intent share = DynamicScreens.share(dynamic);
        String path = share.getStringExtra("picture_edit_image_path_create");
        assertTrue(path, path.startsWith(StoragePaths.SHARETHUMBJPEG_DIR) && path.endsWith(".gif"));
        assertEquals(NotepaperShareActivity.SOURCE_THIRD, share.getIntExtra(NotepaperShareActivity.EXTRA_SHARE_FROM_ACTIVITY, 0));
        assertTrue(share.getBooleanExtra(NotepaperShareActivity.EXTRA_MATCH_PARENT, false));
        GifHeader gif = DynamicScreens.gifHeader(path);
        // The scroll export has exactly 35 frames for this text.
        assertEquals(35, gif.getNumFrames());
        // The thumbnail file is written beside the GIF and is not empty.
        assertTrue(new File(StoragePaths.SHARETHUMBJPEG_PATH).length() > 0);

        NotepaperShareActivity page = Robolectric.buildActivity(NotepaperShareActivity.class, share).setup().get();
        ImageView shown = page.findViewById(R.id.gif1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getDrawable() instanceof GifDrawable);
        // The share page shows the GIF at its own width, read from the header.
        assertEquals(gif.getWidth(), shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theLetterScreenShowsItsTitleAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LetterActivity.class);
        LetterActivity letter = Robolectric.buildActivity(LetterActivity.class, intent).setup().get();
        AppTestSupport.runFor(Duration.ofMillis(100));
        TextView title = letter.findViewById(R.id.title_center_tv);
        assertEquals(letter.getString(R.string.letter), title.getText().toString());
        assertTrue(title.isShown());
        assertTrue(letter.findViewById(R.id.title_back_rl).isShown());

        // The right title button leaves the screen open; only back finishes it.
        AppTestSupport.tap(letter.findViewById(R.id.title_right_rl));
        assertFalse(letter.isFinishing());
        AppTestSupport.tap(letter.findViewById(R.id.title_back_rl));
        assertTrue(letter.isFinishing());
    }

    /** The scroll's horizontal offset at the main thread's clock. */
    private static float offsetNow(Animation animation) {
        Transformation now = new Transformation();
        // currentAnimationTimeMillis follows Robolectric's clock, so the offset matches the time
        // the tests have run.
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), now);
        float[] values = new float[9];
        now.getMatrix().getValues(values);
        // Index MTRANS_X of the 3 × 3 matrix values is the horizontal translation.
        return values[Matrix.MTRANS_X];
    }

    private static int drawnPixels(View view, int colour) {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int count = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                // Only exact ARGB matches count, so blended edge pixels of a colour are left out.
                if (drawn.getPixel(x, y) == colour) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int fontRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows without a font are skipped; the first row whose font name matches is returned.
            if (item instanceof NoteFontItem && ((NoteFontItem) item).getFont() != null
                    && name.equals(((NoteFontItem) item).getFont().getFontName())) {
                return i;
            }
        }
        return -1;
    }

    private static Font fontAt(ListView list, String name) {
        // Only valid when the font is in the list; otherwise fontRow gives -1 and getItem fails.
        return ((NoteFontItem) list.getAdapter().getItem(fontRow(list, name))).getFont();
    }

    /** A tap on the font's row, after the 200 ms of real time in which the list ignores another. */
    private static void tapFont(ListView list, String name) {
        try {
            // 250 ms of real sleep, above the 200 ms window in which the list ignores another tap.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Only the row position matters here; no view and id 0 are passed.
        list.performItemClick(null, fontRow(list, name), 0);
        AppTestSupport.runFor(Duration.ofMillis(100));
    }
}
