/*
 * Robolectric tests of the sticker maker's limits and failure paths: the album's
 * storage-permission gate, the crop screen refusing images it cannot decode or write, the share
 * button's refusals, the fifteen-bubble cap, the pendant list falling back to a cached list when
 * its server address fails, and the text editor's input filtering and discard prompt. Tests build
 * each screen with Robolectric, use StickerScreens to seed photos and open the maker as a user
 * would, and use AppTestSupport to advance or wait on the main thread. The pendant test changes
 * the static ServerUrls.expressionPendantUrl and puts it back in a finally block, so later tests
 * in the same JVM see the working address.
 */
package me.myfont.show.sticker;

import static me.myfont.show.sticker.StickerScreens.draw;
import static me.myfont.show.sticker.StickerScreens.drawn;
import static me.myfont.show.sticker.StickerScreens.handle;
import static me.myfont.show.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.ui.expression.AlbumsActivity;
import me.myfont.show.ui.expression.CropImageActivity;
import me.myfont.show.ui.expression.ExpressionActivity;
import me.myfont.show.ui.expression.ExpressionTextEditActivity;
import me.myfont.show.view.imagecrop.ImageCropBuilder;
import me.myfont.show.view.sticker.view.BubbleTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the sticker maker's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRulesTest {

    /**
     * Runs before every test, so photos inserted through the content resolver by addPhoto and
     * addToMediaStore land after DeviceMediaStore.install has run.
     */
    @Before
    public void setUp() {
        DeviceMediaStore.install();
    }

    /**
     * Before the permission is granted, the album requests it and lists nothing even after 300 ms;
     * once granted, it lists both files. The .gif file, although it holds JPEG bytes, starts
     * nothing. The four-byte .jpg does open the crop screen, which then fails to decode it, shows
     * a toast and finishes.
     */
    @Test
    public void theAlbumAsksForStorageFirstAndCropsOnlyReadablePngOrJpeg() throws Exception {
        // addPhoto picks PNG only for a name ending in .png, so this file holds JPEG data under a
        // .gif name.
        File gif = StickerScreens.addPhoto("anim.gif", 40, 40, Color.RED);
        File broken = new File(gif.getParentFile(), "broken.jpg");
        // Four bytes that form no image, under a .jpg name, registered directly without addPhoto.
        Files.write(broken.toPath(), new byte[]{1, 2, 3, 4});
        StickerScreens.addToMediaStore(broken);

        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class,
                new Intent(ShowApplication.getInstance(), AlbumsActivity.class)).setup().get();
        GridView photos = albums.findViewById(R.id.gv_photo_list);
        // Robolectric records the system permission dialog as the next started activity, which the
        // following assertion checks.
        assertEquals(2001, shadowOf(albums).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(albums).getNextStartedActivity().getAction());
        AppTestSupport.runFor(Duration.ofMillis(300));
        // The grid stays empty while the permission is denied.
        assertEquals(0, photos.getAdapter().getCount());

        // The shadow grant only changes what a permission check reports, and Robolectric does not
        // answer the request itself, so the result callback is invoked by hand.
        shadowOf(ShowApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        albums.onRequestPermissionsResult(2001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for child views, not just adapter items, because performItemClick below needs the
        // row view.
        AppTestSupport.waitUntil(() -> photos.getChildCount() == 2);

        // Rows are located by path, so the test does not depend on the order in which the two
        // files are listed.
        photos.performItemClick(photos.getChildAt(positionOf(photos, gif)), positionOf(photos, gif), 0);
        assertNull(shadowOf(albums).getNextStartedActivity());
        int brokenAt = positionOf(photos, broken);
        photos.performItemClick(photos.getChildAt(brokenAt), brokenAt, 0);
        // The tap on the broken file starts the crop screen; it is built from the exact Intent the
        // album sent.
        Intent cropIntent = shadowOf(albums).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        assertEquals(crop.getString(R.string.picture_create_fail_decode_warn), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    /**
     * The crop output lies inside a folder named missing that is never created, so writing it
     * fails. Confirming the crop must then finish with RESULT_CANCELED rather than report success.
     */
    @Test
    public void aCropThatCannotBeWrittenIsNotReportedAsDone() throws Exception {
        File photo = StickerScreens.addPhoto("beach.jpg", 300, 200, Color.BLUE);
        File unwritable = new File(new File(photo.getParentFile(), "missing"), "out_crop.jpg");
        // The 300 by 200 photo is already narrower than the 1080 maximum width.
        Intent cropIntent = new ImageCropBuilder(Uri.fromFile(photo)).setOutput(Uri.fromFile(unwritable))
                .setMaxWidth(1080).getIntent(ShowApplication.getInstance());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.head_mine_title_right_tv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    private static int positionOf(GridView photos, File file) {
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            if (((PhotoInfo) photos.getAdapter().getItem(i)).getPhotoPath().equals(file.getPath())) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    /**
     * Tapping a pendant takes the selection away from the bubble, and deleting the pendant gives
     * it back. Share is refused twice: once with the empty-text warning while the bubble has no
     * text, then with a different warning after the bubble is deleted and the board is empty.
     * Neither refusal starts an activity.
     */
    @Test
    public void sharingIsRefusedWhileABubbleHasNoTextOrTheBoardIsEmpty() {
        ExpressionActivity maker = StickerScreens.openTheMaker();
        RelativeLayout board = maker.findViewById(R.id.activity_expression_show_rl);
        // The maker opens with one bubble as the board's first child.
        BubbleTextView bubble = (BubbleTextView) board.getChildAt(0);
        StickerScreens.tapTheFirstServerPendant(maker);
        assertFalse(bubble.isInEdit());

        // Deleting the selected pendant selects the topmost item left, the bubble, a moment later.
        deleteTheSelectedItem(board, board.getChildAt(1));
        AppTestSupport.runFor(Duration.ofMillis(250));
        assertTrue(bubble.isInEdit());

        // The first share attempt comes while the bubble is selected and still empty.
        maker.findViewById(R.id.title_right_rl).performClick();
        assertEquals(maker.getString(R.string.bubble_text_empty_warn), ShadowToast.getTextOfLatestToast());
        deleteTheSelectedItem(board, bubble);
        maker.findViewById(R.id.title_right_rl).performClick();
        assertEquals(maker.getString(R.string.expression_share_warn), ShadowToast.getTextOfLatestToast());
        // Neither refusal may start an activity.
        assertNull(shadowOf(maker).getNextStartedActivity());
    }

    /**
     * Renders the item offscreen, finds the bounds of its non-transparent pixels, and touches the
     * board at that frame's top-left corner moved in by one handle size, where the selected item's
     * delete handle is expected. The bounds are in the item's own coordinates but are used
     * unchanged on the board. For example, at density 2 the handle is 24 px, so a frame whose left
     * is 40 and top is 30 is touched at (64, 54).
     */
    private static void deleteTheSelectedItem(RelativeLayout board, View item) {
        Rect framed = drawn(draw(item));
        touch(board, MotionEvent.ACTION_DOWN, framed.left + handle(board), framed.top + handle(board));
        // An index of -1 proves that the touch removed the item from the board.
        assertEquals(-1, board.indexOfChild(item));
    }

    /**
     * The board starts with one bubble, so fourteen taps bring it to fifteen. A sixteenth bubble
     * is refused with a toast and the count stays at fifteen, yet a pendant is still accepted,
     * making sixteen children. The cap therefore counts bubbles only.
     */
    @Test
    public void theBoardTakesFifteenBubblesAndStickersBeside() {
        ExpressionActivity maker = StickerScreens.openTheMaker();
        RelativeLayout board = maker.findViewById(R.id.activity_expression_show_rl);
        View addText = maker.findViewById(R.id.activity_expression_add_text_edit_tv);
        // Counting from 1 to 14 gives fourteen taps.
        for (int i = 1; i < 15; i++) {
            addText.performClick();
        }
        assertEquals(15, board.getChildCount());
        addText.performClick();
        assertEquals(maker.getString(R.string.bubble_text_max_warn), ShadowToast.getTextOfLatestToast());
        assertEquals(15, board.getChildCount());
        StickerScreens.tapTheFirstServerPendant(maker);
        assertEquals(16, board.getChildCount());
    }

    @Test
    public void thePendantListFallsBackToTheCachedListWhenTheServerFails() {
        // The working address is saved so the finally block can restore it even if an assertion
        // fails.
        String pendantUrl = ServerUrls.expressionPendantUrl;
        try {
            // Replacing the path segment makes each request to this address fail.
            ServerUrls.expressionPendantUrl = pendantUrl.replace("/pendants", "/missing");
            ExpressionActivity maker = StickerScreens.openTheMaker();
            View error = maker.findViewById(R.id.net_error);
            AppTestSupport.waitUntil(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(maker.getString(R.string.get_network_data_fail), ShadowToast.getTextOfLatestToast());
            GridView pendants = maker.findViewById(R.id.fragment_expression_pendant_gv);
            // After the failure, the grid shows no items.
            assertEquals(0, pendants.getAdapter().getCount());

            // Tapping the error picture asks again.
            ServerUrls.expressionPendantUrl = pendantUrl;
            error.performClick();
            // Nine items appear once the working address answers.
            AppTestSupport.waitUntil(() -> pendants.getAdapter().getCount() == 9);
            assertEquals(View.GONE, error.getVisibility());

            // Later failures show the list kept from that answer, the album entry first.
            ServerUrls.expressionPendantUrl = pendantUrl.replace("/pendants", "/missing");
            // A fresh maker whose request fails again.
            ExpressionActivity again = StickerScreens.openTheMaker();
            GridView cached = again.findViewById(R.id.fragment_expression_pendant_gv);
            // The nine items now come without the error view showing.
            AppTestSupport.waitUntil(() -> cached.getAdapter().getCount() == 9);
            assertEquals(View.GONE, again.findViewById(R.id.net_error).getVisibility());
            // The click below needs the child views, not just adapter items.
            AppTestSupport.waitUntil(() -> cached.getChildCount() == 9);
            cached.getChildAt(0).performClick();
            assertEquals(AlbumsActivity.class.getName(),
                    shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the shared static whether the test passes or fails.
            ServerUrls.expressionPendantUrl = pendantUrl;
        }
    }

    /**
     * An unchanged editor finishes on back at once. Setting the text to a quote, Hi, a quote,
     * three newlines and there leaves Hi, a quote, one newline and there: the leading quote is
     * dropped and the run of newlines shrinks to one. After a change, back opens a dialog, and its
     * confirm button finishes the editor with RESULT_CANCELED.
     */
    @Test
    public void theEditorDropsLeadingAndRepeatedQuotesOrNewlinesAndAsksBeforeDroppingAChange() {
        Intent editIntent = new Intent(ShowApplication.getInstance(), ExpressionTextEditActivity.class)
                .putExtra(ExpressionTextEditActivity.EXTRA_DATA_TEXT, "Hi");
        // A separate activity instance is used so the second check starts without this one's
        // state.
        ExpressionTextEditActivity unchanged = Robolectric.buildActivity(ExpressionTextEditActivity.class, editIntent).setup().get();
        unchanged.findViewById(R.id.title_back_rl).performClick();
        assertTrue(unchanged.isFinishing());

        ExpressionTextEditActivity editor = Robolectric.buildActivity(ExpressionTextEditActivity.class, editIntent).setup().get();
        EditText field = editor.findViewById(R.id.expression_text_edit_et);
        assertEquals("Hi", field.getText().toString());
        field.setText("\"Hi\"\n\n\nthere");
        assertEquals("Hi\"\nthere", field.getText().toString());
        editor.findViewById(R.id.title_back_rl).performClick();
        // Back after a change must not close the editor straight away.
        assertFalse(editor.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
