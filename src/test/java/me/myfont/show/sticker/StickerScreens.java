/*
 * Helpers for the sticker tests. They open the maker as a user would from MainActivity, tap the
 * first server pendant once its picture is ready, and write one-colour photos into external
 * storage and the media store. draw and drawn together give the frame of a view's painted pixels,
 * which StickerRulesTest combines with handle to aim touches at an item's corner handle. near and
 * count compare pixels with a tolerance that allows for JPEG.
 */
package me.myfont.show.sticker;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.expression.ExpressionActivity;

import org.robolectric.Robolectric;

/** Opening the sticker maker, looking at its board, and the device's photos. */
final class StickerScreens {

    private StickerScreens() {
    }

    /** The maker, opened as a person does: MainActivity's expression button, then "start". */
    static ExpressionActivity openTheMaker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.tap(main.findViewById(R.id.expression_button));
        AppTestSupport.runFor(Duration.ofMillis(400));
        main.findViewById(R.id.activity_main_start_make_fl).performClick();
        // The maker is built from the Intent MainActivity actually sent, so its extras reach
        // ExpressionActivity unchanged.
        Intent makerIntent = AppTestSupport.nextStarted(main);
        assertEquals(ExpressionActivity.class.getName(), makerIntent.getComponent().getClassName());
        ExpressionActivity maker = Robolectric.buildActivity(ExpressionActivity.class, makerIntent).setup().get();
        // Lets work the maker posts while starting run for 300 ms before the maker is returned.
        AppTestSupport.runFor(Duration.ofMillis(300));
        return maker;
    }

    /** Waits until the server's first pendant (grid item 1) has its picture, then taps it. */
    static void tapTheFirstServerPendant(ExpressionActivity maker) {
        GridView pendants = maker.findViewById(R.id.fragment_expression_pendant_gv);
        // Child 0 is skipped because it opens the album. The picture counts as loaded once its
        // image view carries a non-null tag under expression_pendant_ready.
        AppTestSupport.waitUntil(() -> pendants.getChildCount() > 1 && pendants.getChildAt(1)
                .findViewById(R.id.expression_pendant_item_iv).getTag(R.id.expression_pendant_ready) != null);
        pendants.getChildAt(1).performClick();
        AppTestSupport.runFor(Duration.ofMillis(100));
    }

    /** A real JPEG or PNG file of one colour, put into the device's media store. */
    static File addPhoto(String name, int width, int height, int color) throws Exception {
        // Writes into the public DCIM folder, creating it if needed. Compression failures and
        // write errors propagate to the test.
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies only to JPEG; any name not ending in .png, such as anim.gif, gets
            // JPEG bytes.
            image.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        addToMediaStore(file);
        return file;
    }

    /**
     * Sets only the absolute path and the folder name as the bucket. The file's contents are never
     * checked, so a non-image can be listed, as the broken.jpg test relies on.
     */
    static void addToMediaStore(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        ShowApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The view must already be laid out: a zero width or height makes createBitmap throw
     * IllegalArgumentException. The view draws in its own coordinates, whatever its position in
     * its parent.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Bounds of the drawn (not transparent) pixels. */
    static Rect drawn(Bitmap bitmap) {
        // Starts inverted so the first painted pixel sets every edge; right and bottom are
        // exclusive. Painted pixels only at (3,4) give Rect(3,4,4,5). With nothing painted, the
        // rect stays inverted.
        Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y),
                            Math.max(bounds.right, x + 1), Math.max(bounds.bottom, y + 1));
                }
            }
        }
        return bounds;
    }

    static boolean near(int pixel, int color) {
        // Requires full opacity, and ignores the target's own alpha. For example, pixel (0,10,230)
        // against blue (0,0,255) differs by 0, 10 and 25, so it is rejected because 25 exceeds 24.
        return Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(color)) <= 24
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 24;
    }

    /** Pixels within 24 of the colour in each channel (JPEG changes colours a little). */
    static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(bitmap.getPixel(x, y), color)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The handles' size (12 dp) in pixels. */
    static float handle(View view) {
        // Not rounded: at density 1.5 this gives 18 px.
        return view.getResources().getDisplayMetrics().density * 12;
    }
}
