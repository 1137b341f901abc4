/*
 * Exercises the wallpaper maker under Robolectric across the group cards, the page editor, the
 * text editor and the preview that saves, sets and shares. Each test builds the next activity from
 * the intent the previous one started. deliver feeds a finished screen's result code and intent
 * back to its caller, then lets 100 ms run. The helpers at the end repeat a person's steps: open
 * the maker for a group, tap a box, type yellow text, finish an edit, and find the middle card or
 * a font row. Media serves one gallery photo, and the @After hook sets the sharing SDK's installed
 * flag back to false.
 */
package me.myfont.show.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.model.WallpaperTextStatus;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.expression.AlbumsActivity;
import me.myfont.show.ui.expression.CropImageActivity;
import me.myfont.show.ui.store.FontDetailActivity;
import me.myfont.show.ui.wallpaper.WallPaperMainActivity;
import me.myfont.show.ui.wallpaper.WallPaperMakeActivity;
import me.myfont.show.ui.wallpaper.WallPaperPreviewActivity;
import me.myfont.show.ui.wallpaper.WallPaperTextEditActivity;
import me.myfont.show.util.TypefaceCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallpaper maker: groups, text editing, preview, save, set and share. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperMakerTest {

    private static final int YELLOW = Color.parseColor("#ffd400"); // colour seek bar at 110 of 255

    @After
    public void noWeChat() {
        // The installed flag is static in the SDK class, so the share test's true would otherwise
        // carry into the next test.
        WXAPIFactory.setWXAppInstalled(false);
    }

    @Test
    public void theGroupsShowAsCardsAndTheMiddleCardOpensItsWallpapers() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.tap(main.findViewById(R.id.wall_paper_button));
        // Lets 400 ms of posted work run so the screen the tap switches to is in place before its
        // start button is clicked.
        AppTestSupport.runFor(Duration.ofMillis(400));
        main.findViewById(R.id.activity_main_start_make_fl).performClick();
        // nextStarted gives the intent the main screen started, and the group screen is built from
        // it.
        WallPaperMainActivity groups = Robolectric.buildActivity(WallPaperMainActivity.class,
                AppTestSupport.nextStarted(main)).setup().get();
        TextView name = groups.findViewById(R.id.wall_paper_main_group_name);
        // Group names arrive asynchronously; an empty name means the list is not loaded yet.
        AppTestSupport.waitUntil(() -> name.getText().length() > 0);
        assertEquals("清晨", name.getText().toString()); // sorted by wpGroupSort

        RecyclerView cards = groups.findViewById(R.id.recyclerView);
        cards.smoothScrollBy(-middleCard(cards).getWidth(), 0); // endless: the last group is left of the first
        AppTestSupport.waitUntil(() -> "夜晚".equals(name.getText().toString()));
        // Any child that is not the middle card will do: the first child, unless it is the middle
        // one, then the second.
        View sideCard = cards.getChildAt(0) == middleCard(cards) ? cards.getChildAt(1) : cards.getChildAt(0);
        sideCard.findViewById(R.id.imageView).performClick();
        assertNull(shadowOf(groups).getNextStartedActivity()); // only the middle card opens
        middleCard(cards).findViewById(R.id.imageView).performClick();

        // The started intent names the middle group, g3, and its font, 101, and the maker is then
        // built from it.
        Intent opened = shadowOf(groups).getNextStartedActivity();
        assertEquals("g3", opened.getStringExtra("groupId"));
        assertEquals("101", opened.getStringExtra("groupFont"));
        WallPaperMakeActivity maker = Robolectric.buildActivity(WallPaperMakeActivity.class, opened).setup().get();
        FrameLayout boxes = maker.findViewById(R.id.text_con);
        // Text boxes are added only after the group's pages load, so counts taken earlier would be
        // zero.
        AppTestSupport.waitUntil(() -> boxes.getChildCount() > 0);
        // Three pages in the pager and three backgrounds in the strip below, with one text box on
        // the first page.
        assertEquals(3, ((ViewPager) maker.findViewById(R.id.view_paper)).getAdapter().getCount());
        assertEquals(3, ((RecyclerView) maker.findViewById(R.id.fragment_note_bg_rv)).getAdapter().getItemCount());
        assertEquals(1, boxes.getChildCount());
        assertEquals("晚安\n好梦", text(boxes, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bold is a flag of the real paint
    public void theTextIsTypedAndStyledWithADownloadedFontAColourAndEffects() {
        AppTestSupport.behindTheAppKeyCheck(); // the font list and download come from the font store
        WallPaperMakeActivity maker = openMaker("g1", "104");
        FrameLayout boxes = maker.findViewById(R.id.text_con);
        IntentForResult edit = tapBox(maker, 0);
        // The edit request carries the page's picture URL so the editor can show the same
        // background.
        assertTrue(edit.intent.getStringExtra("WpAndroidUrl").endsWith("wp_morning_1.png"));
        WallPaperTextEditActivity editor = Robolectric.buildActivity(WallPaperTextEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.activity_wallpaper_edit_et)).setText("你好世界");
        TextView preview = editor.findViewById(R.id.customtextview);
        assertEquals("你好世界", preview.getText().toString());

        editor.findViewById(R.id.activity_wallpaper_bt_font_ll).performClick();
        ListView fonts = ((PullToRefreshPinnedSectionListView) editor.findViewById(R.id.list)).getRefreshableView();
        // The row found must not be local yet, so tapping it leads to the download prompt.
        int row = waitForFontRow(fonts, "104");
        assertFalse(fontAt(fonts, row).isLocal());
        tapRow(fonts, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // download on mobile data: yes
        AppTestSupport.waitUntil(() -> "Serif Condensed Bold下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again on every poll because the font's position may differ once the
        // download is done.
        AppTestSupport.waitUntil(() -> {
            int at = fontRow(fonts, "104");
            return at > 0 && fontAt(fonts, at).isLocal();
        });
        row = fontRow(fonts, "104");
        String fontPath = fontAt(fonts, row).getFontLocalPath();
        // A second tap on the now local row applies the font to the preview.
        tapRow(fonts, row);
        assertTrue(fontPath.endsWith("DejaVuSerifCondensed-Bold.ttf"));
        // assertSame holds only if TypefaceCache hands back one instance per path, so the preview
        // must be using the cache's typeface for the downloaded file.
        assertSame(TypefaceCache.loadTypeface(fontPath), preview.getTypeface());

        editor.findViewById(R.id.activity_wallpaper_bt_effect_ll).performClick();
        // The effect panel needs 200 ms before its colour seek bar can be found.
        AppTestSupport.runFor(Duration.ofMillis(200));
        ((SeekBar) editor.findViewById(R.id.fragment_wallpaper_color_seek_bar)).setProgress(110);
        editor.findViewById(R.id.fragment_wallpaper_edit_bold).performClick();
        // Left alignment is expected to come back on the box as LEFT combined with
        // CENTER_VERTICAL.
        editor.findViewById(R.id.fragment_wallpaper_edit_leftalign).performClick();
        // Confirms the edit and passes the editor's result into the maker, which then restyles its
        // first box.
        finishEdit(maker, edit, editor);

        TextView box = (TextView) boxes.getChildAt(0);
        assertEquals("你好世界", box.getText().toString());
        assertEquals(YELLOW, box.getCurrentTextColor());
        assertTrue(box.getPaint().isFakeBoldText());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, box.getGravity());
        assertSame(TypefaceCache.loadTypeface(fontPath), box.getTypeface());
        assertEquals(preview.getTextSize(), box.getTextSize(), 0.01f); // the size the preview fitted
    }

    @Test
    public void anAlbumPictureBecomesTheBackgroundOfThePageAndOfItsTextEditor() throws Exception {
        // A 200 by 300 red picture in the camera folder; the maker must end up showing a bitmap
        // decoded from the cropped copy of it.
        File photo = new File(StoragePaths.cameraDir, "red.png");
        photo.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before registration because Robolectric creates the Media instance itself.
        Media.photo = photo.getPath();
        // Registered under the authority "media", the one MediaStore uses, so the album screen's
        // queries land in Media.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        WallPaperMakeActivity maker = openMaker("g1", "104");
        maker.findViewById(R.id.make_cmera).performClick();
        // The pick request is kept so its result can be delivered to the maker once the albums
        // screen is done.
        IntentForResult pick = shadowOf(maker).getNextStartedActivityForResult();
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, pick.intent).setup().get();
        GridView grid = albums.findViewById(R.id.gv_photo_list);
        AppTestSupport.waitUntil(() -> grid.getChildCount() > 0);
        // Tapping the first cell starts the crop screen for a result instead of returning at once.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        IntentForResult crop = shadowOf(albums).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.head_mine_title_right_tv).performClick();
        // Results travel innermost first: the cropper answers the albums screen, whose own result
        // then reaches the maker.
        deliver(albums, crop, cropper);
        deliver(maker, pick, albums);

        // The cropped file's path is read from the albums screen's result, the same path the maker
        // received.
        String cropped = shadowOf(albums).getResultIntent().getStringExtra("cropImagePath");
        assertTrue(new File(cropped).length() > 0);
        ImageView page = ((ViewPager) maker.findViewById(R.id.view_paper)).getChildAt(0).findViewById(R.id.wallpaper_item_bg);
        // Robolectric's bitmap shadow records getCreatedFromPath when a bitmap is decoded from a
        // file, so it names the file the page shows.
        assertEquals(cropped, shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromPath());
        Intent edit = tapBox(maker, 0).intent;
        // With a cropped picture, the edit request carries its path instead of a picture URL.
        assertEquals(cropped, edit.getStringExtra("cropImagePath"));
        assertNull(edit.getStringExtra("WpAndroidUrl"));
        WallPaperTextEditActivity editor = Robolectric.buildActivity(WallPaperTextEditActivity.class, edit).setup().get();
        ImageView editorBackground = editor.findViewById(R.id.lll_iv);
        assertEquals(cropped, shadowOf(((BitmapDrawable) editorBackground.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void thePreviewSavesTheWallpaperSetsItAndSharesIt() throws Exception {
        // Opens the maker for group g1, types yellow text into its first box, then taps share to
        // reach the preview.
        WallPaperPreviewActivity preview = openPreview(typeYellowText(openMaker("g1", "104")));
        String made = preview.getIntent().getStringExtra("picture_edit_image_path_create");
        // The made image lies under the share thumbnail folder; the save button below copies it to
        // the gallery folder under the same file name.
        assertTrue(made.startsWith(StoragePaths.shareThumbJpegDir));

        preview.findViewById(R.id.activity_wall_paper_preview_save_local_ll).performClick();
        assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast());
        File saved = new File(StoragePaths.GALLERY_DIR, new File(made).getName());
        assertTrue(Files.readAllBytes(saved.toPath()).length > 0);
        // The saved file has the same byte count as the source file, so the copy is complete.
        assertEquals(Files.readAllBytes(new File(made).toPath()).length, saved.length());

        preview.findViewById(R.id.activity_wall_paper_preview_set_ll).performClick();
        // Setting the wallpaper reports success by a toast that may come after background work,
        // hence the wait.
        AppTestSupport.waitUntil(() -> "设置壁纸成功".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system wallpaper, and
        // it must match the screen's pixel size.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = preview.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());

        // With the app reported as installed, the share tap sends a request that the SDK class
        // records.
        WXAPIFactory.setWXAppInstalled(true);
        preview.findViewById(R.id.activity_wall_paper_preview_wxc_ll).performClick();
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getLastSentReq();
        // The request goes to the timeline scene and carries an image object.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertTrue(sent.message.mediaObject instanceof WXImageObject);
        preview.onBackPressed(); // saved: leaves without asking
        assertTrue(preview.isFinishing());
    }

    /** The saved image, drawn for real: the screen's size, the text in its colour and about its size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedImageHoldsTheTextInTheChosenColourAndSize() throws Exception {
        WallPaperMakeActivity maker = openMaker("g1", "104");
        ImageView page = ((ViewPager) maker.findViewById(R.id.view_paper)).getChildAt(0).findViewById(R.id.wallpaper_item_bg);
        AppTestSupport.waitUntil(() -> page.getDrawable() instanceof GlideBitmapDrawable); // the server's picture
        TextView box = typeYellowText(maker);
        // Sharing writes the page to a file and starts the preview with its path, which is read
        // below without building the preview.
        maker.findViewById(R.id.share_wallpaper).performClick();
        // the preview saves and sets this very file while it is untouched (its decoding needs
        // java.io opened to Robolectric, which the build does not do, so it is read here directly)
        BufferedImage image = ImageIO.read(new File(AppTestSupport.nextStarted(maker)
                .getStringExtra("picture_edit_image_path_create")));

        View shown = maker.findViewById(R.id.activity_wallpaper_make_show_rl);
        // The image has the size of the page's shown area, so pixel coordinates line up with the
        // box's layout bounds used below.
        assertEquals(shown.getWidth(), image.getWidth());
        assertEquals(shown.getHeight(), image.getHeight());
        // top starts above any real row and bottom below it, so the first yellow pixel inside the
        // box sets both; outside counts yellow pixels beyond the box.
        int top = Integer.MAX_VALUE;
        int bottom = -1;
        int outside = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                // Counts a pixel as yellow when red is within 40 of 0xff, green within 40 of 0xd4
                // and blue is under 90. An edge pixel of (250, 190, 30) matches, while white fails
                // on both green and blue.
                if (Math.abs(Color.red(p) - 0xff) < 40 && Math.abs(Color.green(p) - 0xd4) < 40 && Color.blue(p) < 90) {
                    // The box's left, top, right and bottom are in its parent's coordinates and
                    // are compared with image pixels directly.
                    boolean inBox = x >= box.getLeft() && x < box.getRight() && y >= box.getTop() && y < box.getBottom();
                    outside += inBox ? 0 : 1;
                    top = inBox ? Math.min(top, y) : top;
                    bottom = inBox ? Math.max(bottom, y) : bottom;
                }
            }
        }
        assertEquals(0, outside);
        // Height of the yellow text from its top row to its bottom row, both inclusive. For a text
        // size of 60 px it must lie between 37 and 72 px.
        int glyphs = bottom - top + 1;
        assertTrue("text " + glyphs + "px high for " + box.getTextSize(),
                glyphs > box.getTextSize() * 0.6 && glyphs <= box.getTextSize() * 1.2);
    }

    @Test
    public void anEmptyTextIsRefusedAndLeavingAChangedTextAsksFirst() {
        WallPaperMakeActivity maker = openMaker("g1", "104");
        IntentForResult edit = tapBox(maker, 0);
        WallPaperTextEditActivity editor = Robolectric.buildActivity(WallPaperTextEditActivity.class, edit.intent).setup().get();
        EditText field = editor.findViewById(R.id.activity_wallpaper_edit_et);
        // An empty text must not be accepted: the editor shows the toast and stays open.
        field.setText("");
        editor.findViewById(R.id.title_right_rl).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.activity_wallpaper_bt_effect_ll).performClick();
        AppTestSupport.runFor(Duration.ofMillis(200));
        ((SeekBar) editor.findViewById(R.id.fragment_wallpaper_color_seek_bar)).setProgress(255);
        // At the bar's end, progress 255, the preview text takes this colour, and the change is
        // what makes leaving ask first.
        assertEquals(Color.parseColor("#919191"), ((TextView) editor.findViewById(R.id.customtextview)).getCurrentTextColor());
        // Back with a changed text opens a confirmation dialog instead of finishing.
        editor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(editor.isFinishing());
        ask.findViewById(R.id.button1).performClick(); // discard
        assertTrue(editor.isFinishing());
        // Discarding finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void theMakerResetsAnEditedPageAndShowsItsErrorImageForAnUnknownGroup() {
        AppTestSupport.behindTheAppKeyCheck(); // the theme-font button asks the font store
        WallPaperMakeActivity maker = openMaker("g1", "104");
        FrameLayout boxes = maker.findViewById(R.id.text_con);
        typeYellowText(maker);
        // Reset puts the first page back to its group text and white colour, undoing
        // typeYellowText.
        maker.findViewById(R.id.make_reset).performClick();
        assertEquals("早安\n新的一天", text(boxes, 0));
        assertEquals(Color.WHITE, ((TextView) boxes.getChildAt(0)).getCurrentTextColor());

        ((RecyclerView) maker.findViewById(R.id.fragment_note_bg_rv)).getChildAt(1).performClick();
        // Tapping the second background and waiting 300 ms moves the pager to page 1, whose single
        // box holds that page's text.
        AppTestSupport.runFor(Duration.ofMillis(300));
        assertEquals(1, ((ViewPager) maker.findViewById(R.id.view_paper)).getCurrentItem());
        assertEquals(1, boxes.getChildCount());
        assertEquals("一杯咖啡的时间", text(boxes, 0));
        maker.findViewById(R.id.make_font).performClick(); // the group's font is not on the phone yet
        // The detail screen is started after a font store request, so the test polls until an
        // intent is waiting.
        AppTestSupport.waitUntil(() -> shadowOf(maker).peekNextStartedActivity() != null);
        Intent detail = shadowOf(maker).getNextStartedActivity();
        assertEquals(FontDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("font_id"));

        // No groupFont extra and a group id the data does not hold: the maker shows its error
        // image and hides the share button.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), WallPaperMakeActivity.class);
        unknown.putExtra("groupId", "g9");
        WallPaperMakeActivity empty = Robolectric.buildActivity(WallPaperMakeActivity.class, unknown).setup().get();
        AppTestSupport.waitUntil(() -> empty.findViewById(R.id.activity_wallpaper_make_error_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.share_wallpaper).getVisibility());
    }

    @Test
    public void theFirstCardAndItsGroupNameShowWholeAtFirstSight() {
        WallPaperMainActivity groups = Robolectric.buildActivity(WallPaperMainActivity.class).setup().get();
        TextView name = groups.findViewById(R.id.wall_paper_main_group_name);
        AppTestSupport.waitUntil(() -> name.getText().length() > 0);
        RecyclerView cards = groups.findViewById(R.id.recyclerView);
        // The card nearest the centre must take the list's full height, and the name's bottom must
        // not pass the window's height, so both are seen whole without scrolling.
        assertEquals(cards.getHeight(), middleCard(cards).getHeight());
        assertTrue(AppTestSupport.bottomInWindow(name) <= groups.getWindow().getDecorView().getHeight());
    }

    @Test
    public void offlineTheGroupsComeFromTheLastListOrTheErrorImageRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; a null active network makes the app
        // see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WallPaperMainActivity first = Robolectric.buildActivity(WallPaperMainActivity.class).setup().get();
        View error = first.findViewById(R.id.activity_wall_paper_main_error_iv);
        AppTestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Offline with no earlier list, the screen shows its error image and a network toast.
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Tapping the error image retries the load once the network is back, and a success hides
        // the image again.
        error.performClick();
        TextView name = first.findViewById(R.id.wall_paper_main_group_name);
        AppTestSupport.waitUntil(() -> "清晨".equals(name.getText().toString()));
        assertEquals(View.GONE, error.getVisibility());

        // A second screen opened offline shows the list the first one loaded, without the error
        // image.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WallPaperMainActivity later = Robolectric.buildActivity(WallPaperMainActivity.class).setup().get();
        TextView laterName = later.findViewById(R.id.wall_paper_main_group_name);
        AppTestSupport.waitUntil(() -> "清晨".equals(laterName.getText().toString()));
        assertEquals(View.GONE, later.findViewById(R.id.activity_wall_paper_main_error_iv).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    // ---- the steps the tests share, each as a person does it ----

    /** The maker as WallPaperMainActivity opens it for a group, once its first page's text boxes are up. */
    private static WallPaperMakeActivity openMaker(String groupId, String groupFont) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallPaperMakeActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupFont", groupFont);
        WallPaperMakeActivity maker = Robolectric.buildActivity(WallPaperMakeActivity.class, intent).setup().get();
        FrameLayout boxes = maker.findViewById(R.id.text_con);
        AppTestSupport.waitUntil(() -> boxes.getChildCount() > 0);
        return maker;
    }

    /** Types 你好世界 into the first box in the colour yellow; the box comes back. */
    private static TextView typeYellowText(WallPaperMakeActivity maker) {
        IntentForResult edit = tapBox(maker, 0);
        WallPaperTextEditActivity editor = Robolectric.buildActivity(WallPaperTextEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.activity_wallpaper_edit_et)).setText("你好世界");
        editor.findViewById(R.id.activity_wallpaper_bt_effect_ll).performClick();
        // 200 ms lets the effect panel appear before its seek bar is looked up; 110 on that bar
        // gives YELLOW.
        AppTestSupport.runFor(Duration.ofMillis(200));
        ((SeekBar) editor.findViewById(R.id.fragment_wallpaper_color_seek_bar)).setProgress(110);
        finishEdit(maker, edit, editor);
        // The box is fetched after the edit, so the returned view is the one now in the container.
        TextView box = (TextView) ((FrameLayout) maker.findViewById(R.id.text_con)).getChildAt(0);
        assertEquals(YELLOW, box.getCurrentTextColor());
        return box;
    }

    private static WallPaperPreviewActivity openPreview(TextView box) {
        // The maker is taken from the box's context, so callers pass only the box. Share starts
        // the preview, which is built from that intent.
        Activity maker = (Activity) box.getContext();
        maker.findViewById(R.id.share_wallpaper).performClick();
        return Robolectric.buildActivity(WallPaperPreviewActivity.class, AppTestSupport.nextStarted(maker)).setup().get();
    }

    private static IntentForResult tapBox(WallPaperMakeActivity maker, int index) {
        ((FrameLayout) maker.findViewById(R.id.text_con)).getChildAt(index).performClick();
        // Tapping a box starts the editor for a result; the request is returned so its result can
        // be delivered later.
        IntentForResult edit = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(WallPaperTextEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        return edit;
    }

    private static void finishEdit(WallPaperMakeActivity maker, IntentForResult edit, WallPaperTextEditActivity editor) {
        // title_right_rl confirms the edit. The editor must finish, and its result must carry a
        // WallpaperTextStatus before the maker receives it.
        editor.findViewById(R.id.title_right_rl).performClick();
        assertTrue(editor.isFinishing());
        WallpaperTextStatus status = (WallpaperTextStatus) shadowOf(editor).getResultIntent()
                .getSerializableExtra(WallPaperTextEditActivity.WALLPAPER_TEXT_STATUS_KEY);
        assertNotNull(status);
        deliver(maker, edit, editor);
    }

    private static void deliver(Activity caller, IntentForResult request, Activity callee) {
        // Replays the callee's result code and intent into the caller as the answer to the
        // original request, then lets 100 ms of follow-up work run.
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppTestSupport.runFor(Duration.ofMillis(100));
    }

    private static String text(FrameLayout boxes, int index) {
        return ((TextView) boxes.getChildAt(index)).getText().toString();
    }

    private static View middleCard(RecyclerView cards) {
        View middle = null;
        // Finds the child whose centre is nearest the list's centre. Left plus right is twice the
        // centre, so it is compared with the full width: with width 1000, a card from 300 to 700
        // scores 0. Ties keep the earlier child, and an empty list gives null.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (middle == null || Math.abs(card.getLeft() + card.getRight() - cards.getWidth())
                    < Math.abs(middle.getLeft() + middle.getRight() - cards.getWidth())) {
                middle = card;
            }
        }
        return middle;
    }

    /** The list position (after its header row) of the font, or -1. */
    private static int fontRow(ListView fonts, String fontId) {
        // Starts at 1 to skip the header and stops before the last position, which is never
        // examined. Rows whose item is not a NoteFontItem, or has no font, are passed over.
        for (int i = 1; i < fonts.getCount() - 1; i++) {
            Object item = fonts.getItemAtPosition(i);
            if (item instanceof NoteFontItem && ((NoteFontItem) item).getFont() != null
                    && fontId.equals(((NoteFontItem) item).getFont().getFontId())) {
                return i;
            }
        }
        return -1;
    }

    private static int waitForFontRow(ListView fonts, String fontId) {
        // Polls until the font has a row after the header, then looks the row up again for the
        // caller.
        AppTestSupport.waitUntil(() -> fontRow(fonts, fontId) > 0);
        return fontRow(fonts, fontId);
    }

    private static me.myfont.fontsdk.bean.Font fontAt(ListView fonts, int row) {
        return ((NoteFontItem) fonts.getItemAtPosition(row)).getFont();
    }

    private static void tapRow(ListView fonts, int row) {
        try {
            Thread.sleep(210); // the list lets through one tap per 200 ms of wall-clock time
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // getChildAt counts only visible rows, so the adapter position is converted: row 5 with
        // first visible position 2 is child 3.
        fonts.performItemClick(fonts.getChildAt(row - fonts.getFirstVisiblePosition()), row, row);
    }

    /** The phone's gallery, holding one picture, as the album screen queries it. */
    public static class Media extends ContentProvider {
        static String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same four columns and one row for every query, ignoring the projection,
            // selection and order: id 1, the photo path, bucket id "camera" and bucket name
            // "Camera".
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name"});
            cursor.addRow(new Object[]{1, photo, "camera", "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
