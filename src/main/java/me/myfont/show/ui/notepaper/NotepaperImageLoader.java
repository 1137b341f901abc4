/*
 * Loads a local image file into an ImageView with Glide. It first reads only the file's dimensions
 * and uses them to pick an override size relative to maskView. GIFs are shrunk using the static
 * ratios on NotepaperShareActivity; other images are scaled so their longer side matches the mask
 * view.
 */
package me.myfont.show.ui.notepaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.myfont.show.R;

public class NotepaperImageLoader {
	/**
	 * Only the exact suffixes .gif and .GIF count, so .Gif returns false; null also returns false.
	 */
	private static boolean isGif(String imageUrl) {
		if (imageUrl != null && (imageUrl.endsWith(".gif") || imageUrl.endsWith(".GIF"))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * uri is passed to both Glide and BitmapFactory.decodeFile, so it must be a file path.
	 * maskView must already be laid out for its size to be nonzero.
	 */
	void loadImage(Activity activity, String uri, DiskCacheStrategy diskCacheStrategy, ImageView imageView, View maskView){
		DrawableRequestBuilder<String> listener = Glide.with(activity)
				.load(uri)
				.dontAnimate()
				.placeholder(R.mipmap.picture_edit_bg)
				.diskCacheStrategy(diskCacheStrategy)
				.fitCenter();
		
		if(isGif(uri)){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds fills outWidth and outHeight without allocating any pixels.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(uri, options);
			
			float imageSize_width = options.outWidth;
			float imageSize_height = options.outHeight;

			float machineScreen_width = maskView.getWidth();
			float machineScreen_height = maskView.getHeight();

			// Local copy: the loop below lowers widthRatio without changing the static value.
			float widthRatio = NotepaperShareActivity.widthRatio;
			float heightRatio = NotepaperShareActivity.heightRatio;
			
			// Shrink the GIF step by step until its longer side fits the scaled view
			if(widthRatio != 1.0F){
				if(imageSize_width >= imageSize_height){
					if(imageSize_width <= machineScreen_width * heightRatio){
						listener.override((int) imageSize_width, (int) imageSize_height);
						listener.into(imageView);
						return;
					}else{
						// Lowers the ratio by 0.1 until the width fits. For example, width 1000,
						// mask width 600, heightRatio 0.8 and widthRatio 0.9 give a limit of 480;
						// the ratio ends near 0.4 and the override is about 400 by 200.
						for( ; (imageSize_width * widthRatio > (machineScreen_width * heightRatio)); widthRatio -= 0.1F){}
						imageSize_width = imageSize_width * widthRatio;
						imageSize_height = imageSize_height * widthRatio;
					}
				}else{
					// Taller images compare their height against the mask height instead.
					if(imageSize_height <= machineScreen_height * heightRatio){
						listener.override((int) imageSize_width, (int) imageSize_height);
						listener.into(imageView);
						return;
					}else{
						for( ; (imageSize_height * widthRatio > (machineScreen_height * heightRatio)); widthRatio -= 0.1F){}
						imageSize_width = imageSize_width * widthRatio;
						imageSize_height = imageSize_height * widthRatio;
					}
				}
			}
			
			listener.override((int) imageSize_width, (int) imageSize_height);
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(uri, options);
			double imageSize_width = options.outWidth;
			double imageSize_height = options.outHeight;
			
			double machineScreen_width = maskView.getWidth();
			double machineScreen_height = maskView.getHeight();
			
			// Fit the image to the view, keeping its aspect ratio
			if (imageSize_width >= imageSize_height) {
				imageSize_height = ((machineScreen_width / imageSize_width) * imageSize_height);
				imageSize_width = machineScreen_width;
			} else {
				imageSize_width = ((machineScreen_height / imageSize_height) * imageSize_width);
				imageSize_height = machineScreen_height;
			}
			// The override is skipped when either size is zero or negative, as when maskView has
			// not been laid out yet.
			if (imageSize_width > 0d && imageSize_height > 0d) {
				listener.override((int)imageSize_width, (int)imageSize_height);
			}
		}
		
		// The unscaled GIF cases return early above, so this call covers scaled GIFs and all
		// non-GIF images.
		listener.into(imageView);
	}
}
