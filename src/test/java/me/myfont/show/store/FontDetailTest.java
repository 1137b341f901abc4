/*
 * Robolectric tests of a store font's detail page. Downloading font 103 moves the progress bar and
 * changes the button's label, leaves 103.ttf in the download folder in a form TypefaceCache can
 * load, and a later visit shows the font in use; tapping a tag opens search for related fonts. The
 * second test shows that destroying the page empties DownloadManager's queue, and that the next
 * visit can download the font again. open is shared by both tests and returns the controller so a
 * test can drive the page's lifecycle.
 */
package me.myfont.show.store;

import static me.myfont.show.AppTestSupport.nextStarted;
import static me.myfont.show.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.store.FontDetailActivity;
import me.myfont.show.ui.store.SearchActivity;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.TypefaceCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A font's page: its details and tags, its download, and the font in use afterwards. */
@RunWith(RobolectricTestRunner.class)
public class FontDetailTest {

    @Before
    public void setUp() {
        // Behind the app-key check the stand-in always refuses (see StoreSupport.freshPhone).
        StoreSupport.freshPhone();
    }

    /**
     * stepUntil runs the main thread one message at a time, so the first progress and the button's
     * in-download label are caught even if they last only briefly; waitUntil then waits for the
     * final in-use label.
     */
    @Test
    public void aFontDownloadsWithProgressAndIsThenInUseAndItsTagsFindItsKin() {
        FontDetailActivity detail = open("103").get();
        Button action = detail.findViewById(R.id.load_bt);
        ProgressBar progress = detail.findViewById(R.id.my_progress);
        assertEquals("Mono Bold", ((TextView) detail.findViewById(R.id.font_name)).getText().toString());
        assertEquals("下载", action.getText().toString());

        action.performClick();
        StoreSupport.stepUntil(() -> progress.getProgress() > 0);
        assertEquals("取消下载", action.getText().toString());
        waitUntil(() -> "使用中".equals(action.getText().toString()));
        // A finished download leaves the bar at 100 and hidden.
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        File downloaded = new File(StoragePaths.fontDownloadDir, "103.ttf");
        assertTrue(downloaded.isFile());
        // A non-null typeface shows the downloaded file loads as a font, not merely that it
        // exists.
        assertNotNull(TypefaceCache.loadTypeface(downloaded.getPath()));

        // A new page for the same id shows the in-use label and can no longer be clicked.
        Button again = open("103").get().findViewById(R.id.load_bt);
        assertEquals("使用中", again.getText().toString());
        assertFalse(again.isClickable());

        // The first tag's text view is clicked, and its key must be Mono.
        View tag = ((android.view.ViewGroup) detail.findViewById(R.id.id_flowlayout)).getChildAt(0);
        ((TextView) tag.findViewById(R.id.font_detail_text)).performClick();
        Intent searchIntent = nextStarted(detail);
        assertEquals("Mono", searchIntent.getStringExtra("key"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ListView kin = search.findViewById(R.id.listview_fontlist);
        // Waits until the search adapter's count, less two, reaches seven.
        waitUntil(() -> kin.getAdapter() != null && kin.getAdapter().getCount() - 2 == 7);
    }

    @Test
    public void aDownloadLeftWithThePageCanBeStartedAgainOnTheNextVisit() {
        ActivityController<FontDetailActivity> first = open("104");
        first.get().findViewById(R.id.load_bt).performClick();
        first.pause().stop().destroy(); // leaving the page cancels its download
        // Waiting for an empty queue ensures the second visit starts with no task left from the
        // first.
        waitUntil(() -> DownloadManager.getDownloadTasks().isEmpty());

        FontDetailActivity second = open("104").get();
        Button action = second.findViewById(R.id.load_bt);
        // The button shows its download label again, so the cancelled download left the font not
        // in use.
        assertEquals("下载", action.getText().toString());
        action.performClick();
        waitUntil(() -> "使用中".equals(action.getText().toString()));
        assertEquals(100, ((ProgressBar) second.findViewById(R.id.my_progress)).getProgress());
    }

    /**
     * Waits until the page's bottom view becomes visible, so callers start from the same point on
     * the page.
     */
    static ActivityController<FontDetailActivity> open(String fontId) {
        Intent intent = new Intent(ShowApplication.getInstance(), FontDetailActivity.class)
                .putExtra(FontDetailActivity.FONT_ID_EXTRA, fontId);
        ActivityController<FontDetailActivity> controller = Robolectric.buildActivity(FontDetailActivity.class, intent).setup();
        View bottom = controller.get().findViewById(R.id.font_detail_bottom);
        waitUntil(() -> bottom.getVisibility() == View.VISIBLE);
        return controller;
    }
}
