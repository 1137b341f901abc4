/*
 * Image file helpers: one loads a picture from a media content Uri and rotates it upright, and the
 * other asks the system media scanner to index a file path.
 */
package me.myfont.show.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import me.myfont.show.ShowApplication;

public class ImageFileUtils {

	/**
	 * load and rotate bitmap
	 */
	public static Bitmap loadRotatedBitmap(Uri uri) {
		// Uses the application singleton's resolver; the Uri must point at a media store row with
		// DATA and ORIENTATION columns.
		Cursor cursor = ShowApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// Both columns are read before the cursor is closed, because the cursor cannot be used
		// after close().
		String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		String imgOrientationStr = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
		cursor.close();
		if (imgPath == null) {

			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		// A null or empty orientation counts as 0; any other non-numeric text would throw
		// NumberFormatException.
		int imgOrientation = (imgOrientationStr == null || "".equals(imgOrientationStr)) ? 0 : Integer.parseInt(imgOrientationStr);
		if (imgOrientation != 0 && bitmap != null) {
			Matrix mtx = new Matrix();
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			mtx.setRotate(imgOrientation);
			// Rotates about the origin by the stored degrees, e.g. 90. createBitmap returns a new
			// bitmap and the unrotated one is left for garbage collection.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		}
		return bitmap;
	}

	/**
	 * Asks the media scanner to scan the given file.
	 *
	 * @param imgPath filepath
	 */
	public static void scanMediaFile(String imgPath, Context ctx) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath));
		ctx.sendBroadcast(mediaScanIntent);
	}
}
