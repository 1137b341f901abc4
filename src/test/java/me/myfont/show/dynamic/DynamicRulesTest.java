/*
 * Runs four Robolectric tests on the animated-text screen, each opening DynamicActivity through
 * DynamicScreens and keeping its controller in `screen` so the @After step can take it down.
 * @Before pauses the choreographer before any screen is built, so frames follow the main thread's
 * clock. The export test parses each written GIF's header and decodes its last frame with Glide's
 * gif decoder. The other tests check toasts, the editor's dialogs and result code, and the effect
 * list read from the strip's item tags.
 */
package me.myfont.show.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.DynamicAnim;
import me.myfont.show.ui.dynamic.DynamicActivity;
import me.myfont.show.ui.dynamic.DynamicTextEditActivity;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.util.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the animated-text jobs rest on: each effect's export, the editor, the share guard, the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DynamicRulesTest {

    /**
     * Holds the last opened screen only; the list test destroys its first screen itself before
     * reassigning this field.
     */
    private ActivityController<DynamicActivity> screen;

    @Before
    public void setUp() {
        // Must run before any screen is built, since frames are drawn during setup.
        DynamicScreens.framesOnTheClock();
    }

    @After
    public void closeTheScreen() {
        if (screen != null) {
            // pause, stop, destroy follows the lifecycle order; only a screen that was opened is
            // taken down.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theTypingAndFlashEffectsExportGifsOfTheirOwnFrames() throws Exception {
        screen = DynamicScreens.open(new Intent());
        DynamicActivity dynamic = screen.get();
        DynamicScreens.enterText(dynamic, "秋风起");

        // Typing: one frame per typed state, the empty text first.
        DynamicScreens.chooseAnimation(dynamic, 1);
        Intent typed = DynamicScreens.share(dynamic);
        String typedGif = typed.getStringExtra("picture_edit_image_path_create");
        // The typed GIF lands under the tmep subfolder of the share folder.
        assertTrue(typedGif, typedGif.startsWith(StoragePaths.SHARETHUMBJPEG_DIR + "/tmep/"));
        assertEquals(NotepaperShareActivity.SOURCE_THIRD, typed.getIntExtra(NotepaperShareActivity.EXTRA_SHARE_FROM_ACTIVITY, 0));
        // The entered text has 3 characters, so the frames are the empty text plus 3 growing
        // prefixes: 1 + 3 = 4.
        assertEquals(4, DynamicScreens.gifHeader(typedGif).getNumFrames());

        // Flash: one frame per tick of a full round, the settled text held at the end; the text
        // shows on the uncovered (transparent) background.
        DynamicScreens.chooseAnimation(dynamic, 2);
        Intent flashed = DynamicScreens.share(dynamic);
        String flashGif = flashed.getStringExtra("picture_edit_image_path_create");
        assertTrue(flashGif, flashGif.endsWith("_show.gif"));
        GifHeader header = DynamicScreens.gifHeader(flashGif);
        // A lower bound, so extra frames held at the end do not fail the check.
        assertTrue(header.getNumFrames() >= 13 + 5);
        // More than 50 non-transparent pixels in the last frame shows the settled text was drawn.
        assertTrue(opaquePixelsOfLastFrame(header, Files.readAllBytes(Paths.get(flashGif))) > 50);
    }

    @Test
    public void nothingIsSharedBeforeATextIsTyped() {
        screen = DynamicScreens.open(new Intent());
        DynamicActivity dynamic = screen.get();
        // Tapping twice shows the warning both times; press waits 100 ms between taps so the
        // second tap is not dropped.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            DynamicScreens.press(dynamic.findViewById(R.id.title_right_rl));
            assertEquals(dynamic.getString(R.string.expression_share_warn), ShadowToast.getTextOfLatestToast());
        }
        // Two seconds later still no screen has been started by either tap.
        AppTestSupport.runFor(Duration.ofSeconds(2));
        assertNull(shadowOf(dynamic).getNextStartedActivity());
    }

    @Test
    public void theEditorDropsStrayQuotesAndLineBreaksAndAsksBeforeDroppingAnEdit() {
        screen = DynamicScreens.open(new Intent());
        Intent edit = DynamicScreens.openEditor(screen.get());

        DynamicTextEditActivity editor = Robolectric.buildActivity(DynamicTextEditActivity.class, edit).setup().get();
        AppTestSupport.runFor(Duration.ofMillis(100));
        EditText field = editor.findViewById(R.id.dynamic_text_edit_et);
        field.setText("\"\"春\n\n眠\"");
        // The two leading quotes go, the double line break becomes one, and the final quote stays.
        assertEquals("春\n眠\"", field.getText().toString());
        DynamicScreens.press(editor.findViewById(R.id.title_back_rl));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // button2 only closes the question and the editor stays open; button1 below leaves with
        // RESULT_CANCELED.
        DynamicScreens.press(ask.findViewById(R.id.button2));
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());
        DynamicScreens.press(editor.findViewById(R.id.title_back_rl));
        DynamicScreens.press(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        // Nothing typed: it leaves without asking.
        DynamicTextEditActivity untouched = Robolectric.buildActivity(DynamicTextEditActivity.class, edit).setup().get();
        AppTestSupport.runFor(Duration.ofMillis(100));
        // Cleared so the null check below sees only a dialog the next tap might open.
        ShadowDialog.reset();
        DynamicScreens.press(untouched.findViewById(R.id.title_back_rl));
        assertTrue(untouched.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAnimationListIsTheServersFromTheNextOpeningOn() {
        screen = DynamicScreens.open(new Intent());
        // Before the server has answered: the built-in effects, without previews.
        DynamicAnim first = stripItem(screen.get(), 0);
        assertEquals("文字渐变", first.getName());
        assertNull(first.getPreviewUrl());
        // The first screen is closed only once the server's list sits in the cache; the second
        // opening reads it from there.
        AppTestSupport.waitUntil(() -> CacheManager.getInstance(ShowApplication.getInstance()).get("dynamic_anims") != null);
        screen.pause().stop().destroy();

        screen = DynamicScreens.open(new Intent());
        DynamicAnim typing = stripItem(screen.get(), 1);
        assertEquals("排字机", typing.getName());
        assertEquals(2, typing.getType());
        // The preview address is derived from the list address by swapping its /anims part for
        // /previews/typewriter.gif.
        assertEquals(ServerUrls.dynamicAnimUrl.replace("/anims", "/previews/typewriter.gif"), typing.getPreviewUrl());
    }

    private static DynamicAnim stripItem(DynamicActivity screen, int place) {
        RecyclerView strip = screen.findViewById(R.id.fragment_dynamic_anim_rv);
        // getChildAt counts laid-out children only, so place must be a visible item; the model
        // object is read from the item view's tag.
        return (DynamicAnim) strip.getChildAt(place).getTag();
    }

    private static int opaquePixelsOfLastFrame(GifHeader header, byte[] data) {
        // Each frame gets a freshly created bitmap; release keeps nothing.
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        decoder.setData(header, data);
        Bitmap frame = null;
        // Frames are decoded in order, advance then getNextFrame, because a GIF frame can build on
        // the previous one; after the loop frame holds the last.
        for (int i = 0; i < header.getNumFrames(); i++) {
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        int opaque = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                // Alpha is the top 8 bits of the ARGB int; the unsigned shift keeps 0xff as 255
                // rather than a negative value.
                if ((frame.getPixel(x, y) >>> 24) != 0) {
                    opaque++;
                }
            }
        }
        return opaque;
    }
}
