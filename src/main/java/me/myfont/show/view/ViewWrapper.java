/*
 * Lets callers set and read a view's layout width in dp, converting through DensityUtil2.
 */
package me.myfont.show.view;

import android.content.Context;
import android.view.View;

import me.myfont.show.util.DensityUtil2;

/**
 * simple wrapper for view
 *
 */
public class ViewWrapper {
	private View view;
	private Context context;

	/**
	 * the constructor
	 * @param view
	 */
	public ViewWrapper(View view) {
		this.view = view;
		this.context = view.getContext();
	}

	/**
	 * @param width
	 */
	public void setWidth(int width) {
		// The view must already have layout params; requestLayout applies the new pixel width on
		// the next layout pass.
		view.getLayoutParams().width = DensityUtil2.dpToPx(context, width);
		view.requestLayout();
	}
	
	public int getWidth() {
		return DensityUtil2.pxToDp(context, view.getLayoutParams().width);
	}

}
