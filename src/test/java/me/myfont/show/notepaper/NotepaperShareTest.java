/*
 * Tests the share screen that the notepaper and the other makers open at the end. Each test either
 * drives NotepaperActivity until it starts NotepaperShareActivity, or builds that intent by hand.
 * It then checks the saved picture's pixels, the WX, local and Qzone share actions, the error
 * paths and GIF playback. The WX and Qzone "installed" switches are static state in the share
 * libraries, so tests that turn them on rely on the @After method to turn them off again.
 */
package me.myfont.show.notepaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.notepaper.NotepaperActivity;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

/** The finished notepaper: the picture saved, shared, kept and uploaded; GIFs from the other makers shown. */
@RunWith(RobolectricTestRunner.class)
public class NotepaperShareTest {

    /**
     * Runs after every test so that an installed flag switched on by one test does not make a
     * later test take the share path instead of the not-installed toast.
     */
    @After
    public void uninstallTheShareApps() {
        WXAPIFactory.setWXAppInstalled(false);
        UMShareAPI.setInstalled(SHARE_MEDIA.QZONE, false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNoteIsSavedAsARealPictureOfItself() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before the clicks below.
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        NotepaperMakerTest.waitForBackgrounds(note);
        TextView text = note.findViewById(R.id.activity_notepaper_tv);
        // Waits because the background is only set on the text view later; the saved picture is
        // compared with the view's size, so the view must be fully drawn first.
        AppTestSupport.waitUntil(() -> text.getBackground() instanceof BitmapDrawable);
        NotepaperMakerTest.type(note, "Hello 世界", 6, 7);

        note.findViewById(R.id.title_right_rl).performClick();
        Intent share = AppTestSupport.nextStarted(note);
        assertEquals(NotepaperShareActivity.class.getName(), share.getComponent().getClassName());
        // The notepaper screen marks itself as the source with 1; the sticker maker's test expects
        // 2 for the same extra.
        assertEquals(1, share.getIntExtra(NotepaperShareActivity.EXTRA_SHARE_FROM_ACTIVITY, 0));
        String path = share.getStringExtra(NotepaperActivity.IMAGE_PATH_KEY);
        // The picture must be a .jpg directly under the share-thumbnail directory; the path is
        // passed as the assertion message so a failure shows it.
        assertTrue(path, path.startsWith(StoragePaths.shareThumbJpegDir + "/") && path.endsWith(".jpg"));

        Bitmap saved;
        try (InputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved JPEG has the same pixel size as the text view, so it is a capture of the view,
        // not of a fixed-size canvas.
        assertEquals(text.getWidth(), saved.getWidth());
        assertEquals(text.getHeight(), saved.getHeight());
        // Pixel (3,3) sits in the corner margin, away from any text, so it should carry the
        // background colour given by the constant.
        assertTrue(NotepaperMakerTest.near(0xfff3e3c2, saved.getPixel(3, 3)));
        int ink = 0;
        int highlight = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int pixel = saved.getPixel(x, y);
                // A pixel counts as ink when its green channel is below 120. Pure black (0,0,0)
                // counts, and so does a red such as (200,60,60).
                ink += Color.green(pixel) < 120 ? 1 : 0;
                // A pixel counts as highlight when red exceeds green by more than 100: (200,60,60)
                // gives 140 and counts, while black gives 0 and does not.
                highlight += Color.red(pixel) - Color.green(pixel) > 100 ? 1 : 0;
            }
        }
        // The thresholds only require some text and some reddish marking to be present, so small
        // changes in font rendering or JPEG artefacts do not break the test.
        assertTrue("ink " + ink, ink > 30);
        assertTrue("highlight " + highlight, highlight > 10);
    }

    @Test
    public void theShareScreenSharesKeepsAndUploadsThePicture() throws Exception {
        NotepaperActivity note = Robolectric.buildActivity(NotepaperActivity.class).setup().get();
        NotepaperMakerTest.waitForBackgrounds(note);
        NotepaperMakerTest.type(note, "Hi");
        note.findViewById(R.id.title_right_rl).performClick();
        Intent intent = AppTestSupport.nextStarted(note);
        NotepaperShareActivity share = Robolectric.buildActivity(NotepaperShareActivity.class, intent).setup().get();
        File picture = new File(intent.getStringExtra(NotepaperActivity.IMAGE_PATH_KEY));
        // The bytes are read now because clicking "again" at the end deletes this file; the local
        // copy and the uploaded copy are both compared with these bytes.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The WX timeline entry must be visible for notepaper pictures; the GIF test expects it to
        // be hidden.
        assertEquals(View.VISIBLE, share.findViewById(R.id.activity_picture_edit_complete_wxc_ll).getVisibility());

        WXAPIFactory.setWXAppInstalled(true);
        share.findViewById(R.id.activity_picture_edit_complete_wx_iv).performClick();
        // getLastSentReq returns whatever request the WX API recorded, so the cast and the scene
        // check prove which share button sent it.
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getLastSentReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        // The image is sent as raw bytes in a WXImageObject, not as a path.
        assertNotNull(((WXImageObject) sent.message.mediaObject).imageData);
        share.findViewById(R.id.activity_picture_edit_complete_wxc_ll).performClick();
        // The same picture sent from the timeline entry uses the timeline scene rather than the
        // chat-session scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getLastSentReq()).scene);

        share.findViewById(R.id.activity_picture_edit_complete_local_iv).performClick();
        assertEquals(share.getString(R.string.save_to_local_success), ShadowToast.getTextOfLatestToast());
        // Saving locally copies the file byte for byte, under the same name, into the user
        // directory.
        assertArrayEquals(bytes, Files.readAllBytes(new File(StoragePaths.userDirectory, picture.getName()).toPath()));

        // The screen hides its Qzone entry; behind it the picture is uploaded, then shared by its address.
        ShareContent before = ShareAction.getLastShared();
        // The Qzone share only runs when that platform is marked installed.
        UMShareAPI.setInstalled(SHARE_MEDIA.QZONE, true);
        share.findViewById(R.id.activity_picture_edit_complete_qq_zone_ll).performClick();
        // The check compares references, so the wait ends as soon as the upload has finished and
        // any new share object has been recorded.
        AppTestSupport.waitUntil(() -> ShareAction.getLastShared() != before);
        String address = ShareAction.getLastShared().mTargetUrl;
        // The target address must point at a local loopback server; fetching it below proves that
        // the uploaded body equals the original picture.
        assertTrue(address, address.startsWith("http://127.0.0.1:"));
        assertArrayEquals(bytes, fetch(address));

        // Shared once, so making another goes straight back to the menu, clearing the pictures made.
        share.findViewById(R.id.activity_picture_edit_complete_again_tv).performClick();
        assertEquals(me.myfont.show.ui.MainActivity.class.getName(), AppTestSupport.nextStarted(share).getComponent().getClassName());
        assertTrue(share.isFinishing());
        // The picture file is gone once the screen has finished, so the made pictures are cleared
        // and not left in the share directory.
        assertFalse(picture.exists());
    }

