package me.myfont.fontsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelAllFontList;
import me.myfont.fontsdk.bean.open.prase.ModelFontDetail;
import me.myfont.fontsdk.bean.open.prase.ModelSearch;
import me.myfont.fontsdk.callback.FontChangeCallback;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.util.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test initialises the SDK itself, not ShowApplication
public class FounderFontTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void theRefusedAppKeyTurnsRemoteCallsAway() {
        // initRefused returns only after the refusal has switched fontCacheEnabled off, so the
        // call below meets the refused state.
        SdkTestSupport.initRefused(application);

        SdkTestSupport.Answer<ModelAllFontList> answer = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().getOpenAllFontList(1, answer);

        // done is read without waiting, so the refused SDK has to answer during the call itself.
        assertTrue(answer.done);
        assertNull(answer.data.get());
        assertNotNull(answer.error.get());
    }

    @Test
    public void aListIsPagedIntoBeans() {
        SdkTestSupport.initBehindTheCheck(application);

        // Both pages are requested before either is awaited, so the two requests overlap. The
        // expected sizes, 10 then 2, fit a page size of 10 over 12 fonts.
        SdkTestSupport.Answer<ModelAllFontList> first = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().getOpenAllFontList(1, first);
        SdkTestSupport.Answer<ModelAllFontList> second = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().getOpenAllFontList(2, second);

        List<Font> page1 = first.await().responseData.list;
        List<Font> page2 = second.await().responseData.list;
        assertEquals(10, page1.size());
        assertEquals("Mono Oblique", page1.get(0).fontName);
        assertEquals(2, page2.size());
        assertEquals("112", page2.get(1).fontId);
    }

    @Test
    public void detailAndSearchFindTheFont() {
        SdkTestSupport.initBehindTheCheck(application);

        SdkTestSupport.Answer<ModelFontDetail> detail = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().getFontDetail("104", detail);
        SdkTestSupport.Answer<ModelSearch> found = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().doOpenSearchFontList("serif", 1, found);
        SdkTestSupport.Answer<ModelSearch> none = new SdkTestSupport.Answer<>();
        // A term that matches no font must give an empty list, not null or an error.
        FounderFont.getInstance().doOpenSearchFontList("gothic", 1, none);

        Font font = detail.await().responseData;
        assertEquals("Serif Condensed Bold", font.fontName);
        // A hex MD5 is 32 characters; the download tests compare files against this value.
        assertEquals(32, font.md5.length());
        assertEquals("Serif", font.labelListBos.get(0).labelName);
        assertEquals(4, found.await().responseData.list.size());
        assertTrue(none.await().responseData.list.isEmpty());
    }

    @Test
    public void aDownloadedFontIsSavedWithItsMd5AndListedAsLocal() {
        SdkTestSupport.initBehindTheCheck(application);
        Font font = detail("103");
        Download download = new Download();

        FounderFont.getInstance().downloadFont(font, download);
        // Waiting for either outcome lets the assert below report a failure instead of a timeout.
        SdkTestSupport.waitUntil(() -> download.completed || download.failure != null);

        assertNull(download.failure);
        // lastPercent starts at -1, so 100 shows progress was reported to the end.
        assertEquals(100, download.lastPercent);
        File file = new File(font.getFontLocalPath());
        assertTrue(file.getPath().startsWith(FounderFont.getInstance().getFontSaveFolderPath()));
        assertEquals(font.md5, FileUtils2.getFileMd5(file));

        SdkTestSupport.Answer<ArrayList<Font>> local = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().getLocalFontList(local);
        boolean listed = false;
        for (Font each : local.await()) {
            // Both the id and the path have to match, so a local entry pointing at another file
            // does not count.
            listed |= "103".equals(each.fontId) && file.getPath().equals(each.getFontLocalPath());
        }
        assertTrue(listed);
    }

    @Test
    public void aZippedFontIsUnpackedToItsTtf() {
        SdkTestSupport.initBehindTheCheck(application);
        Font font = detail("102");
        Download download = new Download();

        FounderFont.getInstance().downloadFont(font, download);
        SdkTestSupport.waitUntil(() -> download.completed || download.failure != null);

        assertNull(download.failure);
        assertTrue(font.getFontLocalPath().endsWith(".ttf"));
        assertEquals(font.md5, FileUtils2.getFileMd5(new File(font.getFontLocalPath())));
        // The zip, named by the font id, must be gone after unpacking.
        assertFalse(new File(FounderFont.getInstance().getFontSaveFolderPath(), "102.zip").exists());
    }

    @Test
    public void aPausedDownloadGoesOnWhereItStopped() {
        SdkTestSupport.initBehindTheCheck(application);
        Font font = detail("106");
        Download download = new Download() {
            @Override
            public void onProgress(long totalSize, long downloadSize, int percent) {
                super.onProgress(totalSize, downloadSize, percent);
                // Pauses once the first bytes have arrived. paused stops further pause calls once
                // onDownloadPaused has come.
                if (downloadSize > 0 && !paused) {
                    FounderFont.getInstance().pauseDownloadFont(font);
                }
            }
        };

        FounderFont.getInstance().downloadFont(font, download);
        SdkTestSupport.waitUntil(() -> download.paused);
        long saved = 0;
        // The chunk records are waited for in their own right rather than assumed stored when
        // paused is set.
        SdkTestSupport.waitUntil(() -> !DataManager.getInstance(application).getThreadInfosByTag("106").isEmpty());
        for (me.myfont.fontsdk.db.ThreadInfo chunk : DataManager.getInstance(application).getThreadInfosByTag("106")) {
            saved += chunk.getFinished();
        }
        assertFalse(download.completed);
        // Part of the file is saved, not all of it: 0 < saved < fontSize.
        assertTrue(saved > 0 && saved < font.fontSize);

        Download resumed = new Download();
        FounderFont.getInstance().downloadFont(font, resumed);
        SdkTestSupport.waitUntil(() -> resumed.completed || resumed.failure != null);

        assertNull(resumed.failure);
        // The resumed download's first progress count must reach at least the saved bytes, so it
        // went on from the stored chunks and did not start again at 0.
        assertTrue(resumed.firstSize >= saved);
        assertEquals(font.md5, FileUtils2.getFileMd5(new File(font.getFontLocalPath())));
    }

    @Test
    public void changingTheSystemFontFailsCleanly() {
        SdkTestSupport.initBehindTheCheck(application);
        Font font = detail("101");
        List<String> hints = new ArrayList<>();
        FontChangeCallback callback = new FontChangeCallback() {
            @Override
            public void onSuccess() {
                hints.add("success");
            }

            @Override
            public void onFailed(String hint) {
                hints.add(hint);
            }
        };

        // Three calls check three hints in order: a null font, a font with no local file yet, and
        // a file present but with a changed md5.
        FounderFont.getInstance().changeKooBeeSystemFont(null, callback);
        FounderFont.getInstance().changeKooBeeSystemFont(font, callback);
        Download download = new Download();
        FounderFont.getInstance().downloadFont(font, download);
        // Only completed is awaited here, so a failed download shows up as a timeout.
        SdkTestSupport.waitUntil(() -> download.completed);
        // With the file in place, swapping the md5 leaves only the MD5 check to fail.
        font.md5 = "0123456789abcdef0123456789abcdef";
        FounderFont.getInstance().changeKooBeeSystemFont(font, callback);

        // The hints are the SDK's own messages, matched word for word.
        assertEquals("font must not null!", hints.get(0));
        assertEquals("font local ttf file not exists!", hints.get(1));
        assertEquals("font ttf file md5 value is error!", hints.get(2));
    }

    private static Font detail(String fontId) {
        SdkTestSupport.Answer<ModelFontDetail> detail = new SdkTestSupport.Answer<>();
        FounderFont.getInstance().getFontDetail(fontId, detail);
        return detail.await().responseData;
    }

    /**
     * Records the download callbacks. The fields are volatile because they may be set on threads
     * other than the one that polls them.
     */
    static class Download implements FontDownloadCallback {
        volatile boolean completed;
        volatile boolean paused;
        volatile Exception failure;
        volatile int lastPercent = -1;
        volatile long firstSize = -1;

        @Override
        public void onStarted() {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected(long contentLength, boolean isRangeSupport) {
        }

        @Override
        public void onProgress(long totalSize, long downloadSize, int percent) {
            // firstSize keeps the first reported downloadSize; -1 means no progress has come yet.
            if (firstSize < 0) {
                firstSize = downloadSize;
            }
            lastPercent = percent;
        }

        @Override
        public void onCompleted() {
            completed = true;
        }

        @Override
        public void onDownloadPaused() {
            paused = true;
        }

        @Override
        public void onDownloadCanceled() {
        }

        @Override
        public void onFailed(Exception exception) {
            failure = exception;
        }
    }
}
