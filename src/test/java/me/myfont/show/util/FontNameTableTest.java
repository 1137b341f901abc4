/*
 * Checks FontNameTable on a TrueType file copied from the test resources into a temporary folder.
 * The full name comes from getFontName and the family from getName with fallbackKey. The second
 * test loads a readable font first and then plain text named .ttf into the same table. A null name
 * afterwards shows that a failed load drops the earlier result.
 */
package me.myfont.show.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The name FontPreviewActivity and FontStore show for a font file comes from its TrueType name table. */
@RunWith(RobolectricTestRunner.class)
public class FontNameTableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File copyFont() throws Exception {
        File font = folder.newFile("font.ttf");
        try (InputStream in = getClass().getResourceAsStream("/fontstore/fonts/DejaVuSansMono-Oblique.ttf")) {
            // REPLACE_EXISTING is needed because newFile has already created the empty target, and
            // Files.copy would otherwise refuse an existing file.
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return font;
    }

    @Test
    public void readsTheFullNameAndFamilyOfATrueTypeFont() throws Exception {
        FontNameTable table = new FontNameTable();
        table.loadFile(copyFont().getPath());
        assertEquals("DejaVu Sans Mono Oblique", table.getFontName());
        assertEquals("DejaVu Sans Mono", table.getName(FontNameTable.fallbackKey));
    }

    @Test
    public void aFileThatIsNoTrueTypeFontGivesNoName() throws Exception {
        File notAFont = folder.newFile("notes.ttf");
        try (FileOutputStream out = new FileOutputStream(notAFont)) {
            out.write("plain text, not a font".getBytes("UTF-8"));
        }
        FontNameTable table = new FontNameTable();
        table.loadFile(copyFont().getPath());
        table.loadFile(notAFont.getPath());
        assertNull(table.getFontName());
    }
}
