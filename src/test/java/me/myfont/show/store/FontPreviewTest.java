/*
 * Robolectric tests of opening a font file from outside the app. A file Uri with type font/ttf
 * must resolve to FontPreviewActivity, while a content Uri must resolve to nothing. The preview
 * shows the font's own name and its size in KB, and its use action copies the file byte for byte
 * into the local font folder, records that path in ShowConfig, starts the next screen and
 * finishes. A file that is not a font gets a toast, and the activity finishes without starting
 * anything.
 */
package me.myfont.show.store;

import static me.myfont.show.AppTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.FontPreviewActivity;
import me.myfont.show.ui.SplashActivity;
import me.myfont.show.util.ShowConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A .ttf file opened with the app from elsewhere: its preview, and its copy into the app's fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontPreviewTest {

    private final ShowApplication app = ShowApplication.getInstance();

    @Before
    public void setUp() {
        StoreSupport.freshPhone();
    }

    @Test
    public void aTtfFileOpensInThePreviewWithItsNameAndIsCopiedToTheFontFolder() throws Exception {
        File picked = new File(app.getCacheDir(), "Download/memo.ttf");
        picked.getParentFile().mkdirs();
        // The source font is read from a path relative to the test's working directory.
        Files.copy(new File("stubs/server/data/fontstore/fonts/DejaVuSansMono-Oblique.ttf").toPath(), picked.toPath());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picked), "font/ttf");
        // Checks the manifest routing by resolving the Intent, not by launching the activity.
        assertEquals(FontPreviewActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The preview reads a file's path: a content Uri is not offered to it.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://downloads/memo.ttf"), "font/ttf"), 0));

        FontPreviewActivity preview = Robolectric.buildActivity(FontPreviewActivity.class, view).setup().get();
        // The name comes from the font's data, since the file itself is called memo.
        assertEquals("字体名称：DejaVu Sans Mono Oblique",
                ((TextView) preview.findViewById(R.id.activity_font_preview_font_name_tv)).getText().toString());
        // Every non-digit is stripped, so only the label's digits are compared with the whole
        // kilobytes. For example, 12,345 bytes gives 12, and a label with decimals would fail.
        assertEquals(picked.length() / 1024 + "",
                ((TextView) preview.findViewById(R.id.activity_font_preview_font_size_tv)).getText().toString().replaceAll("\\D", ""));

        preview.findViewById(R.id.activity_font_preview_use_tv).performClick();
        Intent next = nextStarted(preview);
        File copy = new File(StoragePaths.localFontDir, "memo.ttf");
        // The copy keeps the picked file's name and must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), new ShowConfig(app).getPreviewFontPath());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName()); // a first launch
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aFileThatIsNoFontIsTurnedAway() throws Exception {
        // The Intent carries no MIME type, only the file Uri, so the type cannot be taken from it.
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes());
        FontPreviewActivity preview = Robolectric.buildActivity(FontPreviewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes))).setup().get();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.not_support_type)));
        assertTrue(preview.isFinishing());
        // A rejected file must not lead to any other screen.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
