/*
 * Runs the sticker maker from the test's side, the way a user would: cropping a photo from the
 * albums, adding and styling a text bubble, and saving a sticker for the share screen. Every test
 * opens the maker through StickerScreens, and results between screens are passed by hand with
 * receiveResult, because Robolectric does not chain one activity's result into another. Pixel
 * checks draw a view to a bitmap and count or sample colours, so they test what is rendered, not
 * only internal flags.
 */
package me.myfont.show.sticker;

import static me.myfont.show.sticker.StickerScreens.count;
import static me.myfont.show.AppTestSupport.drag;
import static me.myfont.show.sticker.StickerScreens.draw;
import static me.myfont.show.sticker.StickerScreens.drawn;
import static me.myfont.show.sticker.StickerScreens.handle;
import static me.myfont.show.sticker.StickerScreens.near;
import static me.myfont.show.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.time.Duration;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.model.ExpressionTextStatus;
import me.myfont.show.ui.expression.AlbumsActivity;
import me.myfont.show.ui.expression.CropImageActivity;
import me.myfont.show.ui.expression.ExpressionActivity;
import me.myfont.show.ui.expression.ExpressionTextEditActivity;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.view.sticker.view.BubbleTextView;
import me.myfont.show.view.sticker.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sticker maker's jobs, each from MainActivity's expression button on, as a person does them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerMakerTest {

    @Before
    public void setUp() {
        // Runs before each test, so albums and media queries only see rows that this test
        // inserted.
        DeviceMediaStore.install();
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedOntoTheSticker() throws Exception {
        File photo = StickerScreens.addPhoto("beach.jpg", 300, 200, Color.BLUE);
        // The album screen needs read access to external storage, so it is granted before the
        // maker is opened.
        shadowOf(ShowApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ExpressionActivity maker = StickerScreens.openTheMaker();
        GridView pendants = maker.findViewById(R.id.fragment_expression_pendant_gv);
        // Waiting for more than one child is needed: the first cell is the album entry clicked
        // below, and the grid counts as loaded only once more cells follow it.
        AppTestSupport.waitUntil(() -> pendants.getChildCount() > 1);
        pendants.getChildAt(0).performClick();
        Intent albumsIntent = AppTestSupport.nextStarted(maker);
        assertEquals(AlbumsActivity.class.getName(), albumsIntent.getComponent().getClassName());

        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, albumsIntent).setup().get();
        GridView photos = albums.findViewById(R.id.gv_photo_list);
        // Exactly one photo is listed, because the media store starts empty and this test added
        // only the beach photo.
        AppTestSupport.waitUntil(() -> photos.getChildCount() == 1);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent cropIntent = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), cropIntent.getData().getPath());

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.head_mine_title_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Passes the crop result back to the album screen by hand; the album screen then finishes
        // and carries the crop path in its own result intent.
        shadowOf(albums).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertTrue(albums.isFinishing());
        Intent cropped = shadowOf(albums).getResultIntent();
        // The crop frame is square: the middle 200 x 200 of the photo.
        Bitmap croppedImage = BitmapFactory.decodeFile(cropped.getStringExtra(ExpressionActivity.EXTRA_CROP_IMAGE_PATH));
        assertEquals(200, croppedImage.getWidth());
        assertEquals(200, croppedImage.getHeight());

        // The maker gets the album screen's result, which holds the cropped image path; 100 ms let
        // the new sticker be added to the board.
        shadowOf(maker).receiveResult(albumsIntent, Activity.RESULT_OK, cropped);
        AppTestSupport.runFor(Duration.ofMillis(100));
        RelativeLayout board = maker.findViewById(R.id.activity_expression_show_rl);
        // Child 0 of the board is the text bubble, so the photo sticker added here is child 1.
        StickerView sticker = (StickerView) board.getChildAt(1);
        assertTrue(sticker.isInEdit());
        Bitmap shown = draw(sticker);
        Rect bounds = drawn(shown);
        assertTrue(near(shown.getPixel(bounds.centerX(), bounds.centerY()), Color.BLUE));
        // More than 2000 blue pixels means the photo is drawn at real size, not as a thin edge or
        // an icon.
        assertTrue(count(shown, Color.BLUE) > 2000);
    }

    @Test
    public void textIsAddedAsABubbleStyledMovedAndDeleted() {
        ExpressionActivity maker = StickerScreens.openTheMaker();
        RelativeLayout board = maker.findViewById(R.id.activity_expression_show_rl);
        BubbleTextView bubble = (BubbleTextView) board.getChildAt(0);

        // A double tap on the bubble opens the editor; an empty text is refused there.
        AppTestSupport.tap(board);
        // Two taps in a row count as a double tap on the default bubble, which starts the editor
        // with an empty text.
        AppTestSupport.tap(board);
        Intent editIntent = AppTestSupport.nextStarted(maker);
        assertEquals("", editIntent.getStringExtra(ExpressionTextEditActivity.EXTRA_DATA_TEXT));
        ExpressionTextEditActivity editor = Robolectric.buildActivity(ExpressionTextEditActivity.class, editIntent).setup().get();
        EditText field = editor.findViewById(R.id.expression_text_edit_et);
        // A text of only spaces is refused like an empty one: a toast appears and the editor stays
        // open.
        field.setText("  ");
        editor.findViewById(R.id.title_right_rl).performClick();
        assertEquals(editor.getString(R.string.edit_text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        field.setText("Hi there");
        editor.findViewById(R.id.title_right_rl).performClick();
        // The editor finishes only after a short delay, so the test waits 200 ms before checking
        // isFinishing and reading its result.
        AppTestSupport.runFor(Duration.ofMillis(200));
        assertTrue(editor.isFinishing());
        shadowOf(maker).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Hi there", bubble.getTag(R.id.expression_show_text));

        // The new bubble is a colour-font one, whose font (copied from the assets into external
        // storage first) is a plain TrueType stand-in that the colour-font reader refuses: the text
        // shows once the effect "none" (group 1, after the first-use prompt) makes it plain text.
        maker.findViewById(R.id.activity_expression_bt_effect_ll).performClick();
        maker.findViewById(R.id.fragment_expression_specially_effect_group_1_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        AppTestSupport.runFor(Duration.ofMillis(100));
        assertEquals(0, bubble.getTextType());
        assertTrue(count(draw(bubble), Color.BLACK) > 50);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FounderColorTTF-Demo").isDirectory());

        View colorBar = maker.findViewById(R.id.no_effect_normal_color_seek_bar);
        // The colour picked depends on the seek bar's palette, so the test reads the colour the
        // swatch now shows and counts pixels of that colour, rather than naming one.
        drag(colorBar, colorBar.getWidth() * 0.5f, colorBar.getHeight() / 2f, colorBar.getWidth() * 0.2f, 0);
        int chosen = ((ColorDrawable) maker.findViewById(R.id.no_effect_current_color_ll1).getBackground()).getColor();
        int inked = count(draw(bubble), chosen);
        assertTrue(inked > 50);

        maker.findViewById(R.id.activity_expression_bt_style_ll).performClick();
        View bold = maker.findViewById(R.id.activity_notepaper_edit_normal_bold);
        bold.performClick();
        AppTestSupport.runFor(Duration.ofMillis(100));
        assertTrue(((ExpressionTextStatus) bubble.getTag()).isTextBold());
        assertTrue(bold.isSelected());
        // Bold strokes are thicker, so more pixels of the chosen colour than the count taken
        // before bold means bold really changed the drawing.
        assertTrue(count(draw(bubble), chosen) > inked);

        // A colour-font effect (group 3, second): its font is refused too, so the look stays.
        Bitmap before = draw(bubble);
        maker.findViewById(R.id.activity_expression_bt_effect_ll).performClick();
        maker.findViewById(R.id.fragment_expression_specially_effect_group_3_iv).performClick();
        AppTestSupport.runFor(Duration.ofMillis(100));
        RecyclerView effects = maker.findViewById(R.id.fragment_expression_specially_effect_rv);
        effects.getChildAt(1).performClick();
        AppTestSupport.runFor(Duration.ofMillis(500));
        // The colour-type fields record the chosen group and item, here 2 and 1, even though the
        // drawing stays the same.
        assertEquals(2, bubble.getColorType());
        assertEquals(1, bubble.getColorType2());
        // sameAs compares every pixel with the drawing taken before the effect, so the refused
        // font must leave the bubble exactly as it was.
        assertTrue(draw(bubble).sameAs(before));

        // Moved by a finger, scaled by the corner handle, deleted by the other handle.
        Rect placed = drawn(before);
        drag(board, placed.centerX(), placed.centerY(), 30, 10);
        Rect moved = drawn(draw(bubble));
        // Moving by 30 pixels right and 10 down shifts every edge of the drawn bounds by exactly
        // that, so the bubble only moved and was not resized.
        assertEquals(new Rect(placed.left + 30, placed.top + 10, placed.right + 30, placed.bottom + 10), moved);
        float handle = handle(board);
        // The drag starts one handle size inside the bottom-right corner, which puts it on the
        // scale handle rather than on the bubble's body.
        drag(board, moved.right - handle, moved.bottom - handle, 10, 5);
        Rect scaled = drawn(draw(bubble));
        assertTrue(scaled.width() > moved.width() + 10);
        // Pressing one handle size inside the top-left corner hits the delete handle; the board
        // had only the bubble, so it is then empty.
        touch(board, MotionEvent.ACTION_DOWN, scaled.left + handle, scaled.top + handle);
        assertEquals(0, board.getChildCount());
    }

    @Test
    public void aStickerWithAPendantIsSavedAndOpenedForSharing() {
        ExpressionActivity maker = StickerScreens.openTheMaker();
        RelativeLayout board = maker.findViewById(R.id.activity_expression_show_rl);
        AppTestSupport.tap(board);
        AppTestSupport.tap(board);
        Intent editIntent = AppTestSupport.nextStarted(maker);
        // Puts the text "Hi" straight into the maker's result instead of driving the editor, since
        // editing is covered by the test above.
        shadowOf(maker).receiveResult(editIntent, Activity.RESULT_OK,
                new Intent().putExtra(ExpressionTextEditActivity.EXTRA_DATA_TEXT, "Hi"));
        StickerScreens.tapTheFirstServerPendant(maker);
        // The pendant from the server becomes child 1 and stays selected, so its edit frame and
        // handles are drawn on screen.
        StickerView pendant = (StickerView) board.getChildAt(1);
        assertTrue(pendant.isInEdit());
        Rect framed = drawn(draw(pendant));

        maker.findViewById(R.id.title_right_rl).performClick();
        Intent share = AppTestSupport.nextStarted(maker);
        assertEquals(NotepaperShareActivity.class.getName(), share.getComponent().getClassName());
        // 2 marks the sticker maker as the source; the notepaper test expects 1.
        assertEquals(2, share.getIntExtra(NotepaperShareActivity.EXTRA_SHARE_FROM_ACTIVITY, 0));
        File saved = new File(share.getStringExtra("picture_edit_image_path_create"));
        assertTrue(saved.getName().endsWith(".jpg"));

        // The board as it is shown, without the edit frame's handles: white, with the pendant's
        // pink disc in the middle.
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(board.getWidth(), image.getWidth());
        assertEquals(board.getHeight(), image.getHeight());
        // The sample sits above the frame's centre by a sixth of its height: for a frame 120
        // pixels tall, 20 pixels above. The pendant's colour must show there.
        assertTrue(near(image.getPixel(framed.centerX(), framed.centerY() - framed.height() / 6), 0xffe0506a));
        assertTrue(count(image, 0xffe0506a) > 2000);
        int handle = (int) handle(board);
        // The corners where the handles are drawn on screen are white in the saved image, so the
        // handles were not drawn into it.
        assertTrue(near(image.getPixel(framed.left + handle, framed.top + handle), Color.WHITE));
        assertTrue(near(image.getPixel(framed.right - handle, framed.bottom - handle), Color.WHITE));
        assertTrue(near(image.getPixel(2, 2), Color.WHITE));

        NotepaperShareActivity shareScreen = Robolectric.buildActivity(NotepaperShareActivity.class, share).setup().get();
        // The screen is told its window has gained focus, and the test then waits 300 ms for the
        // image to load into the view.
        shareScreen.onWindowFocusChanged(true);
        AppTestSupport.runFor(Duration.ofMillis(300));
        ImageView shown = shareScreen.findViewById(R.id.activity_picture_edit_complete_iv);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Glide fits the picture to the view: the same picture, scaled.
        int width = shown.getDrawable().getIntrinsicWidth();
        int height = shown.getDrawable().getIntrinsicHeight();
        // The drawable keeps the saved image's proportions within a tolerance of one width. For a
        // 400 x 300 image, a 200 x 150 drawable gives 200*300 - 150*400 = 0.
        assertTrue(width > 0 && Math.abs(width * image.getHeight() - height * image.getWidth()) <= width);
    }
}
