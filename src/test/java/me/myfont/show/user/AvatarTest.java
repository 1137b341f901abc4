/*
 * Drives an avatar change end to end under Robolectric. A red PNG is written to the app's external
 * files directory and offered by Gallery under the media store authority. The test then taps the
 * avatar, takes the album button in the upload popup, picks the grid's one photo and confirms the
 * crop, handing results back screen by screen. It waits for the current user's picture URL,
 * downloads that image, and checks it is square, no wider than the photo, and as wide as the
 * avatar's bitmap.
 */
package me.myfont.show.user;

import static me.myfont.show.login.UserSteps.open;
import static me.myfont.show.login.UserSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.login.UserSteps;
import me.myfont.show.ui.expression.AlbumsActivity;
import me.myfont.show.ui.expression.CropImageActivity;
import me.myfont.show.ui.user.MineActivity;
import me.myfont.show.util.UploadPicturePopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    /** The phone's gallery for the test (Robolectric has no media store): one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the photo every query returns. It is static because Robolectric creates the
         * provider instance itself, so the test must set it before setupContentProvider.
         */
        static String photo;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row from whatever columns the caller asks for, so the album screen's
            // projection always matches. For example, a projection of _data, bucket_display_name
            // and _id gives the photo path, "Camera" and "1".
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? photo
                        : projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void closeAll() {
        UserSteps.closeAll();
    }

    @Test
    public void anAlbumPictureIsCroppedUploadedAndShownAsTheAvatar() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        // Wider than high on purpose: the uploaded image can only come back square, and at most
        // 300 wide, if the crop step ran.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.photo = photo.getPath();
        // Registered under MediaStore.AUTHORITY so the album screen's media store queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSteps.loggedIn(UserSteps.newPhone());

        MineActivity mine = UserSteps.start(MineActivity.class, null);
        UserSteps.click(mine, R.id.mine_logo_civ);
        // The popup is reached through UploadPicturePopup's static popupWindow field rather than
        // through the activity's views.
        UploadPicturePopup.popupWindow.getContentView().findViewById(R.id.albumbtn).performClick();
        AlbumsActivity albums = open(mine, AlbumsActivity.class);
        GridView grid = albums.findViewById(R.id.gv_photo_list);
        AppTestSupport.waitUntil(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        CropImageActivity crop = open(albums, CropImageActivity.class);
        crop.findViewById(R.id.head_mine_title_right_tv).performClick();
        // Each screen's result goes to the one that started it, innermost first, matching the back
        // stack order.
        returnResult(crop, albums);
        returnResult(albums, mine);
        // An empty URL means the upload has not finished yet, so the test polls until the field is
        // filled.
        AppTestSupport.waitUntil(() -> !ShowApplication.getInstance().getCurrentUser().getShowPicUrl().isEmpty());

        String url = ShowApplication.getInstance().getCurrentUser().getShowPicUrl();
        Bitmap uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // Accepts any width from 1 up to the photo's 300, provided the height equals it.
        assertTrue(uploaded.getWidth() > 0 && uploaded.getWidth() <= 300);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.mine_logo_civ)).getDrawable()).getBitmap();
        assertEquals(uploaded.getWidth(), shown.getWidth());
    }
}
