/*
 * Bit-flag helpers and a builder for short, centered toasts that show an inflated custom layout.
 */
package me.myfont.show.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ToastFactory {
	public static boolean hasFlag(int flag, int subFlag) {
		// Every bit of subFlag must be set: flag 6 (FLAG_SMALL | FLAG_MEDIUM) contains 2 and 4 but
		// not 8.
		return (flag & subFlag) == subFlag;
	}

	/**
	 * The FLAG_ values are compile-time constants, so these MODE_ aliases resolve to 2, 4 and 8
	 * even though they are declared first.
	 */
	public static final int MODE_SMALL = ToastFactory.FLAG_SMALL;
	public static final int MODE_MEDIUM = ToastFactory.FLAG_MEDIUM;
	public static final int MODE_LARGE = ToastFactory.FLAG_LARGE;

	public static final int FLAG_SMALL = 1 << 1;
	public static final int FLAG_MEDIUM = 1 << 2;
	public static final int FLAG_LARGE = 1 << 3;

	public static Toast makeToast(Context context, int resLayout) {
		// Inflated with a null root, so layout params on the layout's root element are ignored.
		View view = LayoutInflater.from(context).inflate(resLayout, null);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);

		return toast;
	}
}