    @Test
    public void withoutTheAppsOrAnUploadablePictureTheShareScreenSaysSo() throws Exception {
        // The file has a picture's name and place but holds plain text, so the screen opens
        // normally but every attempt to decode or upload it fails.
        File notAPicture = FileUtil.prepareFile(StoragePaths.shareThumbJpegDir + "/founderPicture1.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
        Intent intent = new Intent().putExtra(NotepaperActivity.IMAGE_PATH_KEY, notAPicture.getPath());
        NotepaperShareActivity share = Robolectric.buildActivity(NotepaperShareActivity.class, intent).setup().get();

        share.onBackPressed();
        // Pressing back does not leave the screen; it opens a dialog, which the test dismisses so
        // that later toasts are not hidden behind it.
        assertFalse(share.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        share.findViewById(R.id.activity_picture_edit_complete_wx_iv).performClick();
        // No WX app is marked installed here, so the WX button only shows the not-installed toast
        // and sends nothing.
        assertEquals(share.getString(R.string.share_uninstall_app_wx), ShadowToast.getTextOfLatestToast());
        UMShareAPI.setInstalled(SHARE_MEDIA.QZONE, true);
        share.findViewById(R.id.activity_picture_edit_complete_qq_zone_ll).performClick();
        // The Qzone error toast comes after the failed upload, not straight from the click, so the
        // test waits for its text.
        AppTestSupport.waitUntil(() -> share.getString(R.string.share_to_qq_zone_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGifFromTheAnimatedTextMakerPlaysOnTheShareScreen() throws Exception {
        // Written the way the animated-text maker writes its GIF: two 100 ms frames, red then blue.
        String path = StoragePaths.SHARETHUMBJPEG_DIR + "/founderPicture2.gif";
        GifEncoder encoder = new GifEncoder();
        // The encoder writes straight to the prepared file; close() below finishes the GIF, so the
        // share screen only ever reads a complete file.
        encoder.init(60, 40, FileUtil.prepareFile(path).getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY);
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            Bitmap frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colour);
            // Each frame is a solid colour held for 100 ms, so any pixel of the view shows which
            // frame is current.
            encoder.encodeFrame(frame, 100);
        }
        encoder.close();
        // These extras are set by key string and value, as a maker that passes a GIF would set
        // them, instead of going through that maker.
        Intent intent = new Intent()
                .putExtra("picture_edit_image_path_create", path)
                .putExtra("extra_share_from_activity", 3)
                .putExtra("extra_match_parent", true);

        NotepaperShareActivity share = Robolectric.buildActivity(NotepaperShareActivity.class, intent).setup().get();
        View gif = share.findViewById(R.id.gif1);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // For a GIF the still-image view and the WX timeline entry are hidden; only the GIF view
        // shows.
        assertEquals(View.GONE, share.findViewById(R.id.activity_picture_edit_complete_iv).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.activity_picture_edit_complete_wxc_ll).getVisibility());
        assertTrue(((ImageView) gif).getDrawable() instanceof GifDrawable);
        assertEquals(share.getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_width), gif.getMinimumWidth());
        // The view is wider than the 60-pixel source, so the test also shows that the frame is
        // scaled up to fill the view.
        assertTrue(gif.getWidth() > 60);

        Bitmap first = NotepaperMakerTest.drawn(gif);
        assertTrue(NotepaperMakerTest.near(Color.RED, first.getPixel(gif.getWidth() / 2, gif.getHeight() / 2)));
        // 150 ms falls inside the second frame's window of 100 to 200 ms, so the centre pixel
        // should have moved from red to blue.
        AppTestSupport.runFor(Duration.ofMillis(150));
        Bitmap second = NotepaperMakerTest.drawn(gif);
        assertTrue(NotepaperMakerTest.near(Color.BLUE, second.getPixel(gif.getWidth() / 2, gif.getHeight() / 2)));
    }

    /**
     * Downloads the body at the address into memory; connection.getInputStream throws for an HTTP
     * error status, so a failed upload fails the test here.
     */
    private static byte[] fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            // Runs in finally, so the connection is released even when reading the body throws.
            connection.disconnect();
        }
    }
}
